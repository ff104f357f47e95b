package com.ixbenor.fragments.inicio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetCalles;
import com.ixbenor.connections.CnnGetCallesManual;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.carga_electrica.FragEstadoRecarga;
import com.ixbenor.fragments.carga_electrica.FragSeleccionarEstacionCarga;
import com.ixbenor.fragments.parking.estancia.FragResume;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.fragments.zona_azul.inicio_estancia.FragZonaAzulConfirmacion;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Calle.ItemCalle;
import com.ixbenor.objects.Calle.ItemTarifa;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.utils.CustomDialogsUtil;
import com.ixbenor.utils.DialogHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen. It shows the header status icons, the blue-zone or electric stay in progress (if
 * the local zona_azul_estacionamiento row exists) and the entry points of the two jobs that start
 * here: a blue-zone stay (streets and rates by the device position, or by a town chosen by hand,
 * then FragZonaAzulConfirmacion) and an electric charge (FragSeleccionarEstacionCarga).
 *
 * The int given to the constructor is one of the ActMainFrag.OPEN_LAYOUT_* codes. It is used once,
 * when the view is first built, to open the matching stay screen on top of the home:
 * 2 (RESUME) the stored blue-zone stay, 3 (RESUME_CON_PROMOCIONES) FragResume, 8 (ESTADO_RECARGA)
 * FragEstadoRecarga. Any other code shows the plain home.
 *
 * onResume may be called again from outside (push 17/18 through MyFirebaseMessagingService, on a
 * worker thread), so it only refreshes the stay display and the header icons, on the UI thread.
 */
public class FragInicio extends Fragment {

    private static final int RADIO_CALLES = 500;

    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;

    /**
     * Default for the no-argument constructor, which the system uses when it recreates the
     * fragment.
     */
    private int mintOpenLayout = ActMainFrag.OPEN_LAYOUT_INICIO;

    private View layEstanciaActiva;
    private TextView txtEstanciaTitulo;
    private TextView txtEstanciaCalle;
    private TextView txtEstanciaMatricula;
    private TextView txtEstanciaEntrada;
    private TextView txtEstanciaLimite;
    private TextView txtEstanciaTiempo;
    private Button btnVerEstancia;

    /** Stay shown in the card; null when there is none. */
    private ItemZonaAzulEstacionamiento mEstacionamiento;
    private Timer mtimer;

    /** Position used for the last street lookup. */
    private double mdblLatitud;
    private double mdblLongitud;

    public FragInicio() {
    }

    public FragInicio(int intOpenLayout) {
        // The code lives only in this field, not in the arguments, so a recreated fragment shows
        // the plain home.
        mintOpenLayout = intOpenLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_inicio, container, false);

