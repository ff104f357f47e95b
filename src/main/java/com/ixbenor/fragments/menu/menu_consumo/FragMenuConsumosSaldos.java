/*
 * Shows the user's monthly consumption and balance totals and links to the detailed consumption
 * and balance screens. onCreate caches the main activity and the application object. While
 * respuestaRecibida is false, onCreateView sends a CnnGetConsumoSaldo request with the user's
 * login token and shows a loading dialog, besides wiring the two rows. The answer arrives in
 * setOnGetConsumoSaldoListener. On success it stores the totals, the month, the year and the last
 * balance record with its reformatted date, then calls pintarDades to write them into the view. On
 * any other control code it hides the loading dialog and shows an error dialog chosen by that
 * code.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetConsumoSaldo;
import com.ixbenor.main.ActMainFrag;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase que controla el fragment de los consumos en los parkings
 *
 */
public class FragMenuConsumosSaldos extends Fragment
{
    private ActMainFrag mActivity;
    /**
     * Guards the request in onCreateView; while it is false, every creation of the view sends a
     * new request.
     */
    private boolean respuestaRecibida = false;
    private AppAmersam mAppAmersam;

    // Datos de la respuesta a la petición del total consumo/saldo
    private double totalConsumo;
    private double totalSaldo;
    private int mesActual;
    private int anoActual;
    /**
     * Text of the last balance record. It is shown in the summary line and passed to
     * FragMenuSaldos under the key "saldo".
     */
    private String saldo;
    /**
     * Date of the last balance record, already in dd-MM-yyyy form. It is passed to FragMenuSaldos
     * under "fecha_caducidad".
     */
    private String fecha;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.frag_menu_consumos_saldos, container, false);

        // Asignamos la vista activa y los elementos que deben de aparecer (menús e iconos de notificación)
        ((ActMainFrag) getActivity()).setActiveView(fragmentView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(fragmentView);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(fragmentView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(fragmentView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(fragmentView);

        // Vinculamos la fuente adecuada y asociamos funciones onClick para los componentes de la vista
        ((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);
        mAppAmersam.applyFont(getActivity(), fragmentView, mAppAmersam.getFontFile());

        LinearLayout layoutConsumos = (LinearLayout) fragmentView.findViewById(R.id.layout_consumos);
        layoutConsumos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the detailed consumption list through the activity's replace helper, with
                // null as its second argument.
                mActivity.showNormalReplaceFragment(new FragMenuConsumos(), null);
            }
        });

        LinearLayout layoutSaldos = (LinearLayout) fragmentView.findViewById(R.id.layout_saldos);
        layoutSaldos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // fecha and saldo are read at tap time, so a tap before the server has answered
                // puts null values into the arguments.
                Bundle args = new Bundle();
                args.putString("fecha_caducidad", fecha);
                args.putString("saldo", saldo);

                FragMenuSaldos fragment = new FragMenuSaldos();
                fragment.setArguments(args);
                mActivity.showNormalReplaceFragment(fragment, null);
            }
        });

        // Hacemos la petición al servidor para obtener el total de consumo/saldo
        if(!respuestaRecibida)
        {
            // The listener is this fragment's field, so the answer lands in
            // setOnGetConsumoSaldoListener and fills the fields that pintarDades reads.
            CnnGetConsumoSaldo mCnn = new CnnGetConsumoSaldo(fragmentView.getContext(), setOnGetConsumoSaldoListener);
            // The login token comes from the application object. The progress dialog shown next
            // stays up until the listener hides it.
            mCnn.getConsumoSaldo(((AppAmersam) getActivity().getApplicationContext()).getLoginTokenUsuario());
            ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
        }

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Método para mostrar el total de consumo/saldo en pantalla
     */
    public void pintarDades()
    {
        ((ActMainFrag) getActivity()).hideProgressDialog();
        // getView() returns the fragment's current view, so these lookups need the view to still
        // exist. If it has been destroyed, the call throws and the listener's catch block hides
        // the progress dialog.
        TextView textViewTotalConsumo = (TextView) getView().findViewById(R.id.totalConsumo);
        TextView textViewTotalSaldo = (TextView) getView().findViewById(R.id.totalSaldo);
        TextView textViewMesAnoActual = (TextView) getView().findViewById(R.id.consumoMesAnoActual);
        TextView textViewUltimoRegistroSaldo = (TextView) getView().findViewById(R.id.saldoUltimoRegistro);

        // Always shows two decimals with grouping: 1234.5 becomes 1,234.50, using the default
        // locale's separators. The euro sign is appended right after the digits.
        DecimalFormat formateadorDecimales = new DecimalFormat("#,##0.00");
        textViewTotalConsumo.setText(formateadorDecimales.format(totalConsumo) + "\u20AC");
        textViewTotalSaldo.setText(formateadorDecimales.format(totalSaldo) + "\u20AC");
        // getMonthName turns the month number from the server into its name, and the year follows
        // after a space.
        textViewMesAnoActual.setText(mAppAmersam.getMonthName(mesActual, false) + " " + anoActual);

        // The last-record line appears only with a positive balance; zero or negative balances
        // hide it.
        if(totalSaldo > 0)
        {
            // Builds the sentence from two string resources around the record value, followed by
            // its date.
            textViewUltimoRegistroSaldo.setText(getResources().getString(R.string.reg_consumo_1) + " " + saldo + getResources().getString(R.string.reg_consumo_2) + " " + fecha);
            textViewUltimoRegistroSaldo.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE, so the line keeps its space and the rest of the layout
            // does not shift.
            textViewUltimoRegistroSaldo.setVisibility(View.INVISIBLE);
        }
    }

    // ---------- GET CONSUMO/SALDO ----------

    // Listener que saltará cuando la conexión al servidor reciba una respuesta
    CnnGetConsumoSaldo.OnGetConsumoSaldoListener setOnGetConsumoSaldoListener = new CnnGetConsumoSaldo.OnGetConsumoSaldoListener()
    {
        // control == 0 indica éxito; 2 usuario no válido, 9 usuario bloqueado y cualquier otro valor error genérico
        @Override
        public void OnGetConsumoSaldo(int control, double total_consumo, double total_saldo, int mes_actual, int ano_actual, String ultimo_registro, String fecha_ultimo_registro)
        {
            try
            {
                Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 1");

                // The fields are overwritten only on success, so an error answer leaves the
                // earlier values and display as they were.
                if (control == 0)
                {
                    Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 2");

                    totalConsumo = total_consumo;
                    totalSaldo = total_saldo;
                    mesActual = mes_actual;
                    anoActual = ano_actual;
                    saldo = ultimo_registro;

                    // The server date separates year, month and day with hyphens. Replacing them
                    // with spaces lets this "yyyy MM dd" pattern parse it, and the result is then
                    // reformatted as day-month-year with hyphens.
                    SimpleDateFormat formatoInicial = new SimpleDateFormat("yyyy MM dd");
                    Date formatoFinal;
                    try
                    {
                        // A null date, or one that does not fit the pattern, throws here and is
                        // caught, so the totals are still shown.
                        formatoFinal = formatoInicial.parse(fecha_ultimo_registro.replace('-', ' '));
                    }
                    catch (Exception e)
                    {
                        // The deprecated Date constructor counts years from 1900 and months from
                        // 0, and day 0 rolls back one day. The fallback therefore formats as a
                        // fixed placeholder instead of failing.
                        formatoFinal = new Date(0, 0, 0);
                    }

                    SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
                    fecha = formato.format(formatoFinal);

                    // Draws the values and hides the progress dialog itself; the hide call below
                    // runs again afterwards.
                    pintarDades();

                    Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 3");

                    Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 4");

                    ((ActMainFrag) getActivity()).hideProgressDialog();

                }
                else
                {
                    ((ActMainFrag) getActivity()).hideProgressDialog();

                    Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 5");

                    // All three branches build the same warning dialog and differ only in the
                    // message resource.
                    if(control == 2)
                    {
                        final Dialog dialog = new Dialog(getActivity());
                        // Drops the title bar; this request has to come before setContentView,
                        // which the order here keeps.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = dialogInflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        // Touches outside the dialog do not close it; the OK button and the close
                        // icon dismiss it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        // The dialog is shown before its content view is set. The transparent
                        // background and the full-width layout are then applied to its window.
                        dialog.show();
                        dialog.setContentView(dialogView);
                        // The transparent window background lets the custom layout's own shape
                        // show. The width matches the screen and the height wraps the content.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // These lookups search the dialog's content view installed above, not the
                        // fragment's view.
                        TextView dialog_titulo = (TextView) dialog.findViewById(R.id.alert_title);
                        dialog_titulo.setText(R.string.error);
                        TextView textoDialogo = (TextView) dialog.findViewById(R.id.alert_text);
                        // Message for control code 2.
                        textoDialogo.setText(R.string.errorUsuarioNoValido);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        btnOK.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        ImageView imgClose = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else if(control == 9)
                    {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = dialogInflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        TextView dialog_titulo = (TextView) dialog.findViewById(R.id.alert_title);
                        dialog_titulo.setText(R.string.error);
                        TextView textoDialogo = (TextView) dialog.findViewById(R.id.alert_text);
                        // Message for control code 9.
                        textoDialogo.setText(R.string.errorUsuarioBloqueado);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        btnOK.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        ImageView imgClose = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else
                    {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = dialogInflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        TextView dialog_titulo = (TextView) dialog.findViewById(R.id.alert_title);
                        dialog_titulo.setText(R.string.error);
                        TextView textoDialogo = (TextView) dialog.findViewById(R.id.alert_text);
                        // Message for every other non-zero control code.
                        textoDialogo.setText(R.string.errorGetConsumoSaldo);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        btnOK.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        ImageView imgClose = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception in the handler ends here, such as a null activity or view after
                // the fragment has left the screen. The progress dialog is hidden only while its
                // activity still exists.
                if (mActivity != null && !mActivity.isDestroyed())
                {
                    mActivity.hideProgressDialog();
                }
                // The exception is printed to the standard error stream and otherwise dropped, so
                // the user sees no error dialog on this path.
                e.printStackTrace();
            }
        }
    };
}
