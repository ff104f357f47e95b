package com.ixbenor.fragments.zona_azul.estancia;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSetZonaAzulFinEstacionamiento;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.carga_electrica.FragEVStay;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.estancia.listener.ZoneBlueResumeListener;
import com.ixbenor.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.ixbenor.service.DateHourService;
import com.ixbenor.utils.DialogHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The blue-zone stay in progress: street, city, plate and car, entry time, elapsed time, limit
 * time and time left, refreshed every second. "Finalizar estancia" asks for confirmation and ends
 * the stay on the server (set_zona_azul_fin_estacionamiento); on success the local row is deleted,
 * the ongoing notification 900 is cancelled and the FragZonaAzulEnd ticket is shown.
 *
 * While the screen is started, DateHourService checks the limit once a minute through this
 * fragment (ZoneBlueResumeListener) and calls onStopStay when it has passed, which runs the same
 * end without the confirmation.
 *
 * Takes the argument "itmZonaAzulEstacionamiento" (ItemZonaAzulEstacionamiento); without it
 * (FragInicio) the stored stay is shown. When the item carries an EV stay (opened from
 * FragEVStay), the screen only shows the stay and a row that opens the related EV stay; it
 * neither ends the stay nor watches its limit.
 */
public class FragZonaAzulResume extends Fragment implements ZoneBlueResumeListener {

    /** Ongoing stay notification id, the same as Notificacion and FragEstadoRecarga use. */
    private static final int NOTIFICATION_ID = 900;

    /** Format DateHourUtil.checkDateTime expects: date, a space, hour and minute. */
    private static final String FORMATO_LIMITE_SERVICIO = "dd/MM/yyyy HH:mm";

    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;

    private ItemZonaAzulEstacionamiento mitmZonaAzulEstacionamiento;
    private EVStay mEVStay;

    private TextView txtTiempo;
    private TextView txtTiempoRestante;
    private Button btnFinalizarEstancia;

    private Timer mtimer;
    private Intent mIntentService;

    /** Set while an end request is running, so a manual and an automatic end do not overlap. */
    private boolean mblnFinalizando = false;

    public FragZonaAzulResume() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        // The host activity must be ActMainFrag; any other host throws ClassCastException here.
        mActivity = (ActMainFrag) getActivity();

        if (getArguments() != null) {
            mitmZonaAzulEstacionamiento = getArguments().getParcelable("itmZonaAzulEstacionamiento");
        }

        // Without an argument, fall back to the stored stay.
        if (mitmZonaAzulEstacionamiento == null) {
            // If the argument is missing and no stay is stored, the item is null. Then the labels
            // stay unfilled, the button is hidden and nothing is watched.
            mitmZonaAzulEstacionamiento = leerEstacionamiento();
        }

        if (mitmZonaAzulEstacionamiento != null) {
            mEVStay = mitmZonaAzulEstacionamiento.getEVStay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_zona_azul_resume, container, false);

