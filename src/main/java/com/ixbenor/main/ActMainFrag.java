package com.ixbenor.main;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixbenor.R;
import com.ixbenor.api.AparcarApi;
import com.ixbenor.api.AparcarApiClient;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnDelDispositivo;
import com.ixbenor.connections.CnnGetVehiculos;
import com.ixbenor.connections.CnnMoveUser;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.StayManager;
import com.ixbenor.data.VehicleManager;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.login.FragLogin;
import com.ixbenor.fragments.login.FragTutorial;
import com.ixbenor.fragments.menu.menu_ajustes.FragMenuAjustes;
import com.ixbenor.fragments.menu.menu_ayuda.FragMenuAyuda;
import com.ixbenor.fragments.menu.menu_consumo.FragMenuConsumos;
import com.ixbenor.fragments.menu.menu_estaciones_carga.FragMenuEstaciones;
import com.ixbenor.fragments.menu.menu_mi_perfil.FragMenuMiPerfil;
import com.ixbenor.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.ixbenor.fragments.menu.menu_parkings.FragMenuParkings;
import com.ixbenor.fragments.menu.menu_soporte.FragMenuSoporte;
import com.ixbenor.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.ixbenor.fragments.parking.estancia.ResumeStayQRCodeParkingFragment;
import com.ixbenor.fragments.parking.fin_estancia.FragEnd;
import com.ixbenor.fragments.parking.vehiclesenabledparking.VehiclesEnabledParkingFragment;
import com.ixbenor.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.ixbenor.fragments.zona_azul.sancion.FragZonaAzulSancionInicio;
import com.ixbenor.objects.Enum.EnumTipoAccion;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.ixbenor.objects.NavigationDrawer.ItemObj;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.VehiculoElectrico.ItemInicioRecarga;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.service.ServiceEstacionamientoActivo;
import com.ixbenor.utils.StorageUtil;
import com.google.android.gms.maps.LocationSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class ActMainFrag extends Activity {

    public static final int FILTRO_TODO = 0;
    public static final int FILTRO_PARKING = 1;
    public static final int FILTRO_ZONA_AZUL = 2;
    public static final int FILTRO_RECARGA_ELECTRICA = 3;
    public static final int FILTRO_SANCIONES = 4;

    /**
     * Runs the 300 ms polling loop of calcularLatLong. A new Handler replaces it on every poll,
     * and onPause clears its pending callbacks.
     */
    private Handler handlerLocalizarCoche;
    private Handler handlerLocation;
    private boolean boolCrearHandler = false;
    /**
     * True while a locate-the-car request is pending. localizarVehiculo and
     * launchCurrentLocationCar set it, and both maps methods clear it once they run, whether or
     * not an intent was started. The location-change listener and onResume read it to resume the
     * request.
     */
    private boolean blnLocalizarCoche = false;
    /**
     * Chooses where the polling loop sends the user once a fix arrives: true goes to the
     * VehicleManager car position through openGoogleMapsWithLocationCar, false goes to the stored
     * blue-zone stay through abrirGoogleMaps.
     */
    private boolean blnLocalizarVehiculo = false;
    /**
     * Last retCode delivered to setOnLocationListener. Of these codes, only 9 and 10 open a
     * dialog.
     */
    private int intRetCodeLocation;

    // OPCIONES DE MENU SIDEMENU
    public static final int OPCION_MENU_INICIO = 1;
    /**
     * Option codes stored in mintFragmentVisible. The drawer compares against them so that it
     * skips reloading the screen already marked. The same numbers become fragment tags through
     * String.valueOf, so the profile screen is tagged "2".
     */
    public static final int OPCION_MENU_MI_PERFIL = 2;
    public static final int OPCION_MENU_NOTIFICACIONES = 3;
    public static final int OPCION_MENU_PROMOCIONES = 4;
    public static final int OPCION_MENU_LOCALIZAR_COCHE = 5;
    public static final int OPCION_MENU_LISTADO_PARKINGS = 6;
    public static final int OPCION_MENU_CONSUMO = 7;
    public static final int OPCION_MENU_SOPORTE = 8;
    public static final int OPCION_MENU_AJUSTES = 9;
    public static final int OPCION_MENU_AYUDA = 10;
    public static final int OPCION_RESUMEN_ESTANCIA = 11;
    public static final int OPCION_RESUMEN_RECARGA = 12;

    /**
     * Codes 13 to 15 follow the same scheme. OPCION_SANCIONES is also the tag of the FragInicio
     * opened from drawer rows 6 and 7, not only of the sanctions screen.
     */
    public static final int OPCION_MENU_ESTACIONES_ELECTRICAS = 13;
    public static final int OPCION_SANCIONES = 14;

    public static final int OPTION_QR_VEHICLE_PARKING = 15;

    /**
     * Mode values handed to the FragInicio constructor. This class passes INICIO, RESUME,
     * RESUME_CON_PROMOCIONES and ESTADO_RECARGA.
     */
    public static final int OPEN_LAYOUT_INICIO = 0;
    public static final int OPEN_LAYOUT_NOTIFICACIONES = 1;
    public static final int OPEN_LAYOUT_RESUME = 2;
    public static final int OPEN_LAYOUT_RESUME_CON_PROMOCIONES = 3;
    public static final int OPEN_LAYOUT_FINALIZAR_ESTANCIA = 4;
    public static final int OPEN_LAYOUT_ESTADO_ESTANCIA = 5;
    public static final int OPEN_LAYOUT_ESTADO_ESTANCIA_POPUP = 6;
    public static final int OPEN_LAYOUT_ESTADO_RECARGA_POPUP = 7;
    public static final int OPEN_LAYOUT_ESTADO_RECARGA = 8;

    /**
     * Request codes for permission and activity results. SHARE_APP goes with the share intent of
     * drawer row 11, while askForNotificationPermission uses its own code 1 instead of these.
     */
    public static final int PERMISSION_READ_STATE = 1000;
    public static final int PERMISSION_CAMERA = 50002;
    public static final int PERMISSION_GPS = 50001;

    public static final int SHARE_APP = 7000;

    private static final String TAG = "BroadcastTest";
    /**
     * Notification id cancelled explicitly during device removal, just before cancelAll clears the
     * rest.
     */
    private int notificationID = 900;
    private NotificationManager mNotifyManager;

    private Activity mactivity;
    private Context mcontext;
    private AppAmersam mAppAmersam;

    private ItemInicioRecarga itemInicioRecarga;

    NavigationAdapter NavAdapter;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<ItemObj> NavItms;
    private TypedArray NavIcons;
    private String[] titulos;

    /**
     * Menu option code of the screen marked as shown. It starts at 0 and is changed only through
     * setFragmentVisible. The drawer pops one back-stack entry before a replace only when it is
     * non-zero, and it skips a row whose code already matches.
     */
    private int mintFragmentVisible = 0;
    private View mActiveView;
    /**
     * The single progress dialog. showProgressDialog only updates its text while it exists, and
     * hideProgressDialog dismisses it and sets it to null so that the next call builds a fresh
     * one.
     */
    private Dialog pDialog;
    private final Dialog permissionsDialog = null;

    /**
     * Scan-mode flags. Each of the two setters turns its own flag on and the other off, so at most
     * one of them is true.
     */
    private boolean escanearEstacionCarga = false;
    private boolean escanearDenuncia = false;

    /**
     * Static, so it is shared across instances. It is false from initiateBroadcasts or onResume
     * until the next onPause.
     */
    private static boolean isPaused = true;

    /**
     * Intent for ServiceEstacionamientoActivo. A non-null value also marks that initiateBroadcasts
     * has already started the service and registered the receivers for this instance.
     */
    private Intent mIntent;
    private Notificacion mNotificacion;

    /**
     * Parking data stored by the entry and exit receivers only when building or showing their
     * fragment throws. mblnEntrada and mblnSalida are set true in those same catch blocks.
     */
    private Date mdatEntrada;
    private Date mdatSalida;
    private String mstrParking;
    private BigDecimal mdecPrecio;
    private boolean mblnEntrada = false;
    private boolean mblnSalida = false;

    // ZONA AZUL
    private boolean mblnZASalida = false;
    /**
     * Blue-zone end-of-stay fields, filled by mGCMZonaAzulFinalizarEstancia only when building the
     * ticket fragment fails. mblnZASalida is set true at the same time.
     */
    private int mintId;
    private String mstrZACalle;
    private Date mdatZAEntrada;
    private Date mdatZASalida;
    private BigDecimal mdecZAPrecioEstancia;
    private BigDecimal mdecZAPrecioEuros;
    private BigDecimal mdecZAPrecioPuntos;
    private String mstrZAMatricula;
    private String mstrZACiudad;
    /**
     * Created in onCreate after the drawer is built. onResume starts background updates on it and
     * onPause removes them. The locate methods treat a reading of 0 as no fix yet.
     */
    private Geolocalizacion mgeolocalizacion;

    /**
     * Last blue-zone stay read from the DAO. Every stay query in this class overwrites it, so it
     * reflects whichever query ran last, including a null result.
     */
    private ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento;

    /**
     * Root fragment added directly to frag_container, outside the back stack. The root-swap
     * methods remove it before adding the next one, so it must always point at the fragment really
     * in the container.
     */
    private Fragment mFragment = null;

    private String mstrCarDescription;
    private String mstrCarBrand;
    private String mstrCarModel;
    private String minutos;

    /**
     * User position kept in step with the geolocation object. localizarVehiculo,
     * launchCurrentLocationCar and calcularLatLong accept a fix only when both values are
     * non-zero.
     */
    private double miLatitud = 0;
    private double miLongitud = 0;

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public View getActiveView() {
        return mActiveView;
    }

    public void setActiveView(View view) {
        this.mActiveView = view;
    }

    public EnumTipoAccion tipoAccion;
    /**
     * API client built in onCreate from the server address held by the app object. It needs
     * mAppAmersam and mcontext, which are set earlier in initiateBroadcasts.
     */
    public AparcarApi aparcarApi;

    /**
     * Callback of moveUser. It always hides the progress dialog. Only on result 0, and while
     * migration is not marked done, it starts a CnnGetVehiculos call whose listener refreshes the
     * local vehicle table.
     */
    CnnMoveUser.OnMoveUserListener setOnMoveUserListener = new CnnMoveUser.OnMoveUserListener() {
        public void OnMoveUser(int res) {
            hideProgressDialog();
            if (res == 0) {
                if(!mAppAmersam.isMigrationUserDone()) {
                    CnnGetVehiculos conn = new CnnGetVehiculos(getApplicationContext(), setOnGetVehiculosListener);
                    conn.getVehiculos(mAppAmersam.getLoginTokenUsuario());
                }
            }
        }
    };

    /**
     * Runs after the device-removal call and never checks retCode. It wipes preferences and the
     * promotions folder, empties the back stack, reapplies the profile language, rebuilds the
     * drawer, cancels notifications, resets the notification flag and ends on the login fragment.
     */
    CnnDelDispositivo.OnDelDispositivoListener setOnDelDispositivoListener = new CnnDelDispositivo.OnDelDispositivoListener() {
        public void OnDelDispositivo(int retCode) {
            mAppAmersam.clearAllPreferences();
            mAppAmersam.deleteFolder(new File(mAppAmersam.getComercioPromocionesFolder()));
            clearStack();
            mAppAmersam.setLanguage(mactivity, mAppAmersam.getPerfilIdioma());
            inicializarNavigationDrawer();

            mNotifyManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyManager.cancel(notificationID);
            mNotifyManager.cancelAll();

            mAppAmersam.setIsNotification(false);
            hideProgressDialog();

            showLoginFragment();
        }
    };

    /**
     * On result 0 it replaces the stored vehicles with the server list and shows the welcome
     * dialog while migration is not marked done; showWelcomeDialog sets that mark, so the dialog
     * is not shown again. Any other code, or any exception, only hides the progress dialog and
     * shows an error toast.
     */
    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
        @Override
        public void OnGetVehiculos(int res, ArrayList<ItemVehiculo> arrayListVehiculos) {
            try {
                if (res == 0) {
                    DAO dao = new DAO(mAppAmersam);
                    dao.openDB();
                    // The old rows are deleted before the new list is stored, so vehicles that the
                    // server no longer returns disappear from the table.
                    dao.Vehiculos().deleteVehiculos();
                    dao.Vehiculos().setVehiculos(arrayListVehiculos);
                    dao.closeDB();
                    hideProgressDialog();

                     if(!mAppAmersam.isMigrationUserDone()) {
                        showWelcomeDialog();
                    }

                } else {
                    hideProgressDialog();
                    Toast.makeText(mactivity, "refresh vehicles ERROR retCode " + res, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                Toast.makeText(mactivity, "refresh vehicles ERROR catch", Toast.LENGTH_LONG).show();
            }
        }
    };

    // BroadcastReceiver para MainActivity
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Receiver registered globally for the display-event action. Any such broadcast resets the
        // root to the home layout without animation, and loadFragment also clears the back stack.
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("ActMainFrag", " R E F R E S H   V I E W");

            try {
                loadFragment(new FragInicio(OPEN_LAYOUT_INICIO), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // BroadcastReceiver
    private BroadcastReceiver mGCMParkingEntrada = new BroadcastReceiver() {
        // Parking entry push: it swaps the root for the home fragment in resume-with-promotions
        // mode. If that throws, it only sets mblnEntrada.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadFragment(new FragInicio(OPEN_LAYOUT_RESUME_CON_PROMOCIONES), true);
            } catch (Exception e) {
                mblnEntrada = true;
            }
        }
    };

    // BroadcastReceiver
    private BroadcastReceiver mGCMParkingSalida = new BroadcastReceiver() {
        // Parking exit push: it builds FragEnd from the extras ic_parking, entrada, salida and
        // precio. The dates are converted through the app object's stringToDate.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // precio goes straight into BigDecimal without swapping commas, so "2.50" becomes
                // 2.50, while "2,50" or a missing extra throws and sends control to the catch.
                FragEnd fragmento = new FragEnd(intent.getStringExtra("ic_parking"),
                        mAppAmersam.stringToDate(intent.getStringExtra("entrada")),
                        mAppAmersam.stringToDate(intent.getStringExtra("salida")),
                        new BigDecimal(intent.getStringExtra("precio")));
                loadFragment(fragmento, true);

            } catch (Exception e) {
                // Fallback path: the text and date extras are stored first, and the price is
                // parsed in its own try, so a bad price leaves mdecPrecio unchanged while the
                // other fields are still saved.
                mblnSalida = true;
                mstrParking = intent.getStringExtra("ic_parking");
                mdatEntrada = mAppAmersam.stringToDate(intent.getStringExtra("entrada"));
                mdatSalida = mAppAmersam.stringToDate(intent.getStringExtra("salida"));
                try {
                    mdecPrecio = new BigDecimal(intent.getStringExtra("precio"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    // BroadcastReceiver
    private BroadcastReceiver mGCMZonaAzulFinalizarEstancia = new BroadcastReceiver() {
        // Blue-zone end of stay: it builds the ticket fragment from the extras. Amounts have
        // commas turned into dots first, so "1,25" becomes BigDecimal 1.25. A missing amount extra
        // makes replace throw, and control goes to the catch.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                FragZonaAzulEnd fragment = FragZonaAzulEnd.newInstance(mAppAmersam.parseInt(intent.getStringExtra("id")),
                        intent.getStringExtra("calle"),
                        mAppAmersam.stringToDate(intent.getStringExtra("entrada")),
                        mAppAmersam.stringToDate(intent.getStringExtra("salida")),
                        new BigDecimal(intent.getStringExtra("total").replace(',', '.')),
                        new BigDecimal(intent.getStringExtra("total_euros").replace(',', '.')),
                        new BigDecimal(intent.getStringExtra("total_puntos").replace(',', '.')),
                        new BigDecimal(0),
                        intent.getStringExtra("matricula"),
                        intent.getStringExtra("ciudad"),
                        intent.getBooleanExtra("electrico", false),
                        "0",
                        "0",
                        intent.getStringExtra("vehicle"),
                        intent.getStringExtra("brand"),
                        intent.getStringExtra("model"),
                        intent.getStringExtra("minutos"),
                        intent.getParcelableExtra("stay_zone"));


                // loadTiquetFragment adds tickets under the tag TICKET. Checking for that tag
                // means a repeated broadcast does not stack a second ticket over an open one.
                if (getFragmentManager().findFragmentByTag("TICKET") == null) {
                    Log.d("DEVLOG"," ***************************************** NEW TICKET ");
                    loadTiquetFragment(fragment, true);
                }

            } catch (Exception e) {
                // Fallback path: the extras are copied into the ZA fields. The three amounts are
                // parsed in a nested try in order, so parsing stops at the first bad amount, and
                // the vehicle, brand, model and minutes fields are still stored after it.
                mblnZASalida = true;
                mintId = mAppAmersam.parseInt(intent.getStringExtra("id"));
                mstrZACalle = intent.getStringExtra("calle");
                mdatZAEntrada = mAppAmersam.stringToDate(intent.getStringExtra("entrada"));
                mdatZASalida = mAppAmersam.stringToDate(intent.getStringExtra("salida"));
                mstrZAMatricula = intent.getStringExtra("matricula");
                mstrZACiudad = intent.getStringExtra("ciudad");
                try {
                    mdecZAPrecioEstancia = new BigDecimal(intent.getStringExtra("total").replace(',', '.'));
                    mdecZAPrecioEuros = new BigDecimal(intent.getStringExtra("total_euros").replace(',', '.'));
                    mdecZAPrecioPuntos = new BigDecimal(intent.getStringExtra("total_puntos").replace(',', '.'));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mstrCarDescription = intent.getStringExtra("vehicle");
                mstrCarBrand = intent.getStringExtra("brand");
                mstrCarModel = intent.getStringExtra("model");
                minutos = intent.getStringExtra("minutos");
            }
        }
    };

    // BroadcastReceiver
    private BroadcastReceiver mGCMZonaAzulActualizarEstancia = new BroadcastReceiver() {
        // Stay update push: it rereads the stay from the DAO. Only when a stay exists does it
        // reset the notification flag, restart the stay notification, pop one entry if a menu
        // screen is marked, and reload home in resume mode.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DAO dao = new DAO(mcontext);
                dao.openDB();
                itemZonaAzulEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();
                dao.closeDB();

                if (itemZonaAzulEstacionamiento != null) {
                    mAppAmersam.setIsNotification(false);
                    getNotificacion().startNotification(mcontext, mAppAmersam, itemZonaAzulEstacionamiento, getActMainFrag());

                    if (mintFragmentVisible != 0) {
                        getFragmentManager().popBackStack();
                    }

                    loadFragment(new FragInicio(OPEN_LAYOUT_RESUME), true);
                }
            } catch (Exception e) {
                Log.d("DEVLOG", " ----- (7) ----- 1 ERROR mGCMZonaAzulActualizarEstancia");
                e.printStackTrace();
            }
        }
    };

    /**
     * Listener given to geolocation in onResume. retCode 0 does nothing, 9 shows the blocked-user
     * dialog, and 10 hides progress and shows the pending-payment dialog. Other non-zero codes are
     * only stored in intRetCodeLocation.
     */
    Geolocalizacion.OnLocationListener setOnLocationListener = new Geolocalizacion.OnLocationListener() {
        @Override
        public void OnLocationListener(int retCode) {
            try {
                Log.d("geolocalizacion", " ..... respuesta obtenida de geolocalizacion");
                intRetCodeLocation = retCode;

                if (retCode != 0) {
                    if (retCode == 9) {
                        // Usuario bloqueado
                        final Dialog dialog = new Dialog(mcontext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View inflate = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_high_warning, null, false);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(inflate);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
                        alert_title.setText(R.string.error);

                        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
                        alert_text.setText(R.string.errorUsuarioBloqueado);

                        Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // CANCEL
                        ImageView dialogcancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        dialogcancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    } else if (retCode == 10) {
                        // Pago pendiente
                        hideProgressDialog();

                        final Dialog dialog = new Dialog(mcontext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_high_warning, null, false);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setTitle(R.string.error);
                        dialog.show();
                        dialog.setContentView(inflate);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
                        alert_title.setText(R.string.error);

                        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
                        alert_text.setText(R.string.errorPagoPendiente);

                        Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideProgressDialog();
                                dialog.dismiss();
                            }
                        });

                        // CANCEL
                        ImageView dialogcancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
                        dialogcancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideProgressDialog();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores each new position. While a locate request is pending, it opens maps at once through
     * abrirGoogleMaps, whatever blnLocalizarVehiculo says. That method clears the pending flag, so
     * later updates do not reopen maps.
     */
    LocationSource.OnLocationChangedListener setOnLocationChangedListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            miLatitud = location.getLatitude();
            miLongitud = location.getLongitude();

            if (blnLocalizarCoche) {
                abrirGoogleMaps();
            }
        }
    };

    /**
     * Looks for ServiceEstacionamientoActivo among the running services by class name.
     * Integer.MAX_VALUE removes any cap on the list size.
     */
    private boolean estacionamientoServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {latitude, longitude} of the stored blue-zone stay. When there is no stay,
     * getLatitud on null throws and the catch leaves {0, 0}. The return sits in finally, so it
     * runs on every path.
     */
    public double[] getEstacionamientoLatLong() {
        DAO dao;
        double miLatitudEstancia = 0;
        double miLongitudEstancia = 0;

        try {
            dao = new DAO(this);
            dao.openDB();

            itemZonaAzulEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();
            miLatitudEstancia = itemZonaAzulEstacionamiento.getLatitud();
            miLongitudEstancia = itemZonaAzulEstacionamiento.getLongitud();

            dao.closeDB();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            return new double[]{miLatitudEstancia, miLongitudEstancia};

        }
    }

    public int getFragmentVisible() {
        return mintFragmentVisible;
    }

    /**
     * True only for a stored stay that has an entry time, a positive id and a street description,
     * so a row with id 0 counts as no stay. A valid stay whose service is not running restarts
     * ServiceEstacionamientoActivo, so this check has a side effect. Any exception yields false.
     */
    public boolean estadoEstanciaZonaAzul() {
        DAO dao;
        boolean blnEstancia = false;
        try {
            dao = new DAO(this);
            dao.openDB();

            itemZonaAzulEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();

            if (itemZonaAzulEstacionamiento != null) {
                blnEstancia = true;
            }

            dao.closeDB();

            if (itemZonaAzulEstacionamiento != null) {

                blnEstancia = true;

                if (itemZonaAzulEstacionamiento.getFechaHoraEntrada() == null ||
                        itemZonaAzulEstacionamiento.getId() <= 0 ||
                        itemZonaAzulEstacionamiento.getCalleDescripcion() == null) {

                    // Estancia no valida

                    blnEstancia = false;

                }
            }

            // Si hay estancia y no esta corriendo el servicio, se relanza.
            if (blnEstancia && !estacionamientoServiceRunning()) {
                startService(new Intent(this, ServiceEstacionamientoActivo.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
            blnEstancia = false;
        }

        return blnEstancia;
    }

    /**
     * True only when a stored stay exists and is flagged electric. No stay or an exception yields
     * false.
     */
    public boolean estanciaEsElectrica() {

        boolean blnEstancia = false;
        DAO dao;

        try {
            dao = new DAO(this);
            dao.openDB();

            itemZonaAzulEstacionamiento = dao.ZonaAzulEstacionamiento().getEstacionamiento();

            if (itemZonaAzulEstacionamiento != null) {

                boolean electricEstacionamiento = itemZonaAzulEstacionamiento.isMblnElectrico();

                if (itemZonaAzulEstacionamiento != null && electricEstacionamiento) {
                    blnEstancia = true;
                }
            }

            dao.closeDB();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return blnEstancia;
    }

    /**
     * True when the DAO returns at least one electric vehicle. An empty list or any exception
     * yields false.
     */
    public boolean vehiculoElectrico() {

        boolean blnCoche = false;
        DAO dao;

        try {
            dao = new DAO(this);
            dao.openDB();

            // Cojo el array sin los normales
            ArrayList<ItemVehiculo> arrayList = dao.Vehiculos().getVehiculoElectrico();

            if(arrayList.size() > 0) {
                blnCoche = true;
            }

            dao.closeDB();

        } catch (Exception e) {
            e.printStackTrace();
            blnCoche = false;
        }

        return blnCoche;
    }

    /**
     * Rebuilds the drawer on every call: header, items, adapter, toggle and click handler.
     * onCreate, device removal and openNavigationDrawer all call it. Items pair nav_options titles
     * with navigation_iconos by index, and a title without an icon gets resource id -1.
     */
    public void inicializarNavigationDrawer() {

        final View mCloseMenuView = (View) getLayoutInflater().inflate(R.layout.drawer_header, null);
        // ListView keeps headers across calls, so the header is attached only the first time.
        // Later calls inflate a new header view but do not attach it.
        if (mDrawerList.getHeaderViewsCount() == 0) {
            mDrawerList.addHeaderView(mCloseMenuView);
        }

        ImageView mCloseMenu = (ImageView) mCloseMenuView.findViewById(R.id.ivCloseMenu);
        mCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        NavIcons = getResources().obtainTypedArray(R.array.navigation_iconos);
        titulos = getResources().getStringArray(R.array.nav_options);
        NavItms = new ArrayList<ItemObj>();
        for (int i = 0; i < titulos.length; i++) {
            NavItms.add(new ItemObj(titulos[i], NavIcons.getResourceId(i, -1)));
        }

        NavAdapter = new NavigationAdapter(this, NavItms);
        mDrawerList.setAdapter(NavAdapter);
        mDrawerList.setBackgroundResource(R.drawable.bk_menu);

        // Each time the drawer opens, the header is refreshed with the name, email and environment
        // label.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setNombreUsuarioNavigationDrawer();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The switch uses the row id. A click on the header view arrives as -1 from ListView's
        // header wrapper and is handled like row 0. The other ids come from
        // NavigationAdapter.getItemId.
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean keepOpen = false;
                // Rows open, in order: 0 FragInicio, 1 FragMenuMiPerfil, 2 FragMenuNotificaciones,
                // 3 FragMenuConsumos, 4 FragMenuParkings, 5 FragMenuEstaciones, 6 the QR-stay
                // check, 7 sanctions, 8 FragMenuSoporte, 9 FragMenuAjustes, 10 FragMenuAyuda, 11
                // share, 12 VehiclesEnabledParkingFragment, 13 locate car.
                switch ((int) id) {
                    case -1:
                    case 0:
                        // Home reloads only when another screen is marked; otherwise it just
                        // closes the drawer. In both cases the novelty-load preference is reset to
                        // false.
                        if (mintFragmentVisible != OPCION_MENU_INICIO) {
                            loadFragment(new FragInicio(OPEN_LAYOUT_INICIO), true);
                        } else {
                            mDrawerLayout.closeDrawer(mDrawerList);
                        }

                        StorageUtil.getInstance().putPreferenceBoolean(getApplicationContext(), "key_execute_load_novelty", false);
                        break;
                    case 1:
                        if (mintFragmentVisible != OPCION_MENU_MI_PERFIL) {
                            // Popping the marked menu screen first makes the new screen replace it
                            // instead of stacking on top. When the mark is 0, the stack is left as
                            // it is.
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuMiPerfil(), String.valueOf(OPCION_MENU_MI_PERFIL));
                        }
                        break;
                    case 2:
                        if (mintFragmentVisible != OPCION_MENU_NOTIFICACIONES) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuNotificaciones(), String.valueOf(OPCION_MENU_NOTIFICACIONES));
                        }
                        break;
                    case 3:
                        if (mintFragmentVisible != OPCION_MENU_CONSUMO) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuConsumos(), String.valueOf(OPCION_MENU_CONSUMO));
                        }
                        break;
                    case 4:
                        // Rows 4 and 5 replace without popping, so they go on top of any menu
                        // screen already in the stack.
                        if (mintFragmentVisible != OPCION_MENU_LISTADO_PARKINGS) {
                            showNormalReplaceFragment(new FragMenuParkings(), String.valueOf(OPCION_MENU_LISTADO_PARKINGS));
                        }
                        break;
                    case 5:
                        if (mintFragmentVisible != OPCION_MENU_ESTACIONES_ELECTRICAS) {
                        showNormalReplaceFragment(new FragMenuEstaciones(), String.valueOf(OPCION_MENU_ESTACIONES_ELECTRICAS));
                        }

                        break;

                    case 6:

                        // hayParkingPromo ends true when no QR parking stay is stored or the query
                        // throws. In that case nothing loads and the drawer stays open. With a
                        // stored stay, the row marks active cars on the app object and opens
                        // FragInicio tagged with the sanctions code.
                        boolean hayParkingPromo = false;
                        try {

                            DAO dao = new DAO(mAppAmersam);
                            dao.openDB();
                            ItemQrStayParking result = dao.getDaoQrStayParking().queryDataInTableQrStayParking();
                            dao.closeDB();

                            if(result != null) {
                                hayParkingPromo = false;
                            } else {
                                hayParkingPromo = true;
                            }


                        } catch (Exception e) {
                            hayParkingPromo = true;
                        }

                        if (hayParkingPromo) {
                            // Sin estancia QR: el menu queda abierto
                            keepOpen = true;
                        } else {
                            if (mintFragmentVisible != OPCION_SANCIONES) {
                                if (mintFragmentVisible != 0) {
                                    getFragmentManager().popBackStack();
                                }

                                try {
                                    mAppAmersam.setActiveCars(true);
                                    showNormalReplaceFragment(new FragInicio(), String.valueOf(OPCION_SANCIONES));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    case 7:
                        // With an active card this opens the sanctions start screen. Without one
                        // it sets the card-sanctions flag and opens FragInicio under the same tag.
                        // Errors are only logged.
                        if (mintFragmentVisible != OPCION_SANCIONES) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }

                            try {
                                if (mAppAmersam.getTarjetaActiva()) {
                                    showNormalReplaceFragment(new FragZonaAzulSancionInicio(), String.valueOf(OPCION_SANCIONES));
                                } else {
                                    mAppAmersam.setTarjetaSancions(true);
                                    showNormalReplaceFragment(new FragInicio(), String.valueOf(OPCION_SANCIONES));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 8:
                        if (mintFragmentVisible != OPCION_MENU_SOPORTE) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuSoporte(), String.valueOf(OPCION_MENU_SOPORTE));
                        }
                        break;
                    case 9:
                        if (mintFragmentVisible != OPCION_MENU_AJUSTES) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }

                            showNormalReplaceFragment(new FragMenuAjustes(), String.valueOf(OPCION_MENU_AJUSTES));
                        }
                        break;
                    case 10:
                        if (mintFragmentVisible != OPCION_MENU_AYUDA) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }
                            showNormalReplaceFragment(new FragMenuAyuda(), String.valueOf(OPCION_MENU_AYUDA));
                        }
                        break;
                    case 11:
                        // Compartir
                        Intent intent = new Intent();
                        // Shares the share_app text followed by the store page address, with the
                        // profile language as its language parameter. It is started for result
                        // with SHARE_APP, and onActivityResult ignores the result.
                        intent.setAction(Intent.ACTION_SEND);

                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app) + " https://play.google.com/store/apps/details?id=com.ixbenor&hl=" + mAppAmersam.getPerfilIdioma());
                        intent.setType("text/plain");

                        ActMainFrag.this.startActivityForResult(intent, SHARE_APP);

                        break;
                    case 12:

                        // Same pop-then-replace pattern, using OPTION_QR_VEHICLE_PARKING as both
                        // the mark and the tag.
                        if (mintFragmentVisible != OPTION_QR_VEHICLE_PARKING) {
                            if (mintFragmentVisible != 0) {
                                getFragmentManager().popBackStack();
                            }

                            showNormalReplaceFragment(new VehiclesEnabledParkingFragment() , String.valueOf(OPTION_QR_VEHICLE_PARKING));
                        }

                        break;
                    case 13:
                        // Localizar coche
                        if (mintFragmentVisible != OPCION_MENU_LOCALIZAR_COCHE) {
                            // Locating runs unless the locate code is marked. localizarVehiculo
                            // either warns that there is no stay or starts the maps flow.
                            localizarVehiculo();
                        }
                        break;

                    default:
                        break;
                }

                // Only the case-6 path without a stored QR stay leaves the drawer open. Every
                // other row closes it here, including home, which may already have closed it.
                if (!keepOpen) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }
        });

        // SET DRAWER FONTS (typedface)
        mAppAmersam.applyFont(this, mCloseMenuView, mAppAmersam.getFontFile());
    }

    /**
     * Without a valid blue-zone stay it shows a no-stay warning. With one, it marks a pending
     * request aimed at the stay, then opens maps at once if a fix exists or shows progress and
     * starts polling. Because estadoEstanciaZonaAzul runs first, this call may also restart the
     * stay service.
     */
    public void localizarVehiculo() {
        if (!estadoEstanciaZonaAzul()) {
            final Dialog dialogGPS = new Dialog(mcontext);
            dialogGPS.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View inflate = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_gps, null, false);
            dialogGPS.setCanceledOnTouchOutside(true);
            dialogGPS.setTitle(R.string.aviso);
            dialogGPS.show();
            dialogGPS.setContentView(inflate);
            dialogGPS.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogGPS.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView alert_title = (TextView) dialogGPS.findViewById(R.id.alert_title);
            alert_title.setText(R.string.aviso);

            TextView alert_text = (TextView) dialogGPS.findViewById(R.id.alert_text);
            alert_text.setText(R.string.errorEstanciaInexistente);

            Button dialogButtonOK = (Button) dialogGPS.findViewById(R.id.dialogButtonOK);
            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogGPS.dismiss();
                }
            });

            // CANCEL
            ImageView dialogcancelar = (ImageView) dialogGPS.findViewById(R.id.dialogButtonNO);
            dialogcancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogGPS.dismiss();
                }
            });
        } else {
            // blnLocalizarVehiculo is set false so that the polling loop opens the stay position,
            // not the VehicleManager one.
            blnLocalizarCoche = true;
            blnLocalizarVehiculo = false;
            Log.d("location", "         -------> donde esta mi coche?");
            miLatitud = mgeolocalizacion.getLatitud();
            miLongitud = mgeolocalizacion.getLongitud();

            // A fix counts only when both coordinates are non-zero. Otherwise the progress dialog
            // stays up until calcularLatLong sees one.
            if (miLatitud != 0 && miLongitud != 0)
                abrirGoogleMaps();
            else {
                Log.d("location", "         -------> lat long == 0 0");
                showProgressDialog(getResources().getString(R.string.obteniendoGeoposicion));
                calcularLatLong();
            }
        }
    }

    /**
     * Same flow as localizarVehiculo, but the destination is the car position held by
     * VehicleManager and no stay check is made. When there is no fix, the polling in
     * calcularLatLong also ends in openGoogleMapsWithLocationCar.
     */
    public void launchCurrentLocationCar() {

        // blnLocalizarCoche also arms setOnLocationChangedListener, which opens abrirGoogleMaps,
        // the stay destination, if an update arrives before the poll succeeds.
        blnLocalizarCoche = true;
        blnLocalizarVehiculo = true;
        miLatitud = mgeolocalizacion.getLatitud();
        miLongitud = mgeolocalizacion.getLongitud();

        if (miLatitud != 0 && miLongitud != 0) {

            openGoogleMapsWithLocationCar();

        } else {

            showProgressDialog(getResources().getString(R.string.obteniendoGeoposicion));
            calcularLatLong();
        }
    }

    /**
     * Polls every 300 ms: it reads the fix, and on a non-zero pair it hides progress and opens the
     * chosen maps target; otherwise it posts itself again. For example, if a fix arrives 1 s after
     * the call, the fourth run, at about 1200 ms, opens maps. onPause stops the loop, and onResume
     * restarts it while a request is pending.
     */
    public void calcularLatLong() {

        // Clearing the previous handler first leaves at most one pending poll, even when
        // calcularLatLong is called again before the last run fires.
        if (handlerLocalizarCoche != null)
            handlerLocalizarCoche.removeCallbacksAndMessages(null);
        handlerLocalizarCoche = new Handler();

        handlerLocalizarCoche.postDelayed(new Runnable() {
            @Override
            public void run() {
                miLatitud = mgeolocalizacion.getLatitud();
                miLongitud = mgeolocalizacion.getLongitud();

                if (miLatitud != 0 && miLongitud != 0) {
                    hideProgressDialog();
                    if (blnLocalizarVehiculo) {
                        openGoogleMapsWithLocationCar();
                    } else {
                        abrirGoogleMaps();
                    }

                } else {
                    calcularLatLong();
                }
            }
        }, 300);
    }

    public double getMiLatitud() {

        return miLatitud;
    }

    public double getMiLongitud() {

        return miLongitud;
    }

    public void setMiLongitud(double longitude) {

        miLongitud = longitude;
    }

    public void setMiLatitud(double latitud) {

        miLatitud = latitud;
    }

    public boolean isBlnLocalizarCoche() {
        return blnLocalizarCoche;
    }

    public void setBlnLocalizarCoche(boolean blnLocalizarCoche) {
        this.blnLocalizarCoche = blnLocalizarCoche;
    }

    /**
     * Opens a directions intent from the user's position to the stored stay. It starts only when
     * each point has at least one non-zero coordinate, so a missing stay, read as {0, 0}, opens
     * nothing. The pending flag is cleared in either case, so a skipped attempt is not retried by
     * location updates.
     */
    public void abrirGoogleMaps() {

        Log.d("location", "         -------> abrir google maps ");

        double[] posicionEstacionamiento = getEstacionamientoLatLong();

        Log.d("location", "         -------> mi latitud: " + miLatitud);
        Log.d("location", "         -------> mi longitd: " + miLongitud);
        Log.d("location", "         -------> car latitd: " + posicionEstacionamiento[0]);
        Log.d("location", "         -------> car longtd: " + posicionEstacionamiento[1]);

        if ((posicionEstacionamiento[0] != 0 || posicionEstacionamiento[1] != 0) &&
                (miLatitud != 0 || miLongitud != 0)) {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + miLatitud + "," + miLongitud +
                            "&daddr=" + posicionEstacionamiento[0] + "," + posicionEstacionamiento[1])));
        }

        blnLocalizarCoche = false;
    }


    /**
     * Same as abrirGoogleMaps, with the destination read from VehicleManager instead of the DAO.
     * Its coordinates are read again when the URI is built, and the pending flag is cleared even
     * when no intent starts.
     */
    public void openGoogleMapsWithLocationCar() {

        if ((VehicleManager.getInstance().getLatitude(mcontext) != 0 || VehicleManager.getInstance().getLongitude(mcontext) != 0) &&
                (miLatitud != 0 || miLongitud != 0)) {

            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + miLatitud + "," + miLongitud +
                            "&daddr=" + VehicleManager.getInstance().getLatitude(mcontext) + "," + VehicleManager.getInstance().getLongitude(mcontext))));
        }

        blnLocalizarCoche = false;
    }

    /**
     * Order matters here: initiateBroadcasts must run before the language, API client and drawer
     * setup, because it assigns mAppAmersam, mcontext and mactivity. The geolocation object is
     * created only afterwards, so nothing earlier may use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Firebase is initialised before any later step that may use it.
        FirebaseApp.initializeApp(this);

        initiateBroadcasts();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mAppAmersam.setLanguage(this, mAppAmersam.getPerfilIdioma());

        aparcarApi = AparcarApiClient.getClient(mcontext, mAppAmersam.getServerIp()).create(AparcarApi.class);

        inicializarNavigationDrawer();

        mgeolocalizacion = new Geolocalizacion(this);

        // Notificaciones
        mNotificacion = new Notificacion();

        Log.d("ONCREATE", "onCreate: " + getIntent().getAction());

        // Start TUTORIAL fragment
        showTutorialFragment(0);

        // MOVER USUARIO

        if(mAppAmersam.getLoginTokenUsuario() != null && !mAppAmersam.getLoginTokenUsuario().trim().equals("")) {
            // The move runs only for a login token that is non-null and not blank after trimming,
            // and only while the user is not marked as moved.
            if(!mAppAmersam.isUserMoved()) {

               moveUser();
            }
        }

    }

    /**
     * Shows the migration progress dialog and sends the profile email. setOnMoveUserListener hides
     * the dialog when the call answers.
     */
    public void moveUser() {
        showProgressDialog(getString(R.string.migration_process));
        CnnMoveUser conn = new CnnMoveUser(this, setOnMoveUserListener);
        conn.moveUser(mAppAmersam.getPerfilEmail());
    }

    /**
     * Casts the current root to FragTutorial, so it works only while the tutorial is the root.
     * With any other root the cast throws.
     */
    public void nextSlide() {
        ((FragTutorial) getFragment()).nextSlide();
    }


    /**
     * Besides registering the receivers, it assigns mcontext, mactivity and mAppAmersam, which
     * every later step of onCreate uses, and hands the activity to the app object. The mIntent
     * check makes the service start and the registrations happen once per instance. A failing
     * startService is logged, and registration still goes ahead.
     */
    private void initiateBroadcasts() {
        mcontext = this;
        mactivity = this;
        mAppAmersam = (AppAmersam) getApplication();
        mAppAmersam.setmActivity(this);
        isPaused = false;

        if (mIntent == null) {
            mIntent = new Intent(this, ServiceEstacionamientoActivo.class);

            try {
                startService(mIntent);

            } catch (Exception e) {

                e.printStackTrace();
            }

            // This one is a global registerReceiver for the display-event action. The others use
            // LocalBroadcastManager, so only senders within the app's process reach them.
            registerReceiver(broadcastReceiver, new IntentFilter("com.websmithing.broadcasttest.displayevent"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mGCMParkingEntrada,
                    new IntentFilter("GCMParkingEntrada"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mGCMParkingSalida,
                    new IntentFilter("GCMParkingSalida"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mGCMZonaAzulFinalizarEstancia,
                    new IntentFilter("GCMZonaAzulFinalizarEstancia"));

            // The two zona azul receivers are registered here and onDestroy unregisters them
            // together with the parking entry and exit ones.
            LocalBroadcastManager.getInstance(this).registerReceiver(mGCMZonaAzulActualizarEstancia,
                    new IntentFilter("GCMZonaAzulActualizarEstancia"));
        }
    }

    public AppAmersam getAppAmersam() {

        return mAppAmersam;
    }

    public Notificacion getNotificacion() {
        return mNotificacion;
    }

    /**
     * Detaches the activity from the app object and stops location updates. onResume reattaches
     * the activity and restarts the updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        mAppAmersam.setmActivity(null);

        mgeolocalizacion.removeUpdateLocation();
        // onResume restarts this loop only when a request is still pending and a handler exists.
        if (handlerLocalizarCoche != null)
            handlerLocalizarCoche.removeCallbacksAndMessages(null);
    }

    /**
     * Registers setOnLocationListener with geolocation again on every resume. Resuming the poll
     * needs both a pending request and an existing handler, that is, calcularLatLong must have run
     * at least once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("location", " ON RESUME ");
        isPaused = false;
        mAppAmersam.setmActivity(this);
        mgeolocalizacion.backgroundUpdateLocation(setOnLocationListener);
        if (blnLocalizarCoche && handlerLocalizarCoche != null)
            calcularLatLong();
    }

    /**
     * Every result is ignored, including the one from the share intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        return;
    }

    /**
     * Setting one scan mode always clears the other, so the two flags are never both true.
     */
    public void setEscanearEstacionCarga() {

        escanearDenuncia = false;
        escanearEstacionCarga = true;
    }

    public void setEscanearDenuncia() {

        escanearEstacionCarga = false;
        escanearDenuncia = true;
    }

    /**
     * Clears the active-stay plate on the app object, unregisters all five receivers from
     * initiateBroadcasts (four local, one global) and resets the novelty-load preference to false.
     */
    @Override
    protected void onDestroy() {

        mAppAmersam.setMatriculaEstacionamientoActivo(null);

        Log.d("location destroy", "ondestroy ActMainFrag");
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMParkingEntrada);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMParkingSalida);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMZonaAzulFinalizarEstancia);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMZonaAzulActualizarEstancia);

        unregisterReceiver(broadcastReceiver);

        Log.i("EXECUTE_LOAD_NOVELTY", " loadDataInfoNovelty(): Set FALSE for YES return to loadDataInfoNovelty()");
        // Ponemos el control de carga de novedades a FALSE
        StorageUtil.getInstance().putPreferenceBoolean(this, "key_execute_load_novelty", false);

    }


    /**
     * Back is consumed without calling super, so the back key neither pops fragments nor finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {

        return;
    }

    /**
     * setIntent makes later getIntent calls return the newest intent instead of the one that
     * created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Rebuilds the drawer before opening it, so the adapter and listeners are recreated on every
     * open.
     */
    public void openNavigationDrawer() {

        inicializarNavigationDrawer();
        mDrawerLayout.openDrawer(mDrawerList);
    }

    /**
     * A view without imgMenu locks the drawer closed, which also blocks swipe opening. A view with
     * imgMenu unlocks the drawer and makes that image open it.
     */
    public void lockUnlockNavigationDrawer(final View view) {

        View ivMenu = view.findViewById(R.id.imgMenu);
        if (ivMenu == null) {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNavigationDrawer();
                }
            });
        }
    }

    /**
     * Toggles the no-card icon in the active view from the app's active-card flag. Any error, such
     * as no active view or a missing icon, is logged and ignored.
     */
    public void showNotificacionNoCreditCard() {

        try {
            View view = getActiveView().findViewById(R.id.imgNotificacionNoCreditCard);
            if (mAppAmersam.getTarjetaActiva()) {
                view.setVisibility(View.GONE);
            } else {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the stay icons in a header view. An electric stay takes priority over a plain blue-zone
     * stay. The stay checks run only when imgNotificacionEstancia exists, and they may restart the
     * stay service. blnClick decides whether the blue-zone icon gets a click handler that opens
     * the resume layout.
     */
    public void hideShowNotificacionEstanciaIcon(View view, final boolean blnClick) {

        try {
            View imgNotificacionMatriculaEstacionamientoActivo = view.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);
            View imgNotificacionEstancia = view.findViewById(R.id.imgNotificacionEstancia);

            View imgNotificacionElectricStay = view.findViewById(R.id.imgNotificacionElectricStay);

            if (imgNotificacionEstancia != null) {
                final boolean blnEstanciaZonaAzul = estadoEstanciaZonaAzul();

                boolean stayElectrica = estanciaEsElectrica();
                if (stayElectrica) {

                    imgNotificacionElectricStay.setVisibility(View.VISIBLE);
                    imgNotificacionEstancia.setVisibility(View.GONE);

                    imgNotificacionElectricStay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFragment(new FragInicio(OPEN_LAYOUT_ESTADO_RECARGA), true);
                        }
                    });

                } else if (blnEstanciaZonaAzul) {

                    imgNotificacionElectricStay.setVisibility(View.GONE);
                    imgNotificacionEstancia.setVisibility(View.VISIBLE);

                    // An INVISIBLE plate icon is switched to GONE so that it stops taking up space
                    // beside the visible stay icon.
                    if (imgNotificacionMatriculaEstacionamientoActivo.getVisibility() == View.INVISIBLE) {
                        imgNotificacionMatriculaEstacionamientoActivo.setVisibility(View.GONE);
                    }

                    if (blnClick) {
                        if (blnEstanciaZonaAzul) {
                            imgNotificacionEstancia.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadFragment(new FragInicio(OPEN_LAYOUT_RESUME), true);
                                }
                            });
                        }
                    }
                } else {
                    if (imgNotificacionMatriculaEstacionamientoActivo.getVisibility() == View.GONE) {
                        imgNotificacionEstancia.setVisibility(View.GONE);
                    } else {
                        imgNotificacionEstancia.setVisibility(View.GONE);
                    }
                }
            }

            // Without an active card the icon is shown and opens the card popup. With one, the
            // icon is hidden.
            View imgNotificacionNoCreditCard = view.findViewById(R.id.imgNotificacionNoCreditCard);
            if (mAppAmersam.getTarjetaActiva()) {
                if (imgNotificacionNoCreditCard != null) {
                    imgNotificacionNoCreditCard.setVisibility(View.GONE);
                }
            } else {
                if (imgNotificacionNoCreditCard != null) {
                    imgNotificacionNoCreditCard.setVisibility(View.VISIBLE);
                    imgNotificacionNoCreditCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopupTarjeta();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The popup does not close on an outside touch. OK opens the card screen as a back-stack
     * replace without a tag, and the close image only dismisses the popup.
     */
    private void showPopupTarjeta() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_no_credit_card, null, false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(R.string.actualizarAppTitle);
            dialog.show();
            hideProgressDialog();
            dialog.setContentView(inflate);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
            alert_title.setText(R.string.noHayTarjetaTitle);

            TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
            alert_text.setText(R.string.textoTarjetaNoValida);

            Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButtonOK.setText(R.string.noHayTarjetaButton);
            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cargar Tarjeta
                    showNormalReplaceFragment(new FragMenuTarjeta(), null);
                    dialog.dismiss();
                }
            });

            // CANCEL
            ImageView dialogcancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
            dialogcancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the same header icons from other sources. The plate icon ends visible only when
     * StayManager reports a QR parking stay in progress, the electric icon follows
     * estanciaEsElectrica, and the card icon follows the active-card flag. The early GONE on the
     * plate icon is overwritten further down whenever that icon exists.
     */
    public void hideShowNotificacionMatriculaEstacionamientoIcon(View view) {
        try {
            View imgNotificacionMatriculaEstacionamientoActivo = view.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);
            View imgNotificacionEstancia = view.findViewById(R.id.imgNotificacionEstancia);

            View imgNotificacionElectricStay = view.findViewById(R.id.imgNotificacionElectricStay);

            if (imgNotificacionMatriculaEstacionamientoActivo != null) {
                if (imgNotificacionEstancia.getVisibility() != View.GONE) {
                    imgNotificacionMatriculaEstacionamientoActivo.setVisibility(View.GONE);
                } else {
                    imgNotificacionMatriculaEstacionamientoActivo.setVisibility(View.GONE);
                }

            }

            View imgNotificacionNoCreditCard = view.findViewById(R.id.imgNotificacionNoCreditCard);
            if (imgNotificacionNoCreditCard != null) {
                if (mAppAmersam.getTarjetaActiva()) {
                    imgNotificacionNoCreditCard.setVisibility(View.GONE);
                } else {
                    imgNotificacionNoCreditCard.setVisibility(View.VISIBLE);
                }
            }

            if (estanciaEsElectrica()) {
                imgNotificacionElectricStay.setVisibility(View.VISIBLE);
            } else {
                if (imgNotificacionElectricStay != null) {
                    imgNotificacionElectricStay.setVisibility(View.GONE);
                }
            }

            if (imgNotificacionMatriculaEstacionamientoActivo != null) {
                // COMPRUEBAS SI EXISTE PARKING STAY
                if(StayManager.getInstance().isStayQrParkingInProgress(this.getApplicationContext())) {
                    imgNotificacionMatriculaEstacionamientoActivo.setVisibility(View.VISIBLE);
                } else {
                    imgNotificacionMatriculaEstacionamientoActivo.setVisibility(View.GONE);
                }

                imgNotificacionMatriculaEstacionamientoActivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the QR stay summary as a back-stack replace without a tag, so back
                        // returns to this screen.
                        showNormalReplaceFragment(new ResumeStayQRCodeParkingFragment() , null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults blnClick to true, so the blue-zone icon gets its click handler.
     */
    public void hideShowNotificacionEstanciaIcon(View view) {
        hideShowNotificacionEstanciaIcon(view, true);
    }

    public void showNormalReplaceFragment(Fragment fragment, String tag) {
        showNormalReplaceFragment(fragment, tag, true);
    }

    /**
     * Replaces the container content and records the transaction on the back stack, so menu
     * screens can be popped back. Unlike the loadFragment methods, it does not update mFragment,
     * which keeps pointing at the root. The four animators are enter, exit, pop-enter and
     * pop-exit.
     */
    public void showNormalReplaceFragment(Fragment fragment, String tag, boolean blnAnimation) {

        try {

            FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();

            if (blnAnimation) {
                fragmentTransition.setCustomAnimations(
                        R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit,
                        R.animator.fragment_slide_right_enter,
                        R.animator.fragment_slide_right_exit);
            }

            fragmentTransition.replace(R.id.frag_container, fragment, tag);
            fragmentTransition.addToBackStack(null);
            fragmentTransition.commit();

        } catch (Exception e) {

            Log.d("Error", "Error fragment " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds the fragment on top of the current root without removing it or clearing the stack, then
     * records the new fragment as the root.
     */
    public void loadFragment(Fragment fragment) {

        try {
            FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
            fragmentTransition.add(R.id.frag_container, fragment);
            fragmentTransition.commit();

            setFragment(fragment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Root swap: it clears the back stack, then removes the recorded root and adds the new
     * fragment in one transaction, then records it. Any failure is logged, and mFragment keeps its
     * old value.
     */
    public void loadFragment(Fragment fragment, boolean blnAnimation) {
        try {
            clearStack();

            FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
            if (blnAnimation) {
                fragmentTransition.setCustomAnimations(
                        R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit,
                        R.animator.fragment_slide_right_enter,
                        R.animator.fragment_slide_right_exit);
            }

            fragmentTransition.remove(getFragment());
            fragmentTransition.add(R.id.frag_container, fragment);

            fragmentTransition.commit();

            setFragment(fragment);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same root swap as loadFragment with animation, but it tags the fragment TICKET so that the
     * end-of-stay receiver can tell a ticket is already open.
     */
    public void loadTiquetFragment(Fragment fragment, boolean blnAnimation) {

        try {
            clearStack();

            FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
            if (blnAnimation) {
                fragmentTransition.setCustomAnimations(
                        R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit,
                        R.animator.fragment_slide_right_enter,
                        R.animator.fragment_slide_right_exit);
            }

            fragmentTransition.remove(getFragment());
            fragmentTransition.add(R.id.frag_container, fragment, "TICKET");

            fragmentTransition.commit();

            setFragment(fragment);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Unlike loadFragment, it checks for a null root, so it can add the first fragment from
     * onCreate. It has no try block, so transaction errors reach the caller.
     */
    public void showTutorialFragment(int slide) {

        clearStack();

        FragTutorial FragTutorial = new FragTutorial(slide);

        FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
        if (getFragment() != null) {
            fragmentTransition.remove(getFragment()); // VaciarClase anterior
        }
        fragmentTransition.add(R.id.frag_container, FragTutorial);
        fragmentTransition.commit();

        setFragment(FragTutorial);
    }

    /**
     * Same null-safe root swap as showTutorialFragment, with the login fragment. clearStack runs
     * again after the commit.
     */
    public void showLoginFragment() {

        clearStack();

        FragLogin FragLogin = new FragLogin();

        FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
        if (getFragment() != null) {
            fragmentTransition.remove(getFragment()); // VaciarClase anterior
        }
        fragmentTransition.add(R.id.frag_container, FragLogin);
        fragmentTransition.commit();

        setFragment(FragLogin);

        clearStack();
    }

    /**
     * Pops each entry by id with POP_BACK_STACK_INCLUSIVE. These pops are queued rather than run
     * at once, and the count is read once at the start. For example, with three entries the first
     * request alone empties the stack, and the two later requests target entries that are already
     * gone.
     */
    public void clearStack() {
        try {
            int backStackCount = getFragmentManager().getBackStackEntryCount();

            for (int i = 0; i < backStackCount; i++) {
                int backStackId = getFragmentManager().getBackStackEntryAt(i).getId();
                getFragmentManager().popBackStack(backStackId, getFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer header from the profile, treating null and the literal text "null" as
     * missing. A name N with the surname "null" shows just N. Tester accounts also see the
     * environment name.
     */
    public void setNombreUsuarioNavigationDrawer() {

        AppAmersam app = (AppAmersam) getApplication();

        TextView mDrawerNombreUsuario = (TextView) findViewById(R.id.drawer_nombre_usuario);
        if (mDrawerNombreUsuario != null) {
            if (app.getPerfilNombre() != null && !app.getPerfilNombre().equals("null")) {
                if (app.getPerfilApellido1() == null || app.getPerfilApellido1().equals("null")) {
                    mDrawerNombreUsuario.setText(app.getPerfilNombre());
                } else {
                    mDrawerNombreUsuario.setText(app.getPerfilNombre() + " " + app.getPerfilApellido1());
                }
            }
        }

        TextView mEmailUsuario = (TextView) findViewById(R.id.drawer_email_usuario);
        if (mEmailUsuario != null) {
            mEmailUsuario.setText(app.getPerfilEmail());
        }

        TextView preprodIndicator = (TextView) findViewById(R.id.preprodIndicator);

        // Setting visibility of preprod indicator
        if (mAppAmersam.getIsTester()) {
            preprodIndicator.setText(mAppAmersam.getEnvironment());
            preprodIndicator.setVisibility(View.VISIBLE);
        } else {
            preprodIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Only one progress dialog exists, so a second call with another message replaces the text
     * instead of stacking dialogs. The user cannot cancel it, so every path that shows it must end
     * in hideProgressDialog.
     */
    public void showProgressDialog(String mensaje) {

        if (pDialog == null) {
            pDialog = new Dialog(mcontext);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View inflate = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_loading, null, false);

            TextView tvText = (TextView) inflate.findViewById(R.id.tvText);
            tvText.setText(mensaje);

            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(false);


            pDialog.setContentView(inflate);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.show();
        } else {
            TextView tvText = (TextView) pDialog.findViewById(R.id.tvText);
            tvText.setText(mensaje);
        }

    }

    /**
     * Dismisses the dialog and sets it to null, so repeated calls are harmless and the next show
     * builds a new dialog.
     */
    public void hideProgressDialog() {

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Returns false so that the touch still reaches the view's own handling after the keyboard is
     * hidden.
     */
    public void hideSoftKeyboardOnTouch(View view) {

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    /**
     * Hides the keyboard only when some view has focus, because its window token is needed.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view requests focus first, since showSoftInput works on the focused view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public Geolocalizacion geolocalizacion() {
        return mgeolocalizacion;
    }

    /**
     * Callers set the mark that the drawer relies on. Nothing in this class resets it when a
     * screen closes.
     */
    public void setFragmentVisible(int i) {

        this.mintFragmentVisible = i;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    public void setItemInicioRecarga(ItemInicioRecarga itemInicioRecarga) {
        this.itemInicioRecarga = itemInicioRecarga;
    }

    public ItemInicioRecarga getItemInicioRecarga() {
        return itemInicioRecarga;
    }

    /**
     * Marks migration done before showing the dialog, so the vehicle callback shows it only once.
     * It also hides any progress dialog that is still open.
     */
    private void showWelcomeDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_welcome, null, false);
            dialog.setCanceledOnTouchOutside(false);

            mAppAmersam.setMigrationUserDone(true);

            dialog.show();
            hideProgressDialog();
            dialog.setContentView(inflate);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTipoAccion(EnumTipoAccion tipoAccion) {
        this.tipoAccion = tipoAccion;
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
     * request. Request code 1 matches none of the constants here.
     */
    public void askForNotificationPermission() {
        // Comprobar si el dispositivo es Android 13 o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Solicitar el permiso de notificaciones
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    /**
     * Lets anonymous listeners pass the activity itself, as the stay update receiver does with
     * startNotification.
     */
    public ActMainFrag getActMainFrag() {
        return this;
    }
}