        mActivity.setActiveView(v);
        mActivity.lockUnlockNavigationDrawer(v);
        // onResume paints the header icons; this early call sets the no-card icon's click
        // listener, which mostrarAvisosPendientes may use below.
        mActivity.hideShowNotificacionEstanciaIcon(v);
        mActivity.hideSoftKeyboardOnTouch(v);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_INICIO);
        // Only views that exist now get the font; views added later keep theirs.
        mAppAmersam.applyFont(getActivity(), v, mAppAmersam.getFontFile());

        // Stay in progress, filled by onResume
        layEstanciaActiva = v.findViewById(R.id.layEstanciaActiva);
        txtEstanciaTitulo = (TextView) v.findViewById(R.id.txtEstanciaTitulo);
        txtEstanciaCalle = (TextView) v.findViewById(R.id.txtEstanciaCalle);
        txtEstanciaMatricula = (TextView) v.findViewById(R.id.txtEstanciaMatricula);
        txtEstanciaEntrada = (TextView) v.findViewById(R.id.txtEstanciaEntrada);
        txtEstanciaLimite = (TextView) v.findViewById(R.id.txtEstanciaLimite);
        txtEstanciaTiempo = (TextView) v.findViewById(R.id.txtEstanciaTiempo);
        btnVerEstancia = (Button) v.findViewById(R.id.btnVerEstancia);
        btnVerEstancia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is read again at click time, so a stay that ended since the last refresh
                // opens nothing.
                abrirEstancia(leerEstacionamiento());
            }
        });

        // Blue zone: streets near the device position
        Button btnIniciarZonaAzul = (Button) v.findViewById(R.id.btnIniciarZonaAzul);
        btnIniciarZonaAzul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buscarCallesPorUbicacion();
            }
        });

        // Blue zone: streets of a town chosen by hand
        Button btnZonaAzulManual = (Button) v.findViewById(R.id.btnZonaAzulManual);
        btnZonaAzulManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarSelectorCiudad();
            }
        });

        // Electric charge
        Button btnIniciarRecarga = (Button) v.findViewById(R.id.btnIniciarRecarga);
        btnIniciarRecarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity.vehiculoElectrico()) {
                    mActivity.showNormalReplaceFragment(new FragSeleccionarEstacionCarga(), "FragSeleccionarEstacionCarga");
                } else {
                    DialogHelper.showErrorDialog(mActivity, getString(R.string.inicio_sin_vehiculo_electrico));
                }
            }
        });

        // The open code is used once; coming back to the home (popBackStack) shows the plain home.
        int intOpenLayout = mintOpenLayout;
        mintOpenLayout = ActMainFrag.OPEN_LAYOUT_INICIO;

        if (intOpenLayout == ActMainFrag.OPEN_LAYOUT_INICIO) {
            mostrarAvisosPendientes(v);
        } else {
            // mostrarAvisosPendientes is skipped here, so the pending drawer flags stay set until
            // the plain home is shown.
            abrirLayout(intOpenLayout);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before onResume fills mEstacionamiento; pintarTiempo skips the ticks while it is
        // null.
        iniciarContador();
        // The activity's Geolocalizacion is the position usarPosicionActividad and "where did I
        // park?" read; ActMainFrag.onPause and FragZonaAzulConfirmacion stop its updates.
        mActivity.geolocalizacion().backgroundUpdateLocation(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        pararContador();
    }

    /**
     * Safe to call again at any time and from any thread: it re-reads the stored stay and redraws
     * the stay card and the header icons on the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // An outside call can arrive after the fragment has left its activity.
        if (activity == null) {
            return;
        }

        // On the UI thread the refresh runs at once; from a worker thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refrescarEstancia();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refrescarEstancia();
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Open modes
    // ---------------------------------------------------------------------------------------------

    private void abrirLayout(int intOpenLayout) {
        switch (intOpenLayout) {
            case ActMainFrag.OPEN_LAYOUT_RESUME:
                abrirEstancia(leerEstacionamiento());
                break;

            case ActMainFrag.OPEN_LAYOUT_RESUME_CON_PROMOCIONES:
                mActivity.showNormalReplaceFragment(new FragResume(intOpenLayout, true),
                        String.valueOf(ActMainFrag.OPCION_RESUMEN_ESTANCIA));
                break;

            case ActMainFrag.OPEN_LAYOUT_ESTADO_RECARGA:
                // FragEstadoRecarga reads the stored row itself and needs it.
                if (leerEstacionamiento() != null) {
                    mActivity.showNormalReplaceFragment(new FragEstadoRecarga(intOpenLayout),
                            String.valueOf(ActMainFrag.OPCION_RESUMEN_RECARGA));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the screen of the stored stay: FragEstadoRecarga for an electric one, otherwise
     * FragZonaAzulResume. Without a stored stay nothing opens.
     */
    private void abrirEstancia(ItemZonaAzulEstacionamiento item) {
        if (item == null) {
            return;
        }

        if (item.isMblnElectrico()) {
            mActivity.showNormalReplaceFragment(new FragEstadoRecarga(),
                    String.valueOf(ActMainFrag.OPCION_RESUMEN_RECARGA));
        } else {
            // Without an argument the resume screen reads the same stored row itself.
            mActivity.showNormalReplaceFragment(new FragZonaAzulResume(), "FragZonaAzulResume");
        }
    }

    /**
     * One-shot requests left by the drawer before it opened the home: the QR car-park stays
     * (activeCars) and the sanctions entry without a card (tarjetaSancions). Each flag is cleared
     * once shown. Also asks once for the notification permission the ongoing stay notification
     * needs.
     */
    private void mostrarAvisosPendientes(View v) {
        if (mAppAmersam.getActiveCars()) {
            // Each flag is cleared before its dialog opens, so a later onCreateView does not show
            // it again.
            mAppAmersam.setActiveCars(false);
            CustomDialogsUtil.getInstance().showCustomDialogActiveCars(mActivity);
        }

        if (mAppAmersam.getTarjetaSancions()) {
            mAppAmersam.setTarjetaSancions(false);
            // The no-card prompt of ActMainFrag is reached through the header icon, whose
            // click listener hideShowNotificacionEstanciaIcon set when there is no card.
            View imgNoCreditCard = v.findViewById(R.id.imgNotificacionNoCreditCard);
            // With an active card nothing opens, but the flag is already cleared.
            if (imgNoCreditCard != null && !mAppAmersam.getTarjetaActiva()) {
                imgNoCreditCard.performClick();
            }
        }

        // askForNotificationPermission asks only from Android 13 on.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            mActivity.askForNotificationPermission();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Stay in progress
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads the stored stay row, or null when there is none.
     */
    private ItemZonaAzulEstacionamiento leerEstacionamiento() {
        DAO dao = new DAO(mActivity);
        // Each read opens and closes the database. Callers include every refresh and every click.
        dao.openDB();
        ItemZonaAzulEstacionamiento item = dao.ZonaAzulEstacionamiento().getEstacionamiento();
        dao.closeDB();
        return item;
    }

    /**
     * Header icons and stay card, for a view that is already built.
     */
    private void refrescarEstancia() {
        View v = getView();
        // getView() is null after the view is destroyed; outside calls to onResume can come at
        // that point.
        if (v == null || !isAdded()) {
            return;
        }

        mActivity.hideShowNotificacionEstanciaIcon(v);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);

        pintarEstancia();
    }

    /**
     * Fills the stay card from the stored row, or hides it when there is no stay.
     */
    private void pintarEstancia() {
        mEstacionamiento = leerEstacionamiento();

        if (mEstacionamiento == null || mEstacionamiento.getFechaHoraEntrada() == null) {
            // A row without an entry time counts as no stay. Clearing the field also stops the
            // timer from painting.
            mEstacionamiento = null;
            layEstanciaActiva.setVisibility(View.GONE);
            return;
        }

        layEstanciaActiva.setVisibility(View.VISIBLE);

        if (mEstacionamiento.isMblnElectrico()) {
            txtEstanciaTitulo.setText(R.string.inicio_recarga_en_curso);
        } else {
            txtEstanciaTitulo.setText(R.string.inicio_estancia_en_curso);
        }

        txtEstanciaCalle.setText(getString(R.string.inicio_calle, texto(mEstacionamiento.getCalleDescripcion())));
        txtEstanciaMatricula.setText(getString(R.string.inicio_matricula, texto(mEstacionamiento.getMatricula())));
        txtEstanciaEntrada.setText(getString(R.string.inicio_entrada,
                mAppAmersam.dateToString(mEstacionamiento.getFechaHoraEntrada(), "dd/MM/yyyy HH:mm")));

        // An electric stay without blue zone has the limit equal to the entry (FragEstadoRecarga).
        if (mEstacionamiento.getFechaHoraLimite() != null
                && !mEstacionamiento.getFechaHoraLimite().equals(mEstacionamiento.getFechaHoraEntrada())) {
            txtEstanciaLimite.setVisibility(View.VISIBLE);
            txtEstanciaLimite.setText(getString(R.string.inicio_limite,
                    mAppAmersam.dateToString(mEstacionamiento.getFechaHoraLimite(), "dd/MM/yyyy HH:mm")));
        } else {
            txtEstanciaLimite.setVisibility(View.GONE);
        }

        pintarTiempo();
    }

    private void pintarTiempo() {
        if (mEstacionamiento != null && txtEstanciaTiempo != null) {
            // Entry time to now as "HH:mm:ss". An entry time in the future shows "00:00:00".
            String tiempo = mAppAmersam.tiempoTranscurrido(mEstacionamiento.getFechaHoraEntrada(), new Date(), true, false);
            txtEstanciaTiempo.setText(getString(R.string.inicio_tiempo, tiempo));
        }
    }

    private void iniciarContador() {
        // Cancels any previous timer, so a repeated onStart never leaves two running.
        pararContador();
        mtimer = new Timer();
        // Refreshes the elapsed time every second while the home is started.
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            pintarTiempo();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void pararContador() {
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }

    private static String texto(String s) {
        // The literal text "null" shows as empty, like a null value.
        return (s == null || s.equals("null")) ? "" : s;
    }

    // ---------------------------------------------------------------------------------------------
    // Blue zone: streets and rates by the device position
    // ---------------------------------------------------------------------------------------------

    private boolean tienePermisoUbicacion() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void buscarCallesPorUbicacion() {
        if (!tienePermisoUbicacion()) {
            // Requested through the fragment, so the answer comes to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    ActMainFrag.PERMISSION_GPS);
            return;
        }

        // Every path below hides this dialog: the street listeners hide it, and so does
        // usarPosicionActividad when there is no position.
        mActivity.showProgressDialog(getString(R.string.obteniendoGeoposicion));

        // Never a null location: without one AppAmersam reports a failure.
        mAppAmersam.getCurrentLocation(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                buscarCalles(location.getLatitude(), location.getLongitude());
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any failure, including a missing fix, falls back to the activity's last
                // position.
                usarPosicionActividad();
            }
        });
    }

    /**
     * Fallback when the app cannot give a fix: the last position known by the activity's
     * Geolocalizacion. Without one the user is told to choose the town by hand.
     */
    private void usarPosicionActividad() {
        double lat = mActivity.geolocalizacion().getLatitud();
        double lon = mActivity.geolocalizacion().getLongitud();

        // A zero latitude or longitude, or NaN, counts as no position.
        if (lat != 0 && lon != 0 && !Double.isNaN(lat) && !Double.isNaN(lon)) {
            buscarCalles(lat, lon);
        } else {
            // Hidden before the isAdded check, so the dialog never stays after the fragment has
            // left.
            mActivity.hideProgressDialog();
            if (isAdded()) {
                DialogHelper.showErrorDialog(mActivity, getString(R.string.inicio_sin_posicion));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ActMainFrag.PERMISSION_GPS) {
            // Checks the current state instead of grantResults, so either permission is enough.
            // The second call then passes the check.
            if (tienePermisoUbicacion()) {
                buscarCallesPorUbicacion();
            } else if (isAdded()) {
                DialogHelper.showErrorDialog(mActivity, getString(R.string.inicio_sin_posicion));
            }
        }
    }

    private void buscarCalles(double lat, double lon) {
        if (!isAdded()) {
            // A late location can arrive after the fragment has left; the dialog from
            // buscarCallesPorUbicacion must still be hidden.
            mActivity.hideProgressDialog();
            return;
        }

        // Kept so the listener passes the same position on to the confirmation.
        mdblLatitud = lat;
        mdblLongitud = lon;

        // FragZonaAzulConfirmacion sends the activity's position as the user's position.
        mActivity.setMiLatitud(lat);
        mActivity.setMiLongitud(lon);

        mActivity.showProgressDialog(getString(R.string.obteniendoDatos));

        CnnGetCalles cnnGetCalles = new CnnGetCalles(mActivity, setOnGetCallesListener);
        cnnGetCalles.getCalles(mAppAmersam.getLoginTokenUsuario(), lat, lon, RADIO_CALLES);
    }

    CnnGetCalles.OnGetCallesListener setOnGetCallesListener = new CnnGetCalles.OnGetCallesListener() {
        @Override
        public void OnGetCalles(int intRetCode, ArrayList<ItemCalle> listStreets, ArrayList<ItemTarifa> listItemTarifas, String strDescripcion) {
            // Hidden before the isAdded check, so the dialog never stays after the fragment has
            // left.
            mActivity.hideProgressDialog();

            if (!isAdded()) {
                return;
            }

            if (intRetCode == 0) {
                if (listStreets != null && listStreets.size() > 0) {
                    // The nearest street comes first and is the one the confirmation preselects.
                    String calleActual = texto(listStreets.get(0).getDescripcion());

                    mActivity.showNormalReplaceFragment(
                            new FragZonaAzulConfirmacion(mdblLatitud, mdblLongitud, calleActual, listStreets,
                                    listItemTarifas != null ? listItemTarifas : new ArrayList<ItemTarifa>(), false),
                            "FragZonaAzulConfirmacion");
                } else {
                    // No regulated street around: show where the service is available.
                    CustomDialogsUtil.getInstance().showCustomDialogCitiesAvailable(mActivity);
                }
            } else {
                mostrarErrorRetCode(intRetCode, strDescripcion);
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Blue zone: streets and rates of a town chosen by hand
    // ---------------------------------------------------------------------------------------------

    private void mostrarSelectorCiudad() {
        // A copy, so changes to the shared list cannot shift the positions the OK button maps to.
        final List<ItemCiudadActiva> ciudades = new ArrayList<>(mAppAmersam.getCiudadesActivasObjects());

        if (ciudades.isEmpty()) {
            DialogHelper.showErrorDialog(mActivity, getString(R.string.inicio_sin_ciudades));
            return;
        }

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_dialog_city_filter, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
        if (alertTitle != null) {
            alertTitle.setText(R.string.inicio_seleccionar_ciudad);
        }

        ArrayList<String> nombres = new ArrayList<>();
        for (ItemCiudadActiva ciudad : ciudades) {
            nombres.add(ciudad.getMstrNombre());
        }

        final ListView lv = (ListView) dialog.findViewById(R.id.lvCities);
        lv.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, nombres));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The first town is preselected, so OK normally has a checked position; the range check
        // still guards it.
        lv.setItemChecked(0, true);

        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read before dismiss().
                int posicion = lv.getCheckedItemPosition();
                dialog.dismiss();
                if (posicion >= 0 && posicion < ciudades.size()) {
                    buscarCallesCiudad(ciudades.get(posicion));
                }
            }
        });

        dialog.findViewById(R.id.dialogButtonNO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Kept for the town-name fallback when the first street has none.
     */
    private ItemCiudadActiva mCiudadManual;

    private void buscarCallesCiudad(ItemCiudadActiva ciudad) {
        mCiudadManual = ciudad;
        mActivity.showProgressDialog(getString(R.string.obteniendoDatos));

        CnnGetCallesManual cnnGetCallesManual = new CnnGetCallesManual(mActivity, setOnGetCallesManualListener);
        cnnGetCallesManual.getCalles(mAppAmersam.getLoginTokenUsuario(), ciudad.getMintId());
    }

    CnnGetCallesManual.OnGetCallesManualListener setOnGetCallesManualListener = new CnnGetCallesManual.OnGetCallesManualListener() {
        @Override
        public void OnGetCallesManual(int intRetCode, ArrayList<ItemCalle> listStreets, ArrayList<ItemTarifa> listItemTarifas, String strDescripcion) {
            mActivity.hideProgressDialog();

            if (!isAdded()) {
                return;
            }

            if (intRetCode == 0) {
                if (listStreets != null && listStreets.size() > 0) {
                    ItemCalle primera = listStreets.get(0);

                    // The manual list starts with a "choose a street" entry of id 0, which
                    // FragZonaAzulConfirmacion treats as "no street chosen" and draws no marker for.
                    ArrayList<ItemCalle> calles = new ArrayList<>();
                    // The placeholder takes the first street's position and town.
                    calles.add(new ItemCalle(0,
                            getString(R.string.please_choose_street),
                            getString(R.string.please_choose_street),
                            false,
                            primera.getLatitud(),
                            primera.getLongitud(),
                            primera.getCiudadId(),
                            primera.getCiudadNombre() != null ? primera.getCiudadNombre()
                                    : (mCiudadManual != null ? mCiudadManual.getMstrNombre() : ""),
                            0,
                            "",
                            "",
                            "#FFFFFF"));
                    calles.addAll(listStreets);

                    mActivity.showNormalReplaceFragment(
                            new FragZonaAzulConfirmacion(primera.getLatitud(), primera.getLongitud(), "", calles,
                                    listItemTarifas != null ? listItemTarifas : new ArrayList<ItemTarifa>(), true),
                            "FragZonaAzulConfirmacion");
                } else {
                    DialogHelper.showErrorDialog(mActivity, getString(R.string.inicio_sin_calles));
                }
            } else {
                mostrarErrorRetCode(intRetCode, strDescripcion);
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Errors
    // ---------------------------------------------------------------------------------------------

    private void mostrarErrorRetCode(int intRetCode, String strDescripcion) {
        // Codes 9 and 2 always get their fixed texts. Otherwise the server description is shown
        // when not blank, or else the time-out text, so a dialog always appears.
        if (intRetCode == 9) {
            DialogHelper.showErrorDialog(mActivity, getString(R.string.errorUsuarioBloqueado));
        } else if (intRetCode == 2) {
            DialogHelper.showErrorDialog(mActivity, getString(R.string.errorUsuarioNoValido));
        } else if (strDescripcion != null && !strDescripcion.trim().equals("")) {
            DialogHelper.showErrorDialog(mActivity, strDescripcion);
        } else {
            DialogHelper.showErrorDialog(mActivity, getString(R.string.errorTimeOut));
        }
    }
}