        mActivity.setActiveView(v);
        mActivity.lockUnlockNavigationDrawer(v);
        mActivity.hideShowNotificacionEstanciaIcon(v, false);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
        mActivity.hideSoftKeyboardOnTouch(v);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_RESUMEN_ESTANCIA);
        mAppAmersam.applyFont(getActivity(), v, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) v.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragZonaAzulResume.this.getFragmentManager().popBackStack();
            }
        });

        TextView txtCalle = (TextView) v.findViewById(R.id.txtResumeCalle);
        TextView txtCiudad = (TextView) v.findViewById(R.id.txtResumeCiudad);
        TextView txtMatricula = (TextView) v.findViewById(R.id.txtResumeMatricula);
        TextView txtVehiculo = (TextView) v.findViewById(R.id.txtResumeVehiculo);
        TextView txtEntrada = (TextView) v.findViewById(R.id.txtResumeEntrada);
        TextView txtLimite = (TextView) v.findViewById(R.id.txtResumeLimite);
        txtTiempo = (TextView) v.findViewById(R.id.txtResumeTiempo);
        txtTiempoRestante = (TextView) v.findViewById(R.id.txtResumeTiempoRestante);
        View layRecarga = v.findViewById(R.id.layResumeRecarga);
        TextView txtRecarga = (TextView) v.findViewById(R.id.txtResumeRecarga);
        btnFinalizarEstancia = (Button) v.findViewById(R.id.btnFinalizarEstancia);

        ItemZonaAzulEstacionamiento item = mitmZonaAzulEstacionamiento;

        if (item != null) {
            txtCalle.setText(getString(R.string.inicio_calle, texto(item.getCalleDescripcion())));
            txtCiudad.setText(getString(R.string.za_resume_ciudad, texto(item.getCiudadNombre())));
            txtMatricula.setText(getString(R.string.inicio_matricula, texto(item.getMatricula())));
            txtVehiculo.setText(getString(R.string.za_resume_vehiculo, texto(item.getVehiculoDescripcion())));
            txtEntrada.setText(getString(R.string.inicio_entrada,
                    mAppAmersam.dateToString(item.getFechaHoraEntrada(), "dd/MM/yyyy HH:mm")));
            txtLimite.setText(getString(R.string.inicio_limite,
                    mAppAmersam.dateToString(item.getFechaHoraLimite(), "dd/MM/yyyy HH:mm")));
        }

        // Related EV stay (opened from FragEVStay): a row back to it.
        if (mEVStay != null) {
            layRecarga.setVisibility(View.VISIBLE);
            txtRecarga.setText(getString(R.string.za_resume_recarga_asociada, texto(mEVStay.getEVPoint().getName())));
            layRecarga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragEVStay fragment = new FragEVStay();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("evStay", mEVStay);
                    fragment.setArguments(bundle);
                    mActivity.showNormalReplaceFragment(fragment, "FragEVStay");
                }
            });
        } else {
            layRecarga.setVisibility(View.GONE);
        }

        if (puedeFinalizar()) {
            btnFinalizarEstancia.setVisibility(View.VISIBLE);
            btnFinalizarEstancia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mostrarConfirmacion();
                }
            });
        } else {
            btnFinalizarEstancia.setVisibility(View.GONE);
        }

        pintarTiempo();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        mtimer = new Timer();
        // Elapsed and remaining time, every second while the screen is started.
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread and can fire after the fragment has left its
                // activity. getActivity is then null.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded is checked again on the UI thread, because the fragment can be
                        // detached between posting the Runnable and running it.
                        if (isAdded()) {
                            pintarTiempo();
                        }
                    }
                });
            }
        }, 0, 1000);

        iniciarControlLimite();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mtimer != null) {
            // A cancelled Timer cannot be scheduled again, so a new one is created on each
            // onStart.
            mtimer.cancel();
            mtimer = null;
        }
        pararControlLimite();
    }

    // ---------------------------------------------------------------------------------------------
    // Display
    // ---------------------------------------------------------------------------------------------

    /**
     * The stay can be ended from here only when it is this device's stored blue-zone stay, not a
     * record shown from an EV stay.
     */
    private boolean puedeFinalizar() {
        return mitmZonaAzulEstacionamiento != null && mEVStay == null;
    }

    private void pintarTiempo() {
        ItemZonaAzulEstacionamiento item = mitmZonaAzulEstacionamiento;
        // The guard covers a missing stay or entry time, and a call before onCreateView has set
        // txtTiempo.
        if (item == null || item.getFechaHoraEntrada() == null || txtTiempo == null) {
            return;
        }

        Date ahora = new Date();
        Date limite = item.getFechaHoraLimite();

        // A record shown from an EV stay may be over: its time stops at the limit.
        Date fin = ahora;
        // A stay ended from here keeps counting past its limit. For example, with entry 10:00,
        // limit 11:00 and now 11:30, an EV-linked record shows 01:00:00 and this device's stay
        // shows 01:30:00.
        if (mEVStay != null && limite != null && limite.before(ahora)) {
            fin = limite;
        }

        txtTiempo.setText(getString(R.string.inicio_tiempo,
                mAppAmersam.tiempoTranscurrido(item.getFechaHoraEntrada(), fin, true, false)));

        // "00:00:00" without a limit or once it has passed.
        txtTiempoRestante.setText(getString(R.string.za_resume_tiempo_restante,
                mAppAmersam.tiempoTranscurrido(ahora, limite, true, false)));
    }

    private static String texto(String s) {
        // A value stored as the text "null" shows as empty, the same as a real null.
        return (s == null || s.equals("null")) ? "" : s;
    }

    // ---------------------------------------------------------------------------------------------
    // Limit watch (DateHourService)
    // ---------------------------------------------------------------------------------------------

    private void iniciarControlLimite() {
        // Nothing is watched for a record shown from an EV stay or for a stay without a limit.
        if (!puedeFinalizar() || mitmZonaAzulEstacionamiento.getFechaHoraLimite() == null) {
            return;
        }

        // Each start command of the service schedules a new timer; the previous one is ours.
        pararControlLimite();

        // The listener must be set before the service starts, because the service reads the limit
        // and calls back through it.
        DateHourService.setListener(this);
        mIntentService = new Intent(mActivity, DateHourService.class);
        mActivity.startService(mIntentService);
    }

    /** Cancels the service timer; the service itself keeps running. */
    private void pararControlLimite() {
        // This cancels whatever timer the service currently holds, so onStopStay cannot fire while
        // the screen is stopped. The automatic end therefore only happens while this screen is
        // started.
        Timer timer = DateHourService.getTimer();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public Activity getActivityToService() {
        return mActivity;
    }

    @Override
    public Intent getIntentService() {
        return mIntentService;
    }

    /**
     * The limit as DateHourUtil.checkDateTime reads it, or "" when there is nothing to watch.
     */
    @Override
    public String getDateTime() {
        if (!puedeFinalizar() || mitmZonaAzulEstacionamiento.getFechaHoraLimite() == null) {
            return "";
        }
        // Seconds are dropped, so the limit is compared to the minute. A limit at 9:05:40 is sent
        // as "… 09:05".
        return new SimpleDateFormat(FORMATO_LIMITE_SERVICIO, Locale.getDefault())
                .format(mitmZonaAzulEstacionamiento.getFechaHoraLimite());
    }

    /**
     * The limit has passed: end the stay without asking.
     */
    @Override
    public void onStopStay() {
        // An automatic end is skipped once the screen is detached, because the callback uses
        // mActivity and the fragment's resources.
        if (puedeFinalizar() && isAdded()) {
            finalizarEstancia();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // End of the stay
    // ---------------------------------------------------------------------------------------------

    private void mostrarConfirmacion() {
        // The button stays disabled while the dialog is open, so a double tap cannot open two
        // dialogs. The dismiss listener enables it again, including after accept.
        btnFinalizarEstancia.setEnabled(false);
        DialogHelper.showConfirmationDialog(mActivity,
                getString(R.string.estanciaConfirmarTitulo),
                getString(R.string.estanciaConfirmarStopEstancia),
                false, null,
                new DialogHelper.DialogListener() {
                    @Override
                    public void onAccept() {
                        finalizarEstancia();
                    }
                },
                new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(android.content.DialogInterface dialog) {
                        if (btnFinalizarEstancia != null) {
                            btnFinalizarEstancia.setEnabled(true);
                        }
                    }
                });
    }

    private void finalizarEstancia() {
        // The manual button and the service's onStopStay both lead here. This flag lets only one
        // end request run at a time.
        if (mblnFinalizando) {
            return;
        }
        mblnFinalizando = true;

        mActivity.showProgressDialog(mActivity.getString(R.string.finalizandoEstancia));

        CnnSetZonaAzulFinEstacionamiento cnn = new CnnSetZonaAzulFinEstacionamiento(mActivity, setOnSetZonaAzulFinEstacionamientoListener);
        // The end request carries only the login and device tokens, not the stay id.
        cnn.setZonaAzulFinEstacionamiento(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken());
    }

    CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener setOnSetZonaAzulFinEstacionamientoListener = new CnnSetZonaAzulFinEstacionamiento.OnSetZonaAzulFinEstacionamientoListener() {
        @Override
        public void OnSetZonaAzulFinEstacionamiento(int retCode, ItemZonaAzulEstancia itmZonaAzulEstancia) {
            // The flag is cleared before the result is handled, so a failed end can be tried again
            // by hand or by the next limit check.
            mblnFinalizando = false;
            mActivity.hideProgressDialog();

            try {
                if (retCode == 0) {
                    // The ticket is built first. If building it throws, the catch below skips the
                    // local delete, and the stored stay is kept.
                    FragZonaAzulEnd fragment = crearTicket(itmZonaAzulEstancia);

                    borrarEstanciaLocal();

                    // No second ticket is loaded if one is already on screen, for example after a
                    // repeated answer.
                    if (mActivity.getFragmentManager().findFragmentByTag("TICKET") == null) {
                        mActivity.loadTiquetFragment(fragment, true);
                    }
                } else if (retCode == 2) {
                    // For codes 2 and 9 the local stay and its notification are kept; only an
                    // error is shown.
                    DialogHelper.showErrorDialog(mActivity, mActivity.getString(R.string.errorUsuarioNoValido));
                } else if (retCode == 9) {
                    DialogHelper.showErrorDialog(mActivity, mActivity.getString(R.string.errorUsuarioBloqueado));
                } else if (retCode == 3 || retCode < 0) {
                    // The server has no stay to end any more: drop the local one and go home.
                    borrarEstanciaLocal();
                    mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
                } else {
                    DialogHelper.showErrorDialog(mActivity, mActivity.getString(R.string.errorFinalizarEstacionamiento));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ticket from the server answer; without one, from the local stay with zero amounts (as
     * FragEstadoRecarga does).
     */
    private FragZonaAzulEnd crearTicket(ItemZonaAzulEstancia estancia) {
        ItemZonaAzulEstacionamiento item = mitmZonaAzulEstacionamiento;

        if (estancia != null) {
            // CnnSetZonaAzulFinEstacionamiento fills every field; only the entry date can be null
            // (a date it cannot read).
            boolean electrico = estancia.isElectrico();
            return FragZonaAzulEnd.newInstance(
                    estancia.getId(),
                    estancia.getCalleDescripcion(),
                    estancia.getFechaHoraEntrada() != null ? estancia.getFechaHoraEntrada() : item.getFechaHoraEntrada(),
                    estancia.getFechaHoraSalida(),
                    estancia.getTotal(),
                    estancia.getTotalEuros(),
                    estancia.getTotalPuntos(),
                    estancia.getTotalCargaElectrica(),
                    estancia.getMatricula(),
                    estancia.getCiudad(),
                    electrico,
                    electrico ? estancia.getConsumo() : "0",
                    electrico ? mAppAmersam.convertSecondsToHours(estancia.getTiempoRecarga()) : "0",
                    estancia.getVehiculoDescripcion(),
                    estancia.getVehiculoBrand(),
                    estancia.getVehiculoModel(),
                    estancia.getMinutos(),
                    estancia.getZoneDiscount());
        }

        // With no stay in the answer, the ticket shows the local stay, "now" as the exit time and
        // zero amounts.
        return FragZonaAzulEnd.newInstance(
                item.getId(),
                item.getCalleDescripcion(),
                item.getFechaHoraEntrada(),
                new Date(),
                new BigDecimal(0),
                new BigDecimal(0),
                new BigDecimal(0),
                new BigDecimal(0),
                item.getMatricula(),
                item.getCiudadNombre(),
                item.isMblnElectrico(),
                "0",
                "0",
                item.getVehiculoDescripcion(),
                item.getVehiculoBrand(),
                item.getVehiculoModel(),
                "0",
                null);
    }

    /**
     * Deletes the stored stay, cancels the ongoing notification and its flag, and stops the
     * limit watch.
     */
    private void borrarEstanciaLocal() {
        pararControlLimite();

        DAO dao = new DAO(mActivity);
        dao.openDB();
        // Every stored blue-zone row is deleted, not only the one shown.
        dao.ZonaAzulEstacionamiento().deleteAll();
        dao.closeDB();

        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);

        mAppAmersam.setIsNotification(false);
    }

    private ItemZonaAzulEstacionamiento leerEstacionamiento() {
        DAO dao = new DAO(getActivity());
        dao.openDB();
        ItemZonaAzulEstacionamiento item = dao.ZonaAzulEstacionamiento().getEstacionamiento();
        dao.closeDB();
        return item;
    }
}
