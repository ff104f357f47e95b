/*
 * Shows the state of the user's stored card and lets the user add or replace it, delete it, or pay
 * off an accumulated debt. onCreate caches the application object and the hosting activity, and
 * onCreateView wires the buttons and then requests the card state with the login token. The state
 * listener fills the card block, status text and debt row, and keeps the raw debt in mstrDeuda for
 * the pay-off dialog. Each action opens a confirmation dialog, shows the activity's progress
 * dialog and starts a request whose listener hides it again and reports the result. The pay-off
 * result dialog leads either to a fresh state request or back out of the screen, and the add-card
 * button first fetches gateway data and then replaces this fragment with FragAddCreditCard.
 */
package com.ixbenor.fragments.menu.menu_tarjeta;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnDelTarjetas;
import com.ixbenor.connections.CnnEncryptData;
import com.ixbenor.connections.CnnGetTarjetaEstado;
import com.ixbenor.connections.CnnPayOffDebt;
import com.ixbenor.fragments.registro.FragAddCreditCard;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Pasarela.ItemPasarela;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Both cached fields are set in onCreate, which the fragment lifecycle runs before onCreateView,
 * so every listener wired in onCreateView can use them.
 */
public class FragMenuTarjeta extends Fragment {
    //---------------------------------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------------------------------
    private AppAmersam mAppAmersam;
    /**
     * The host activity cast to ActMainFrag, so the cast fails if this fragment is attached to any
     * other activity; it owns the progress dialog, the back navigation and the fragment
     * replacement used below.
     */
    private ActMainFrag mActivity;
    /**
     * Raw debt string from the last successful state response; it stays empty until that response
     * arrives and is read only by the pay-off dialog, which parses it as an integer.
     */
    private String mstrDeuda = "";

    /**
     * A public no-argument constructor is what the framework uses to re-create a fragment after
     * its state is restored, so it must stay even though it does nothing.
     */
    public FragMenuTarjeta() {
    }

