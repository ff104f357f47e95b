/*
 * Shows the details of one parking fine and lets the user pay it. The fine arrives through the
 * constructor and is read by onCreateView, which fills the text fields and uses the fine's
 * anulable and anulada flags to choose which sections and buttons are visible. Pressing Pagar
 * opens a confirmation dialog. Confirming shows a progress indicator and passes the login token
 * and the fine's fields to CnnSetMulta, together with setOnSetMultaListener. That listener hides
 * the indicator and acts on the return code: 0 opens the result screen, while 3, 9 and any other
 * code each show an error dialog.
 */
package com.ixbenor.fragments.zona_azul.sancion;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSetMulta;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Respuesta.ItemRespuesta;
import com.ixbenor.objects.Sancion.ItemSancion;

import java.text.DecimalFormat;

public class FragZonaAzulSancionDatos extends Fragment {

    /**
     * The fine being shown and paid. Only the one-argument constructor sets it, and both
     * onCreateView and the payment request read it without a null check.
     */
    private ItemSancion mItemSancion;
    /**
     * The host activity, cast to ActMainFrag, which supplies the screen chrome setup, the progress
     * dialog and fragment navigation used here.
     */
    private ActMainFrag mActivity;
    /**
     * The application object, which supplies the login token, date formatting and the font applied
     * to the inflated views.
     */
    private AppAmersam mAppAmersam;

    /**
     * Used by the framework when it recreates the fragment; the fine stays unset, so paying then
     * ends in the error below.
     */
    public FragZonaAzulSancionDatos() {
    }

    /**
     * The usual entry point: the caller passes the fine to display, and the fragment keeps a
     * reference to that same object.
     */
    public FragZonaAzulSancionDatos(ItemSancion pItemSancion) {
        mItemSancion = pItemSancion;
    }

