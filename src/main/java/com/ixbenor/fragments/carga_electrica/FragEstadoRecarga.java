/*
 * Shows an ongoing electric recharge: onCreateView reads the stored parking record from the local
 * database and asks the server for the station state, whose reply fills the views and starts a
 * one-second elapsed-time counter. One test, entry time equal to limit time, picks both how the
 * screen is filled and which end service stopRecarga calls. The record, the latest station state,
 * the entry time and the Timer are fields shared by the listeners and lifecycle methods. A
 * successful end deletes the stored records, removes the notification and opens the ticket screen
 * unless one is already present; failures show a dialog.
 */
package com.ixbenor.fragments.carga_electrica;

import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetEstadoEstacionId;
import com.ixbenor.connections.CnnSetFinalizarRecarga;
import com.ixbenor.connections.CnnSetZonaAzulFinEstacionamiento;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.VehiculoElectrico.EstadoEstacion;
import com.ixbenor.objects.VehiculoElectrico.ItemFinRecarga;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragEstadoRecarga extends Fragment {

    private ImageView ivBrand;
    private TextView txtTiempoTranscurrido, txtCiudadRecarga, txtLugarRecarga, txtMatricula,
            txtHoraInicio, txtFechaInicio, txtTiempoMax, txtEstadoBateria, txtConsumo,
            tvCarDescripcion;
    private RelativeLayout buttonInfo;
    private RelativeLayout botonMiCoche;
    /**
     * Counter timer ticking once a second; onStop and onDestroyView set it back to null, and that
     * null is what lets onStart tell that a new one is needed.
     */
    private Timer mtimer;
    /**
     * Start of the stay that the counter measures from; stays null until a station-state reply has
     * filled the screen, so onStart starts no counter before then.
     */
    private Date mdatFechaHoraEntrada = null;
    /**
     * The stored parking record read in onCreateView; null when the database holds none, in which
     * case no state request or notification is started and the info button is dimmed. The state
     * listener only runs when it was found, since the request is only sent then.
     */
    private ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento;
    private ItemZonaAzulEstancia mitmZonaAzulEstancia;
    /**
     * Latest station state from the server, stored by the state listener and handed to the
     * charge-end service; it is whatever the last reply held when the user confirms the stop.
     */
    private EstadoEstacion mEstadoEstacion;
    private Button buttonFinalizarRecarga;
    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;
    /**
     * Notification ID passed to NotificationManager.cancel when a stay ends; cancel only removes a
     * notification posted under this same ID.
     */
    private int notificationID = 900;
    /**
     * Layout code from the constructor; 7 opens the stop confirmation as soon as the view is
     * built, and onCreateView resets it to 0 afterwards.
     */
    private int mintOpenLayout = 0;
    /**
     * Application context, handed to the connection classes instead of the activity.
     */
    private Context mContext;
    private ImageView ivMini, ivZoneColor;


    /**
     * Public no-argument constructor, which the platform uses when it re-creates the fragment; a
     * fragment built this way has mintOpenLayout 0 and opens no popup by itself.
     */
    public FragEstadoRecarga() {
    }

    /**
     * Sets the layout code read once in onCreateView. The value is not kept in the fragment
     * arguments, so a fragment re-created by the platform through the no-argument constructor
     * starts with 0 again.
     */
    public FragEstadoRecarga(int intOpenLayout) {
        mintOpenLayout = intOpenLayout;
    }

    /**
     * Caches the application, the hosting activity and the application context; the casts require
     * the host to be ActMainFrag and the application to be AppAmersam, otherwise a
     * ClassCastException stops creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
        mContext = getActivity().getApplicationContext();
    }

    /**
     * Inflates the layout, registers it with the activity, binds the views and wires the buttons,
     * then starts the asynchronous state request whose reply fills the rest; the progress dialog
     * shown here stays up until the reply's handler hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.frag_detalle_recarga_electrica, container, false);

        ((ActMainFrag) getActivity()).setActiveView(rootview);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(rootview);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(rootview, false);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootview);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(rootview);
        ((AppAmersam) getActivity().getApplication()).applyFont(getActivity(), rootview, ((AppAmersam) getActivity().getApplication()).getFontFile());


        ((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_RESUMEN_RECARGA);

        txtTiempoTranscurrido = (TextView) rootview.findViewById(R.id.txtTiempo);

        txtCiudadRecarga = (TextView) rootview.findViewById(R.id.EstanciaCiudadDescripcion);
        txtLugarRecarga = (TextView) rootview.findViewById(R.id.EstanciaParkingDescripcion);
        txtMatricula = (TextView) rootview.findViewById(R.id.txtMatricula);
        txtHoraInicio = (TextView) rootview.findViewById(R.id.txtHoraInicio);
        txtFechaInicio = (TextView) rootview.findViewById(R.id.txtFechaInicio);
        txtEstadoBateria = (TextView) rootview.findViewById(R.id.txtEstadoBateria);
        txtConsumo = (TextView) rootview.findViewById(R.id.txtConsumo);
        tvCarDescripcion = (TextView) rootview.findViewById(R.id.tvCarDescription);
        txtTiempoMax = (TextView) rootview.findViewById(R.id.txtTiempoMax);
        ivZoneColor = (ImageView) rootview.findViewById(R.id.ivZoneColor);
        ivMini = (ImageView)  rootview.findViewById(R.id.ivMini);


        // Shown before the request is sent; estanciaSinZonaAzul, estanciaConZonaAzul and the end
        // listeners are the places that hide it.
        mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));

        // The database is opened only for this read; the record is kept in a field and the
        // connection is closed right after, so later handlers each open their own DAO.
        DAO dao = new DAO(getActivity());
        dao.openDB();
        itemZonaAzulEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();
        if (itemZonaAzulEstacionamiento != null) {
            // The station id is turned into a String by appending an empty string; the reply
            // arrives later in getEstadoEstacionIdListener, which fills the views and starts the
            // counter.
            new CnnGetEstadoEstacionId(mContext, getEstadoEstacionIdListener).getEstado(mAppAmersam.getLoginTokenUsuario(), itemZonaAzulEstacionamiento.getMintEstacionId() + "");
            // Started only when a stored record exists; the end listeners later remove it with
            // NotificationManager.cancel(notificationID) or stopNotification.
            mActivity.getNotificacion().startNotification(getActivity().getBaseContext(), mAppAmersam, itemZonaAzulEstacionamiento, ((ActMainFrag) getActivity()));
        }
        dao.closeDB();

        //componentes
        ((ImageView) rootview.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow always replaces this screen with the home screen, whatever screen
                // came before.
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            }
        });

        //PONER BOTON FINALIZAR
        buttonFinalizarRecarga = (Button) rootview.findViewById(R.id.layFinalizarRecarga);
        // The finish button only asks for confirmation; nothing is sent until the dialog's OK
        // button is pressed.
        buttonFinalizarRecarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopupStopRecarga();
            }
        });

        // Code 7 makes the screen open straight into the stop confirmation; getActivity() is
        // already set while onCreateView runs, so the dialog can be built here.
        if (mintOpenLayout == 7) {
            openPopupStopRecarga();
        }

        // Reset so that a later onCreateView on the same instance, such as after returning from
        // the back stack, does not open the popup again.
        mintOpenLayout = 0;

        //brand logo
        ivBrand = rootview.findViewById(R.id.ivBrand);

        // CERCA DE MI COCHE
        botonMiCoche = rootview.findViewById(R.id.botonMiCoche);
        botonMiCoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity locates the vehicle; the fragment keeps no state for this.
                mActivity.localizarVehiculo();
            }
        });

        // INFORMACION ZONA ESTACIONAMIENTO
        buttonInfo = (RelativeLayout) rootview.findViewById(R.id.botonInfo);
        // The info button is dimmed to half opacity and marked not clickable when there is no
        // stored record or its zone info is null or blank.
        if (itemZonaAzulEstacionamiento == null || itemZonaAzulEstacionamiento.getMstrInfo() == null || itemZonaAzulEstacionamiento.getMstrInfo().trim().equals("")) {
            // For example a record whose info is "   " trims to "" and dims the button.
            buttonInfo.setAlpha((float) 0.5);
            buttonInfo.setClickable(false);
        }

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and its text is read at tap time from the
                // record loaded in onCreateView.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_dialog_info, null, false);

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                dialog.setContentView(layout);
                // The transparent window background lets the inflated layout draw its own shape;
                // width fills the screen and height follows the content.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                title.setText(R.string.informacion);
                TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
                txtMensaje.setText(itemZonaAzulEstacionamiento.getMstrInfo());
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        return rootview;

    }

    /**
     * Shows the stop confirmation. Touches outside do not close it, so the user must choose: OK
     * calls stopRecarga and then dismisses, the X image only dismisses. Each call builds a new
     * dialog.
     */
    public void openPopupStopRecarga() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog_finish_stay, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.aviso);
        dialog.show();

        // setContentView and the window size are applied after show(), on the dialog that is
        // already visible.
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        title.setText(R.string.estanciaConfirmarTitulo);
        TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
        txtMensaje.setText(getResources().getString(R.string.estanciaConfirmarStopEstancia));
        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // The OK label and the finish icon replace the layout defaults before the listener is
        // attached.
        btnOK.setText(getResources().getString(R.string.siFinalizarEstancia));
        ImageView alertImage = (ImageView) dialog.findViewById(R.id.alert_image);
        alertImage.setImageResource(R.drawable.ic_finalizar_estancia);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecarga();
                dialog.dismiss();
            }
        });

        ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the end request chosen by the same test as the state listener: equal entry and limit
     * times call the charge-end service with the last station state, the plate, the vehicle id and
     * the record id; otherwise the blue-zone end service is called with the login and device
     * tokens. Both replies arrive in the listeners further below.
     */
    private void stopRecarga() {

        mActivity.showProgressDialog(getResources().getString(R.string.finalizandoEstancia));
        // Date.equals compares the millisecond values, so entry and limit with the same value
        // select the charge-only path, while a limit one second after the entry selects the
        // blue-zone path.
        if (itemZonaAzulEstacionamiento.getFechaHoraEntrada().equals(itemZonaAzulEstacionamiento.getFechaHoraLimite())) {
            CnnSetFinalizarRecarga cnnSetFinalizarRecarga = new CnnSetFinalizarRecarga(mContext, setFinalizarRecargaListener, mEstadoEstacion, itemZonaAzulEstacionamiento.getMatricula(), itemZonaAzulEstacionamiento.getVehiculoId() + "");
            cnnSetFinalizarRecarga.finalizarRecarga(mAppAmersam.getLoginTokenUsuario(), mEstadoEstacion, String.valueOf(itemZonaAzulEstacionamiento.getId()));
        } else {
            CnnSetZonaAzulFinEstacionamiento cnnSetZonaAzulFinEstacionamiento = new CnnSetZonaAzulFinEstacionamiento(mContext, setOnSetZonaAzulFinEstacionamientoListener);
            cnnSetZonaAzulFinEstacionamiento.setZonaAzulFinEstacionamiento(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken());
        }


    }

    /**
     * Receives the station state, stores it for stopRecarga and fills the screen through one of
     * two methods, chosen by whether entry and limit times are equal. Each of those methods ends
     * by hiding the progress dialog and starting the counter, so the counter begins only after
     * this reply.
     */
    CnnGetEstadoEstacionId.OnGetEstadoEstacionIdListener getEstadoEstacionIdListener = new CnnGetEstadoEstacionId.OnGetEstadoEstacionIdListener() {
        @Override
        public void OnGetEstadoId(int intResponse, EstadoEstacion estadoEstacion) {
            mEstadoEstacion = estadoEstacion;
            if (itemZonaAzulEstacionamiento.getFechaHoraEntrada().equals(itemZonaAzulEstacionamiento.getFechaHoraLimite())) {
                //SIN ZONA AZUL

                estanciaSinZonaAzul(estadoEstacion);
            } else {
                //estancia con zona azul
                estanciaConZonaAzul(estadoEstacion);


            }
        }
    };

    /**
     * Fills the screen for a recharge with no blue-zone time: city and street lines, plate,
     * vehicle, start date and time, limit, battery and consumption, brand logo and a tinted charge
     * icon, with the zone colour hidden.
     */
    private void estanciaSinZonaAzul(EstadoEstacion estadoEstacion) {
        // With a blank street, the city name moves into the place line and the city line keeps its
        // layout text; with a street, both lines are set.
        if (!itemZonaAzulEstacionamiento.getCalleDescripcion().isEmpty() && !itemZonaAzulEstacionamiento.getCalleDescripcion().trim().equals("")) {
            txtCiudadRecarga.setText(itemZonaAzulEstacionamiento.getCiudadNombre());
            txtLugarRecarga.setText(itemZonaAzulEstacionamiento.getCalleDescripcion());
        } else {
            txtLugarRecarga.setText(itemZonaAzulEstacionamiento.getCiudadNombre());
        }

        final Calendar c = Calendar.getInstance();
        // Integer.parseInt throws NumberFormatException when the recharge time is not a whole
        // number, for example "12.5", and that ends this method before the later views are filled
        // or the counter started.
        c.add(Calendar.SECOND, (Integer.parseInt(estadoEstacion.getMstrTiempoRecarga()) * -1));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The counter reads this field on each tick, so it must be set before startContador below.
        mdatFechaHoraEntrada = itemZonaAzulEstacionamiento.getFechaHoraEntrada();
        txtMatricula.setText(itemZonaAzulEstacionamiento.getMatricula());
        tvCarDescripcion.setText(itemZonaAzulEstacionamiento.getVehiculoDescripcion());
        txtHoraInicio.setText(mAppAmersam.dateToString((itemZonaAzulEstacionamiento.getFechaHoraEntrada()), "HH:mm:ss"));
        txtFechaInicio.setText(mAppAmersam.dateToString((itemZonaAzulEstacionamiento.getFechaHoraEntrada()), "dd/MM/yyyy"));
        // The limit shows date and time with two spaces between them and " h" appended, while the
        // entry time is split into separate time and date labels.
        txtTiempoMax.setText(mAppAmersam.dateToString((itemZonaAzulEstacionamiento.getFechaHoraLimite()), "dd/MM/yyyy  HH:mm") + " h");
        // Battery and consumption are shown together or hidden together: a null, blank or "0"
        // consumption hides both, while "0.0" passes the test and is shown as "0.0" followed by
        // the kW label.
        if (estadoEstacion.getMstrConsumo() != null && !estadoEstacion.getMstrConsumo().trim().equals("") && !estadoEstacion.getMstrConsumo().equals("0")) {
            // getMstrBateria is read only in this branch and upper-cased after the battery label.
            txtEstadoBateria.setText(getResources().getString(R.string.battery) + " " + estadoEstacion.getMstrBateria().toUpperCase());
            txtConsumo.setText(estadoEstacion.getMstrConsumo() + " " + getResources().getString(R.string.consumed_kw));
        } else {
            txtEstadoBateria.setVisibility(View.GONE);
            txtConsumo.setVisibility(View.GONE);
        }


        try {
            // The logo URL is brands_url plus the brand lower-cased with spaces turned into
            // underscores, so a brand "Grand Auto" loads "grand_auto.png" under that base. The
            // catch only sees exceptions raised while building the request, such as a null brand;
            // the download itself runs later.
            Picasso.get().load(getString(R.string.brands_url) + itemZonaAzulEstacionamiento.getVehiculoBrand().toLowerCase().replace(" ", "_") + ".png")
                    .into(ivBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // INVISIBLE hides the zone colour but keeps its space in the layout, unlike GONE.
        ivZoneColor.setVisibility(View.INVISIBLE);
        ivMini.setImageDrawable(mActivity.getDrawable(R.drawable.ic_electric_mini));
        // The charge icon is tinted with the recharge colour here, while the blue-zone path tints
        // it white.
        ivMini.setColorFilter(mActivity.getResources().getColor(R.color.recargaElectica));
        mActivity.hideProgressDialog();
        // The Timer's first delay is zero, so the elapsed time appears at once instead of after a
        // second.
        startContador();

    }

    /**
     * Fills the screen for a recharge inside a blue zone. It differs from estanciaSinZonaAzul in
     * that the city line is not set, the zone colour is shown when the record has one, and the
     * charge icon is tinted white.
     */
    private void estanciaConZonaAzul(EstadoEstacion estadoEstacion) {
        if (!itemZonaAzulEstacionamiento.getCalleDescripcion().isEmpty() && !itemZonaAzulEstacionamiento.getCalleDescripcion().trim().equals("")) {
            txtLugarRecarga.setText(itemZonaAzulEstacionamiento.getCalleDescripcion());
        } else {
            txtLugarRecarga.setText("Testing!!!!");
        }

        mdatFechaHoraEntrada = itemZonaAzulEstacionamiento.getFechaHoraEntrada();
        txtMatricula.setText(itemZonaAzulEstacionamiento.getMatricula());
        tvCarDescripcion.setText(itemZonaAzulEstacionamiento.getVehiculoDescripcion());
        txtHoraInicio.setText(mAppAmersam.dateToString((itemZonaAzulEstacionamiento.getFechaHoraEntrada()), "HH:mm:ss"));
        txtFechaInicio.setText(mAppAmersam.dateToString((itemZonaAzulEstacionamiento.getFechaHoraEntrada()), "dd/MM/yyyy"));

        txtTiempoMax.setText(mAppAmersam.dateToString((itemZonaAzulEstacionamiento.getFechaHoraLimite()), "dd/MM/yyyy  HH:mm") + " h");
        if (estadoEstacion.getMstrConsumo() != null && !estadoEstacion.getMstrConsumo().trim().equals("") && !estadoEstacion.getMstrConsumo().equals("0")) {
            txtEstadoBateria.setText(getResources().getString(R.string.battery) + " " + estadoEstacion.getMstrBateria().toUpperCase());
            txtConsumo.setText(estadoEstacion.getMstrConsumo() + " " + getResources().getString(R.string.consumed_kw));
        } else {
            txtEstadoBateria.setVisibility(View.GONE);
            txtConsumo.setVisibility(View.GONE);
        }

        try {
            Picasso.get().load(getString(R.string.brands_url) + itemZonaAzulEstacionamiento.getVehiculoBrand().toLowerCase().replace(" ", "_") + ".png")
                    .into(ivBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException otherwise, which is not caught here; a null colour skips this
        // and leaves the view as the layout set it. SRC_IN keeps the background's shape and fills
        // it with the zone colour.
        if (itemZonaAzulEstacionamiento.getMstrColor() != null) {
            ivZoneColor.setVisibility(View.VISIBLE);
            ivZoneColor.getBackground().setColorFilter(Color.parseColor(itemZonaAzulEstacionamiento.getMstrColor()), PorterDuff.Mode.SRC_IN);
        }
        ivMini.setImageDrawable(mActivity.getDrawable(R.drawable.ic_electric_mini));
        ivMini.setColorFilter(mActivity.getResources().getColor(R.color.white));
        mActivity.hideProgressDialog();
        startContador();

    }

    /**
     * Starts the elapsed-time counter. Any running Timer is cancelled first, so a second state
     * reply replaces the counter instead of adding one; schedule(task, 0, 1000) runs the first
     * tick at once and then one per second.
     */
    private void startContador() {
        if (mtimer != null)
            mtimer.cancel();
        MyTimerTask myTimerTask = new MyTimerTask();
        mtimer = new Timer();
        mtimer.schedule(myTimerTask, 0, 1000);

        mActivity.hideProgressDialog();
    }

    /**
     * Each tick runs on the Timer's background thread, so the view update is posted to the UI
     * thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // Posted through mActivity, which stays set when a last tick comes after the fragment
            // detaches. Cancelling the timer in onStop ends the ticks.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Elapsed time from the stored entry to now, formatted by the application
                        // with flags true and false, then shown with " h" appended.
                        String diferencia = mAppAmersam.tiempoTranscurrido(mdatFechaHoraEntrada, new Date(), true, false);
                        // The label is found again through getActivity(), which returns null once
                        // the fragment is detached; the NullPointerException that follows is
                        // caught and printed, so such a tick changes nothing.
                        TextView txtTiempo = getActivity().findViewById(R.id.txtTiempo);
                        txtTiempo.setText(diferencia + " h");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A station-state reply that came after onStop started a counter that onStop can no
        // longer cancel.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }

    /** The counter stopped in onStop starts again when the screen is shown again. */
    @Override
    public void onStart() {
        super.onStart();
        // Both checks matter: a non-null mtimer means a counter already runs, and a null entry
        // time means no state reply has filled the screen yet, in which case startContador starts
        // the counter later instead.
        if (mtimer == null && mdatFechaHoraEntrada != null) {
            mtimer = new Timer();
            mtimer.schedule(new MyTimerTask(), 0, 1000);
        }
    }

    @Override
    public void onStop() {
        // A cancelled Timer cannot be rescheduled, so the field is cleared here and startContador
        // or onStart builds a fresh Timer. This stops the ticks while the fragment is not
        // visible.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        super.onStop();
    }

    /**
     * Handles the blue-zone end reply by code: 0 opens the ticket, 2 reports an invalid user, 3
     * deletes the stored record and goes home, 9 reports a blocked user, any negative code deletes
     * the record, hides the stay icon and goes home, and every other code shows a generic end
     * error. Codes 2, 9 and the last case keep the stored record, so the user can try again.
     */
    CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener setOnSetZonaAzulFinEstacionamientoListener = new CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener() {

        @Override
        public void OnSetZonaAzulFinEstacionamiento(int intResponse, ItemZonaAzulEstancia itmZonaAzulEstancia) {
            if (intResponse == 0) {
                // With no stay object in the reply the ticket still opens, using zero totals, the
                // entry time as exit time, "0" for consumption, charge time and minutes, and city
                // and vehicle data from the stored record. With a stay object the charge time is
                // passed through convertSecondsToHours.
                FragZonaAzulEnd fragment = (itmZonaAzulEstancia != null)
                        ? FragZonaAzulEnd.newInstance(
                        itemZonaAzulEstacionamiento.getId(),
                        itemZonaAzulEstacionamiento.getCalleDescripcion(),
                        itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
                        itmZonaAzulEstancia.getFechaHoraSalida(),
                        itmZonaAzulEstancia.getTotal(),
                        itmZonaAzulEstancia.getTotalEuros(),
                        itmZonaAzulEstancia.getTotalPuntos(),
                        itmZonaAzulEstancia.getTotalCargaElectrica(),
                        itemZonaAzulEstacionamiento.getMatricula(),
                        itmZonaAzulEstancia.getCiudad(),
                        true,
                        itmZonaAzulEstancia.getConsumo(),
                        mAppAmersam.convertSecondsToHours(itmZonaAzulEstancia.getTiempoRecarga()),
                        itmZonaAzulEstancia.getVehiculoDescripcion(),
                        itmZonaAzulEstancia.getVehiculoBrand(),
                        itmZonaAzulEstancia.getVehiculoModel(),
                        itmZonaAzulEstancia.getMinutos(), null)
                        : FragZonaAzulEnd.newInstance(
                        itemZonaAzulEstacionamiento.getId(),
                        itemZonaAzulEstacionamiento.getCalleDescripcion(),
                        itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
                        itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
                        new BigDecimal(0),
                        new BigDecimal(0),
                        new BigDecimal(0),
                        new BigDecimal(0),
                        itemZonaAzulEstacionamiento.getMatricula(),
                        itemZonaAzulEstacionamiento.getCiudadNombre(),
                        true,
                        "0",
                        "0",
                        itemZonaAzulEstacionamiento.getVehiculoDescripcion(),
                        itemZonaAzulEstacionamiento.getVehiculoBrand(),
                        itemZonaAzulEstacionamiento.getVehiculoModel(),
                        "0", null);

                //eliminamos
                DAO dao = new DAO(mActivity);
                // Every stored parking record is deleted, so onCreateView of this screen would
                // find none afterwards.
                dao.openDB();
                dao.ZonaAzulEstacionamiento().deleteAll();
                dao.closeDB();

                //Ya ha finalizado !
                if (mActivity.getFragmentManager().findFragmentByTag("TICKET") == null)
                    mActivity.loadTiquetFragment(fragment, true);

                // remove notification
                NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the stay notification posted under notificationID.
                mNotificationManager.cancel(notificationID);


            } else if (intResponse == 2) {
                // The progress dialog is hidden before the error dialog is shown so the two are
                // not on screen together.
                mActivity.hideProgressDialog();
                // Both buttons of this dialog only dismiss, leaving the user on this screen with
                // the stored record intact.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
                txtMensaje.setText(R.string.errorUsuarioNoValido);
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            } else if (intResponse == 3) {
                //borramos el ticket
                DAO dao = new DAO(mActivity);
                // Code 3 deletes the record without showing a ticket and returns home.
                dao.openDB();
                dao.ZonaAzulEstacionamiento().deleteAll();
                dao.closeDB();

                mActivity.hideProgressDialog();
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            } else if (intResponse == 9) {
                mActivity.hideProgressDialog();
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
                txtMensaje.setText(R.string.errorUsuarioBloqueado);
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            } else if (intResponse < 0) {
                //error

                //borramos el ticket
                DAO dao = new DAO(mActivity);
                // A negative code is handled like code 3, and the activity also hides the stay
                // icon on its current view before returning home.
                dao.openDB();
                dao.ZonaAzulEstacionamiento().deleteAll();
                dao.closeDB();

                mActivity.hideShowNotificacionEstanciaIcon(mActivity.getActiveView());
                mActivity.hideProgressDialog();
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            } else {
                // Any other code, such as 1, 4 to 8 or above 9, shows the generic end error.
                mActivity.hideProgressDialog();
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
                txtMensaje.setText(R.string.errorFinalizarEstacionamiento);
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                mActivity.hideProgressDialog();
            }
        }
    };

    /**
     * Handles the charge-end reply: code 0 opens the ticket, otherwise the error flag decides
     * between a failure that discards the stored record and one that keeps it. Both failure
     * branches show the server's message text.
     */
    CnnSetFinalizarRecarga.OnSetFinalizarRecargaListener setFinalizarRecargaListener = new CnnSetFinalizarRecarga.OnSetFinalizarRecargaListener() {
        @Override
        public void onSetFinalizarRecarga(int intResponse, ItemFinRecarga itemFinRecarga, boolean error, String mensaje) {
            if (intResponse == 0) {
                //iremos al ticket
                FragZonaAzulEnd fragment = (mitmZonaAzulEstancia != null)
                        ? FragZonaAzulEnd.newInstance(
                        itemZonaAzulEstacionamiento.getId(),
                        itemZonaAzulEstacionamiento.getCalleDescripcion(),
                        itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
                        mitmZonaAzulEstancia.getFechaHoraSalida(),
                        mitmZonaAzulEstancia.getTotal(),
                        mitmZonaAzulEstancia.getTotalEuros(),
                        mitmZonaAzulEstancia.getTotalPuntos(),
                        mitmZonaAzulEstancia.getTotalCargaElectrica(),
                        itemZonaAzulEstacionamiento.getMatricula(),
                        mitmZonaAzulEstancia.getCiudad(),
                        true,
                        itemFinRecarga.getChargingConsume(),
                        itemFinRecarga.getChargingTime(),
                        mitmZonaAzulEstancia.getVehiculoDescripcion(),
                        mitmZonaAzulEstancia.getVehiculoBrand(),
                        mitmZonaAzulEstancia.getVehiculoModel(),
                        mitmZonaAzulEstancia.getMinutos(), null)
                        : FragZonaAzulEnd.newInstance(
                        itemZonaAzulEstacionamiento.getId(),
                        itemZonaAzulEstacionamiento.getCalleDescripcion(),
                        itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
                        itemZonaAzulEstacionamiento.getFechaHoraEntrada(),
                        new BigDecimal(0),
                        new BigDecimal(0),
                        new BigDecimal(0),
                        itemFinRecarga.getAmountToPay(),
                        itemZonaAzulEstacionamiento.getMatricula(),
                        itemFinRecarga.getCityName(),
                        true,
                        itemFinRecarga.getChargingConsume(),
                        itemFinRecarga.getChargingTime(),
                        itemZonaAzulEstacionamiento.getVehiculoDescripcion(),
                        itemZonaAzulEstacionamiento.getVehiculoBrand(),
                        itemZonaAzulEstacionamiento.getVehiculoModel(),
                        itemFinRecarga.getChargingTime(), null
                );

                //eliminamos
                DAO dao = new DAO(mActivity);
                // Same cleanup as the blue-zone success: every stored record is removed before the
                // ticket opens.
                dao.openDB();
                dao.ZonaAzulEstacionamiento().deleteAll();
                dao.closeDB();

                //Ya ha finalizado !
                if (mActivity.getFragmentManager().findFragmentByTag("TICKET") == null)
                    mActivity.loadTiquetFragment(fragment, true);

                // remove notification
                NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notificationID);


            } else if (error) {
                //error

                //borramos el ticket
                DAO dao = new DAO(mActivity);
                dao.openDB();
                dao.ZonaAzulEstacionamiento().deleteAll();
                dao.closeDB();

                // Here the activity's notification helper is stopped, rather than the notification
                // being cancelled by ID as on success.
                mActivity.getNotificacion().stopNotification();


                mActivity.hideProgressDialog();

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
                // The dialog text is the server's message, so a null message leaves it empty.
                txtMensaje.setText(mensaje);
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only OK leaves the screen, since the record is already deleted; the X
                        // image dismisses and stays here.
                        dialog.dismiss();
                        mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
                    }
                });
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            } else {
                // A failure without the error flag keeps the stored record, the notification and
                // the running counter, so the user can confirm the stop again.
                mActivity.hideProgressDialog();
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView title = (TextView) dialog.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txtMensaje = (TextView) dialog.findViewById(R.id.alert_text);
                txtMensaje.setText(mensaje);
                Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };

}