    /**
     * Makes the card block visible and shows the expiry: the server value is parsed with the
     * yyyy-MM-dd pattern and printed as MM/yyyy, so the day is dropped and the month keeps two
     * digits. Only the estado 1, 2 and 3 branches call this, never the default branch.
     */
    private void pintarTarjeta(View rootView, String fecha){
        // Mostrar los datos de la tarjeta en la vista
        LinearLayout layoutTarjeta = (LinearLayout) rootView.findViewById(R.id.LayoutTarjeta);
        layoutTarjeta.setVisibility(View.VISIBLE);

        TextView txtCaducidadTarjeta = (TextView) rootView.findViewById(R.id.CaducidadTarjeta);
        txtCaducidadTarjeta.setText(mAppAmersam.dateToString(mAppAmersam.stringToDate(fecha, "yyyy-MM-dd"), "MM/yyyy"));
    }
    //---------------------------------------------------------------------------------------------
    // Lifecycle
    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is the app-wide helper used here for the login token, the
        // card-state flag, date conversion and font application.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    //---------------------------------------------------------------------------------------------
    // View
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_menu_tarjetas, container, false);
        // The inflated root is handed to several activity helpers before it is returned, so they
        // act on this screen's own views.
        mActivity.setActiveView(rootView);
        mActivity.lockUnlockNavigationDrawer(rootView);
        mActivity.hideShowNotificacionEstanciaIcon(rootView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        mActivity.hideSoftKeyboardOnTouch(rootView);
        mAppAmersam.applyFont(mActivity, rootView, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);

        //---------------------------------------------------------------------------------------------
        // Listeners
        //---------------------------------------------------------------------------------------------

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack, returning to whichever screen added this fragment.
                getFragmentManager().popBackStack();
            }
        });

        final Button altaTarjeta = (Button) rootView.findViewById(R.id.NuevaTarjeta);

        altaTarjeta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is made both unclickable and disabled so a second tap cannot start a
                // second gateway request; only the error path of setOnGetPasarelaListener turns it
                // back on, and on success it stays off while the fragment is being replaced.
                altaTarjeta.setClickable(false);
                altaTarjeta.setEnabled(false);
                //Al hacer click, pide los datos de la pasarela. Si la respuesta es correcta se abre
                //el alta de tarjeta
                mActivity.showProgressDialog(getString(R.string.cargando));
                // Asks for the gateway data with the login token; the reply goes to
                // setOnGetPasarelaListener, which also hides the progress dialog shown on the line
                // above.
                new CnnEncryptData(mActivity, setOnGetPasarelaListener).getPasarela(mAppAmersam.getLoginTokenUsuario());
            }
        });

        Button btnEliminarTarjeta = (Button) rootView.findViewById(R.id.btnEliminarTarjeta);
        btnEliminarTarjeta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new confirmation dialog is built on every tap, so no dialog state carries over
                // between taps.
                final Dialog dialog;
                dialog = new Dialog(getActivity());
                // The no-title feature has to be requested before any content is set on the
                // dialog, which is why it comes first; the visible heading comes from alert_title
                // instead of the window title.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                // Confirmation dialogs can be cancelled by tapping outside, unlike the result
                // dialogs in the listeners below, which set this to false.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.error);
                dialog.show();
                // findViewById on a Dialog only finds views after setContentView, so every lookup
                // of alert_title, alert_text and the buttons comes after this call.
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The window is stretched to the full width while keeping the height of its
                // content, so the custom layout is not squeezed into the default dialog width.
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                ImageView imgAlerta = (ImageView) dialog.findViewById(R.id.alert_image);
                TextView txtAlerta = (TextView) dialog.findViewById(R.id.alert_title);
                txtAlerta.setText(R.string.eliminarTarjetaTitulo);

                TextView txtAlerta2 = (TextView) dialog.findViewById(R.id.alert_text);
                txtAlerta2.setText(R.string.eliminarTarjetaTexto);

                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.continue1);
                btnOK.setBackgroundResource(R.drawable.button_amersam_red);

                // OK dialog button.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            mActivity.showProgressDialog(getResources().getString(R.string.cargando));
                            // Deletes the card for the current login token; the outcome is handled
                            // in setOnDelTarjetasListener, which hides the progress dialog.
                            new CnnDelTarjetas(getActivity(), setOnDelTarjetasListener).delTarjetas(mAppAmersam.getLoginTokenUsuario());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the confirmation dialog whether the request
                            // was started or an exception was thrown and logged.
                            dialog.dismiss();
                        }
                    }
                });

                ImageView btnCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        Button btnSaldarDeuda = (Button) rootView.findViewById(R.id.btnSaldarDeuda);
        btnSaldarDeuda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog;
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The pay-off confirmation uses the plain warning layout, while deletion and every
                // result dialog use the high-warning layout.
                final View dialogView = inflater.inflate(R.layout.custom_dialog_warning, null, false);

                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                TextView txtAlerta = (TextView) dialog.findViewById(R.id.alert_title);
                // mstrDeuda is expected to hold a whole number; it is formatted with the device
                // locale's grouping and the euro sign is appended. For example "1500" shows as
                // 1.500 € under a Spanish locale and 1,500 € under a US English locale.
                txtAlerta.setText(getResources().getString(R.string.saldarDeudaTitulo) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(mstrDeuda)) + " €");

                TextView txtAlerta2 = (TextView) dialog.findViewById(R.id.alert_text);
                txtAlerta2.setText(R.string.saldarDeudaTexto);

                TextView btnOK = (TextView) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setText(R.string.continue1);

                // OK dialog button.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            mActivity.showProgressDialog(getResources().getString(R.string.pagando));
                            // Starts the pay-off request with the pagando text in the progress
                            // dialog; setOnPayOffDebtListener handles the reply.
                            new CnnPayOffDebt(getActivity(), setOnPayOffDebtListener).payOffDebt(mAppAmersam.getLoginTokenUsuario());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });

                ImageView btnCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //---------------------------------------------------------------------------------------------
        // Connections
        //---------------------------------------------------------------------------------------------
        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The card state is requested every time the view is created, so coming back to this
        // screen through the back stack reloads it; the reply fills the views through getView() in
        // setOnGetTarjetaActivaListener.
        new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener).getTarjetaEstado(mAppAmersam.getLoginTokenUsuario());

        return rootView;
    }

    //---------------------------------------------------------------------------------------------
    // Listeners
    //---------------------------------------------------------------------------------------------
    CnnGetTarjetaEstado.OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new CnnGetTarjetaEstado.OnGetTarjetaEstadoListener() {
        @Override
        public void OnGetTarjetaEstado(int error, int estado, String fecha, String deuda) {
            try {
                mActivity.hideProgressDialog();

                // The views are looked up only on success because the error branches touch nothing
                // but NuevaTarjeta.
                if (error == 0){
                    TextView NuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjeta);
                    TextView txtTarjetaEstado = (TextView) getView().findViewById(R.id.tvEstadoTarjeta);
                    TextView txtTarjetaDeuda = (TextView) getView().findViewById(R.id.tvDeudaTarjeta);
                    LinearLayout layoutDeuda = (LinearLayout) getView().findViewById(R.id.layoutDeuda);

                    // The debt is stored before the switch, so it is overwritten on every
                    // successful response whatever the estado.
                    mstrDeuda = deuda;

                    switch (estado){
                        /*
                            1 - Tarjeta caducada
                            2 - Tarjeta activa
                            3 - Tarjeta bloqueada (se muestra la deuda acumulada)
                         */
                        case 1:
                            // Estados 1 and 2 set the app-wide card flag to true and label the
                            // button for modifying the card; estado 3 and any unlisted value set
                            // it to false and label it for entering a new card.
                            mAppAmersam.setEstadoTarjeta(true);
                            pintarTarjeta(getView(), fecha);
                            NuevaTarjeta.setText(getResources().getString(R.string.modificarTarjeta));
                            NuevaTarjeta.setVisibility(View.VISIBLE);
                            txtTarjetaEstado.setText(getResources().getString(R.string.tarjetaCaducada));

                            layoutDeuda.setVisibility(View.GONE);
                            break;
                        case 2:
                            mAppAmersam.setEstadoTarjeta(true);
                            pintarTarjeta(getView(),fecha);
                            NuevaTarjeta.setText(getResources().getString(R.string.modificarTarjeta));
                            NuevaTarjeta.setVisibility(View.VISIBLE);
                            txtTarjetaEstado.setText(getResources().getString(R.string.tarjetaActiva));
                            layoutDeuda.setVisibility(View.GONE);
                            break;
                        case 3:
                            mAppAmersam.setEstadoTarjeta(false);
                            pintarTarjeta(getView(), fecha);
                            NuevaTarjeta.setText(getResources().getString(R.string.introducirNuevaTarjeta));
                            NuevaTarjeta.setVisibility(View.VISIBLE);
                            txtTarjetaEstado.setText(getResources().getString(R.string.tarjetaBloqueada));

                            layoutDeuda.setVisibility(View.VISIBLE);
                            // The debt row shows the raw server string with no number formatting,
                            // unlike the pay-off dialog title, which formats the same value with
                            // NumberFormat.
                            txtTarjetaDeuda.setText(getResources().getString(R.string.deudaAcumulada) + " " + deuda);
                            break;
                        // An unlisted estado does not call pintarTarjeta, so the card block keeps
                        // whatever visibility the layout or an earlier response gave it.
                        default:
                            mAppAmersam.setEstadoTarjeta(false);
                            NuevaTarjeta.setText(getResources().getString(R.string.introducirNuevaTarjeta));
                            NuevaTarjeta.setVisibility(View.VISIBLE);
                            txtTarjetaEstado.setText(getResources().getString(R.string.tarjetaActiva));
                            layoutDeuda.setVisibility(View.GONE);
                            break;
                    }
                }
                else{
                    // Error 9 and every other non-zero error build the same dialog and differ only
                    // in the message, errorUsuarioBloqueado here and errorGetTarjetaEstado in the
                    // else branch.
                    if (error == 9) {
                        final Dialog dialog;
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        // Tapping outside does not close this dialog, so it can only be dismissed
                        // with the OK button or the close icon, both of which just dismiss it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        TextView txtTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                        txtTitulo.setText(R.string.error);
                        TextView txtError = (TextView) dialog.findViewById(R.id.alert_text);
                        txtError.setText(R.string.errorUsuarioBloqueado);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

                        // OK dialog button.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Hiding NuevaTarjeta keeps the user from adding or modifying a card while
                        // the state is unknown; it reappears only when a later successful response
                        // makes it visible again.
                        TextView nuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjeta);
                        nuevaTarjeta.setVisibility(View.GONE);

                        ImageView imgCloseIcon = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else {
                        final Dialog dialog;
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        TextView txtTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                        txtTitulo.setText(R.string.error);
                        TextView txtError = (TextView) dialog.findViewById(R.id.alert_text);
                        txtError.setText(R.string.errorGetTarjetaEstado);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

                        // OK dialog button.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        TextView nuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjeta);
                        nuevaTarjeta.setVisibility(View.GONE);

                        ImageView imgCloseIcon = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Reports the pay-off outcome in one dialog whose icon, heading and buttons depend on the
     * error code, with the server's mensaje as the body text in every case.
     */
    CnnPayOffDebt.OnPayOffDebtListener setOnPayOffDebtListener = new CnnPayOffDebt.OnPayOffDebtListener() {
        @Override
        public void OnPayOffDebt(int error, final String mensaje) {
            try {
                mActivity.hideProgressDialog();
                final Dialog dialog;
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The icon is changed on dialogView itself because setContentView has not run yet
                // at this point, so dialog.findViewById could not find it.
                final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                // Outside taps are ignored so the user has to press one of the two buttons, since
                // those are where the follow-up action is wired.
                dialog.setCanceledOnTouchOutside(false);

                if (error == 0){

                    ImageView imgAlerta = (ImageView) dialogView.findViewById(R.id.alert_image);
                    imgAlerta.setImageResource(R.drawable.tick_registro);
                    // With error 0 the layout's icon is replaced by the tick image; any other
                    // code, 504 included, gets the red alert icon.
                    dialog.setTitle(R.string.gracias);
                }
                else {

                    ImageView imgAlerta = (ImageView) dialogView.findViewById(R.id.alert_image);
                    imgAlerta.setColorFilter(android.R.color.black);
                    imgAlerta.setImageDrawable(getResources().getDrawable(R.drawable.ic_red_alert));
                    dialog.setTitle(R.string.error);
                }

                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                TextView txtTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                // Heading choice, traced: error 0 gives gracias, 504 gives informacion, and every
                // other value, including negative ones, gives error.
                switch (error){
                    case 0:
                        txtTitulo.setText(R.string.gracias);
                        break;
                    case 504:
                        txtTitulo.setText(R.string.informacion);
                        break;
                    default:
                        txtTitulo.setText(R.string.error);
                        break;
                }
                TextView txtError = (TextView) dialog.findViewById(R.id.alert_text);
                txtError.setText(mensaje);
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                ImageView imgCloseIcon = (ImageView) dialog.findViewById(R.id.dialogButtonNO);

                // For every code except 504 both buttons re-request the card state, so the screen
                // picks up the new state and debt after the payment attempt; only the OK path
                // shows the progress dialog first, while the state listener hides it in both
                // cases.
                if (error != 504){
                    // OK dialog button.
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            mActivity.showProgressDialog(getResources().getString(R.string.cargando));
                            new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener).getTarjetaEstado(mAppAmersam.getLoginTokenUsuario());
                        }
                    });

                    imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener).getTarjetaEstado(mAppAmersam.getLoginTokenUsuario());
                        }
                    });
                }
                else{
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            mActivity.onBackPressed();
                        }
                    });
                    imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            mActivity.onBackPressed();
                        }
                    });
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles the delete result. On success it clears the app-wide card flag, hides the card block
     * and relabels the button, without asking for the card state again, so the status text and
     * debt row keep their previous values.
     */
    CnnDelTarjetas.OnDelTarjetasListener setOnDelTarjetasListener = new CnnDelTarjetas.OnDelTarjetasListener() {
        @Override
        public void OnDelTarjetas(int error) {
            try {
                mActivity.hideProgressDialog();

                if (error == 0){
                    mAppAmersam.setEstadoTarjeta(false);

                    LinearLayout lytLayoutTarjeta = (LinearLayout) getView().findViewById(R.id.LayoutTarjeta);
                    lytLayoutTarjeta.setVisibility(View.GONE);

                    TextView nuevaTarjeta = (TextView) getView().findViewById(R.id.NuevaTarjeta);
                    nuevaTarjeta.setText(getResources().getString(R.string.introducirNuevaTarjeta));
                }
                else {
                    // Error 2 shows errorUsuarioNoValido and every other non-zero code shows
                    // errorDelTarjeta; both dialogs only dismiss and leave the screen unchanged.
                    if (error == 2) {
                        final Dialog dialog;
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        TextView txtTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                        txtTitulo.setText(R.string.error);
                        TextView txtError = (TextView) dialog.findViewById(R.id.alert_text);
                        txtError.setText(R.string.errorUsuarioNoValido);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

                        // OK dialog button.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        ImageView imgCloseIcon = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else {
                        final Dialog dialog;
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                        // As with the other result dialogs, outside taps are ignored and only the
                        // OK button or close icon dismisses it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        TextView txtTitulo = (TextView) dialog.findViewById(R.id.alert_title);
                        txtTitulo.setText(R.string.error);
                        TextView txtError = (TextView) dialog.findViewById(R.id.alert_text);
                        txtError.setText(R.string.errorDelTarjeta);
                        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

                        // OK dialog button.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        ImageView imgCloseIcon = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Handles the gateway data needed by the add-card screen. The progress dialog is hidden
     * whatever the result. On a non-zero error the add-card button is enabled again.
     */
    CnnEncryptData.OnGetPasarelaListener setOnGetPasarelaListener = new CnnEncryptData.OnGetPasarelaListener() {
        @Override
        public void OnGetPasarela(int error, ItemPasarela item) {

            // On success the add-card screen is built from the gateway item and replaces this
            // fragment, and the button stays disabled.
            if (error == 0){
                mActivity.showNormalReplaceFragment(FragAddCreditCard.newInstance(item), null);
            }
            else if (getView() != null) {
                Button altaTarjeta = (Button) getView().findViewById(R.id.NuevaTarjeta);
                altaTarjeta.setClickable(true);
                altaTarjeta.setEnabled(true);
            }

            // The progress dialog is hidden last, after the fragment replacement or the button
            // re-enable.
            mActivity.hideProgressDialog();
        }
    };
}