    /**
     * Caches the activity and application, which the framework does before onCreateView runs. Both
     * casts throw ClassCastException if the host or application is of another type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.frag_zona_azul_sancion_datos, container, false);
        // The activity is handed this view so it can set up its shared chrome (drawer lock,
        // notification icons, keyboard hiding) for this screen.
        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // abonar
        Button btnAbonar = (Button) view.findViewById(R.id.Pagar);
        btnAbonar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every press. requestWindowFeature comes before any
                // content is set, as Android requires, and the findViewById lookups below go
                // through the dialog, so they depend on setContentView having installed popupView.
                final Dialog dialog = new Dialog(FragZonaAzulSancionDatos.this.getActivity());
                final LayoutInflater inflater = (LayoutInflater) FragZonaAzulSancionDatos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.custom_dialog_warning, null, false);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(popupView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_title);
                txtTitle.setText(R.string.pagarSancionTitulo);
                TextView txtMessage = (TextView) dialog.findViewById(R.id.alert_text);
                txtMessage.setText(R.string.pagarSancionTexto);

                //Ok
                Button btnOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOk.setText(R.string.siMayus);
                btnOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The finally block closes the confirmation dialog whatever happens. If
                        // building or sending the request throws, the progress indicator is hidden
                        // again and a toast reports the failure. The payment outcome is not
                        // handled here; it reaches setOnSetMultaListener.
                        try{
                            // cerramos popup y abonamos
                            mActivity.showProgressDialog(getResources().getString(R.string.realizandoElPagoDeLaSancion));
                            CnnSetMulta cnnSetMulta = new CnnSetMulta(mActivity, setOnSetMultaListener);
                            // Arguments are positional and must follow setMulta's parameter order.
                            // The two timestamps use the single-argument dateToString, unlike the
                            // display below, which passes an explicit pattern.
                            cnnSetMulta.setMulta(mAppAmersam.getLoginTokenUsuario(),
                                                    mItemSancion.getCodigo(),
                                                    mItemSancion.getMatricula(),
                                                    mItemSancion.getCalle(),
                                                    mItemSancion.getNumCalle(),
                                                    mItemSancion.getDescripcion(),
                                                    mAppAmersam.dateToString(mItemSancion.getFechaHora()),
                                                    mItemSancion.getHoraLimite(),
                                                    mAppAmersam.dateToString(mItemSancion.getFechaHoraAnulacion()),
                                                    mItemSancion.getVigilante(),
                                                    mItemSancion.getMarca(),
                                                    mItemSancion.getColor(),
                                                    mItemSancion.getAnulada(),
                                                    mItemSancion.getAnulable(),
                                                    mItemSancion.getCiudad(),
                                                    mItemSancion.getCodiCiudad());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mActivity.hideProgressDialog();
                            Toast.makeText(mActivity, R.string.errorAbonarMulta, Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });

                //No
                ImageView dialogButtonNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                dialogButtonNO.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        // volver (principal)
        Button btnVolver = (Button) view.findViewById(R.id.Volver);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        TextView txtMarca = (TextView)view.findViewById(R.id.txtMarca);
        txtMarca.setText(mItemSancion.getMarca());

        TextView txtColor = (TextView)view.findViewById(R.id.txtColor);
        txtColor.setText(mItemSancion.getColor());

        TextView txtMatricula = (TextView) view.findViewById(R.id.txtMatricula);
        txtMatricula.setText(mItemSancion.getMatricula());

        TextView txtTipo = (TextView) view.findViewById(R.id.txtTipo);
        txtTipo.setText(mItemSancion.getDescripcion());

        TextView txtFecha = (TextView) view.findViewById(R.id.txtFecha);
        // Shown as day/month/year with 24-hour time, followed by " h". The hour limit below gets
        // the same suffix but is shown as stored.
        txtFecha.setText(mAppAmersam.dateToString(mItemSancion.getFechaHora(), "dd/MM/yyyy HH:mm") + " h");

        TextView txtHoraLimite = (TextView) view.findViewById(R.id.txtHoraLimite);
        txtHoraLimite.setText(mItemSancion.getHoraLimite() + " h");

        TextView txtCalle = (TextView) view.findViewById(R.id.txtCalle);
        txtCalle.setText(mItemSancion.getCalle());

        TextView txtImporte = (TextView) view.findViewById(R.id.txtImporte);
        // The pattern adds grouping and always two decimals, using the default locale's
        // separators: 1234.5 becomes 1,234.50 in an English locale and 1.234,50 in a Spanish one,
        // followed by the euro sign.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        txtImporte.setText(df.format(mItemSancion.getImporte()) + " \u20ac");
        // intValue() drops the fraction, so the amount row is hidden for zero or negative amounts
        // and also for any amount below one: 0.50 truncates to 0.
        if (mItemSancion.getImporte().intValue() <= 0) {
            LinearLayout layoutImputate = (LinearLayout) view.findViewById(R.id.layoutImporte);
            layoutImputate.setVisibility(View.GONE);
        }

        // Pagar and Volver are set in every branch, so exactly one of them is visible. Anulable
        // and anulada: paid status in green, with Volver. Anulable only: pending status in red,
        // with Pagar. Not anulable: the hour-limit row and Pagar are hidden, and the screen shows
        // either the paid status (when anulada) or the not-anulable text.
        if (mItemSancion.getAnulable()) {
            LinearLayout layoutImputate = (LinearLayout) view.findViewById(R.id.layoutHoraLimite);
            layoutImputate.setVisibility(View.VISIBLE);
            LinearLayout layoutEstado = (LinearLayout) view.findViewById(R.id.layoutEstado);
            layoutEstado.setVisibility(View.VISIBLE);
            LinearLayout layoutDescripcion = (LinearLayout) view.findViewById(R.id.layoutTextoNoAnulable);
            layoutDescripcion.setVisibility(View.GONE);

            if (mItemSancion.getAnulada()) {
                // Pagar is a Button; looking it up as its TextView superclass is enough for
                // setVisibility.
                TextView btnPagar = (TextView) view.findViewById(R.id.Pagar);
                btnPagar.setVisibility(View.GONE);
                TextView btnVolver2 = (TextView) view.findViewById(R.id.Volver);
                btnVolver2.setVisibility(View.VISIBLE);
                TextView txtEstado = (TextView) view.findViewById(R.id.Estado);
                txtEstado.setText(getResources().getString(R.string.abonada));
                txtEstado.setTextColor(getResources().getColor(R.color.verde));
            } else {
                TextView btnPagar = (TextView) view.findViewById(R.id.Pagar);
                btnPagar.setVisibility(View.VISIBLE);
                TextView btnVolver2 = (TextView) view.findViewById(R.id.Volver);
                btnVolver2.setVisibility(View.GONE);
                TextView txtEstado = (TextView) view.findViewById(R.id.Estado);
                txtEstado.setText(getResources().getString(R.string.pendiente));
                txtEstado.setTextColor(getResources().getColor(R.color.rojo));
            }
        } else {
            LinearLayout layoutImputate = (LinearLayout) view.findViewById(R.id.layoutHoraLimite);
            layoutImputate.setVisibility(View.GONE);
            TextView btnPagar = (TextView) view.findViewById(R.id.Pagar);
            btnPagar.setVisibility(View.GONE);
            TextView btnVolver2 = (TextView) view.findViewById(R.id.Volver);
            btnVolver2.setVisibility(View.VISIBLE);

            if (mItemSancion.getAnulada()) {
                LinearLayout layoutDescripcion = (LinearLayout) view.findViewById(R.id.layoutTextoNoAnulable);
                layoutDescripcion.setVisibility(View.GONE);
                LinearLayout layoutEstado = (LinearLayout) view.findViewById(R.id.layoutEstado);
                layoutEstado.setVisibility(View.VISIBLE);
                TextView txtEstado = (TextView) view.findViewById(R.id.Estado);
                txtEstado.setText(getResources().getString(R.string.abonada));
                txtEstado.setTextColor(getResources().getColor(R.color.verde));
            }
            else {
                LinearLayout layoutDescripcion = (LinearLayout) view.findViewById(R.id.layoutTextoNoAnulable);
                layoutDescripcion.setVisibility(View.VISIBLE);
                LinearLayout layoutEstado = (LinearLayout) view.findViewById(R.id.layoutEstado);
                layoutEstado.setVisibility(View.GONE);
                TextView txtDescripcionError = (TextView) view.findViewById(R.id.textoDescripcionError);
                // Only this combination, neither anulable nor anulada, shows the fine's
                // getDescripcionError text.
                txtDescripcionError.setText(mItemSancion.getDescripcionError());
            }
        }

        return view;
    }

    /**
     * Created along with the fragment, but it reads mActivity and getActivity() only when a
     * response arrives. Any exception thrown while handling the response is printed and otherwise
     * ignored, leaving the UI in whatever state it had reached.
     */
    CnnSetMulta.OnSetMultaListener setOnSetMultaListener = new CnnSetMulta.OnSetMultaListener() {
        @Override
        public void OnSetMulta(ItemRespuesta result) {
            try {
                // The progress indicator opened when payment was confirmed is closed before any
                // branch runs, so it is hidden whatever the return code.
                mActivity.hideProgressDialog();
                if (result.getRetCode() == 0) {
                    // On code 0 this details screen is popped first, and then the activity is
                    // asked to show the result screen with no arguments.
                    getFragmentManager().popBackStack();
                    mActivity.showNormalReplaceFragment(new FragZonaAzulSancionResultado(), null);
                }
                else if (result.getRetCode() == 3) {

                    // Code 3 shows the already-paid message. All three error dialogs are built the
                    // same way and differ only in their message. Unlike the confirmation dialog,
                    // touching outside does not close them; both of their buttons only dismiss
                    // them.
                    final Dialog dialog = new Dialog(FragZonaAzulSancionDatos.this.getActivity());
                    final LayoutInflater inflater = (LayoutInflater) FragZonaAzulSancionDatos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View popupView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(popupView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    txtTitle.setText(R.string.error);
                    TextView txtMessage = (TextView) dialog.findViewById(R.id.alert_text);
                    txtMessage.setText(R.string.laSancionYaHaSidoAbonadaAnteriormente);

                    //Ok
                    Button btnOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    //NO
                    ImageView dialogButtonNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    dialogButtonNO.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else if (result.getRetCode() == 9) {
                    // Code 9 shows the blocked-user message.
                    final Dialog dialog = new Dialog(FragZonaAzulSancionDatos.this.getActivity());
                    final LayoutInflater inflater = (LayoutInflater) FragZonaAzulSancionDatos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View popupView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(popupView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    txtTitle.setText(R.string.error);
                    TextView txtDescripcion = (TextView) dialog.findViewById(R.id.alert_text);
                    txtDescripcion.setText(R.string.errorUsuarioBloqueado);

                    //Ok
                    Button btnOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    //NO
                    ImageView dialogButtonNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    dialogButtonNO.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    // For any other code, the server's description is shown when it is not empty;
                    // an empty description falls back to the generic payment-error string.
                    final Dialog dialog = new Dialog(FragZonaAzulSancionDatos.this.getActivity());
                    final LayoutInflater inflater = (LayoutInflater) FragZonaAzulSancionDatos.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View popupView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    dialog.show();
                    dialog.setContentView(popupView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    txtTitle.setText(R.string.error);
                    TextView txtDescripcion = (TextView) dialog.findViewById(R.id.alert_text);
                    if (result.getDescripcion().equals("")) {
                        txtDescripcion.setText(R.string.errorAbonarMulta);
                    }
                    else {
                        txtDescripcion.setText(result.getDescripcion());
                    }

                    //Ok
                    Button btnOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    //NO
                    ImageView dialogButtonNO = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                    dialogButtonNO.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
