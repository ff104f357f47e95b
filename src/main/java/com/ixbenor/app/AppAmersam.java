/*
 * Keeps app-wide state for one process. onCreate opens four preference files and loads the login,
 * app and profile values into fields, which the getters then read without touching storage. Some
 * setters persist their value at once with apply(). The profile setters change only memory until
 * setPerfilPreferences writes them in one batch, and clearAllPreferences wipes login and profile
 * and reloads their defaults. Besides state, it caches an API client per server address, applies
 * locale and font to views, and wraps the fused location provider. Its date, number and folder
 * helpers turn bad input into "", 0 or null instead of throwing.
 */
package com.ixbenor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ixbenor.R;
import com.ixbenor.api.AparcarApi;
import com.ixbenor.api.AparcarApiClient;
import com.ixbenor.dao.DAO;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Application object shared by the whole app: login, profile and card state kept in preferences,
 * the server address, the API client, language, font and the date and number helpers.
 */
public class AppAmersam extends Application
{
	public static final int RC_GOOGLE_SIGN_IN = 9001;

	/**
	 * Year-first pattern with a 24-hour clock, used by the one-argument stringToDate and
	 * dateToString.
	 */
	private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";
	private static final String IDIOMA_DEFECTO = "es";
	/**
	 * Only these codes are offered, and defaultLanguage keeps the device language only when it is
	 * one of them.
	 */
	private static final String[] IDIOMAS = {"es", "ca", "en"};
	private static final String FICHERO_FUENTE = "fonts/DejaVuSansCondensed.ttf";
	/**
	 * Default for the profile warning minutes when none is stored, and the fixed value
	 * getMinutosAvisoZonaAzul returns.
	 */
	private static final int MINUTOS_AVISO_ZONA_AZUL = 15;
	private static final int DIAS_CONFIRMACION_EMAIL = 7;

	// Ficheros de preferencias. "Device" lo comparte MyFirebaseMessagingService y no se borra al
	// cerrar sesión.
	private static final String PREFS_LOGIN = "Login";
	private static final String PREFS_PERFIL = "Perfil";
	private static final String PREFS_APP = "App";
	private static final String PREFS_DEVICE = "Device";

	/**
	 * Static, so they outlive any one activity and hold whatever was set last; nothing in this
	 * class clears them.
	 */
	private static ActMainFrag mActivity;
	private static Fragment mFragmentNow;

	/**
	 * Opened in onCreate; every accessor below goes through these, so none can run before
	 * onCreate.
	 */
	private SharedPreferences mPrefsLogin;
	private SharedPreferences mPrefsPerfil;
	private SharedPreferences mPrefsApp;
	private SharedPreferences mPrefsDevice;

	// Login y sesión
	private volatile String mstrLoginTokenUsuario;
	/**
	 * Volatile because these are written from background work and read on the UI thread; each has
	 * a setter that also stores it.
	 */
	private volatile boolean mblnTarjetaActiva;
	private volatile boolean mblnBrandSended;
	/**
	 * These three are memory-only: a process restart loses them, and clearAllPreferences resets
	 * them by hand.
	 */
	private boolean mblnTarjetaSancions;
	private boolean mblnActiveCars;
	private String mstrMatriculaEstacionamientoActivo;
	private volatile boolean mblnIsNotification;
	/**
	 * Memory-only offset that starts at 0 on each launch until setDiferenciaSegundosServidors sets
	 * it.
	 */
	private volatile long mlngDiferenciaSegundosServidor;

	// Aplicación
	private volatile boolean mblnUserMoved;
	private boolean mblnMigrationUserDone;
	private String mstrStoredAppVersion;
	private String mstrEnvironment;

	// Perfil
	private String mstrPerfilNombre;
	private String mstrPerfilApellido1;
	private String mstrPerfilApellido2;
	private String mstrPerfilNif;
	private int mintPerfilTipoDocumento;
	private String mstrPerfilEmail;
	private String mstrPerfilTelefono;
	private boolean mblnPerfilNotificaciones;
	private boolean mblnPerfilRecibirTicket;
	private boolean mblnPerfilConfirmacionEstancia;
	private String mstrPerfilIdioma;
	private int mintPerfilMinutosAvisoZonaAzul;
	private volatile boolean mblnPerfilValidado;
	private volatile int mintNotificacionesPendientes;
	private boolean mblnIsTester;

	/**
	 * Starts empty and is replaced as a whole by setCiudades; getCiudades returns this same list
	 * object.
	 */
	private List<ItemCiudadActiva> mlistCiudades = new ArrayList<>();

	/**
	 * Client and the address it was built with, compared together in getAparcarApi to decide on a
	 * rebuild.
	 */
	private AparcarApi mAparcarApi;
	private String mstrAparcarApiIp;

	/**
	 * Loaded once by getTypeface and reused afterwards.
	 */
	private Typeface mTypeface;

	/**
	 * Last position delivered by getCurrentLocation; both stay 0 until the first successful fix.
	 */
	private volatile double mdblLatitud;
	private volatile double mdblLongitud;

	@Override
	public void onCreate()
	{
		super.onCreate();

		mPrefsLogin = getSharedPreferences(PREFS_LOGIN, MODE_PRIVATE);
		mPrefsPerfil = getSharedPreferences(PREFS_PERFIL, MODE_PRIVATE);
		mPrefsApp = getSharedPreferences(PREFS_APP, MODE_PRIVATE);
		mPrefsDevice = getSharedPreferences(PREFS_DEVICE, MODE_PRIVATE);

		// Must follow the four getSharedPreferences calls, since it reads every file.
		cargarPreferencias();
	}

	private void cargarPreferencias()
	{
		// These defaults are the logged-out state: empty token, no card, brand not sent.
		mstrLoginTokenUsuario = mPrefsLogin.getString("token_usuario", "");
		mblnTarjetaActiva = mPrefsLogin.getBoolean("tarjeta_activa", false);
		mblnBrandSended = mPrefsLogin.getBoolean("brand_sended", false);

		mblnUserMoved = mPrefsApp.getBoolean("user_moved", false);
		mblnMigrationUserDone = mPrefsApp.getBoolean("migration_user_done", false);
		mstrStoredAppVersion = mPrefsApp.getString("stored_app_version", "");
		// Without a stored environment getServerIp resolves to the production server.
		mstrEnvironment = mPrefsApp.getString("environment", "PROD");

		mstrPerfilNombre = mPrefsPerfil.getString("nombre", "");
		mstrPerfilApellido1 = mPrefsPerfil.getString("apellido1", "");
		mstrPerfilApellido2 = mPrefsPerfil.getString("apellido2", "");
		mstrPerfilNif = mPrefsPerfil.getString("nif", "");
		mintPerfilTipoDocumento = mPrefsPerfil.getInt("tipo_documento", 1);
		mstrPerfilEmail = mPrefsPerfil.getString("email", "");
		mstrPerfilTelefono = mPrefsPerfil.getString("telefono", "");
		// Notifications, ticket and stay confirmation default to on for a new or cleared profile.
		mblnPerfilNotificaciones = mPrefsPerfil.getBoolean("notificaciones", true);
		mblnPerfilRecibirTicket = mPrefsPerfil.getBoolean("recibir_ticket", true);
		mblnPerfilConfirmacionEstancia = mPrefsPerfil.getBoolean("confirmacion_estancia", true);
		// Empty means "not chosen"; getPerfilIdioma and defaultLanguage both test for it.
		mstrPerfilIdioma = mPrefsPerfil.getString("idioma", "");
		mintPerfilMinutosAvisoZonaAzul = mPrefsPerfil.getInt("minutos_aviso_zona_azul", MINUTOS_AVISO_ZONA_AZUL);
		mblnPerfilValidado = mPrefsPerfil.getBoolean("validado", false);
		mintNotificacionesPendientes = mPrefsPerfil.getInt("notificaciones_pendientes", 0);
		mblnIsTester = mPrefsPerfil.getBoolean("is_tester", false);
	}

	//-------------------------------------//
	//          Login y sesión             //
	//-------------------------------------//

	public String getLoginTokenUsuario()
	{
		return mstrLoginTokenUsuario;
	}

	// Se guarda al momento: CnnMoveUser la llama en segundo plano sin guardar después.
	public void setLoginTokenUsuario(String strToken)
	{
		// Null becomes "" so the field is never null and "" keeps meaning logged out.
		mstrLoginTokenUsuario = (strToken == null) ? "" : strToken;
		mPrefsLogin.edit().putString("token_usuario", mstrLoginTokenUsuario).apply();
	}

	public void setLoginPreferences()
	{
		// Rewrites the three login values from their in-memory copies in a single edit.
		mPrefsLogin.edit()
				.putString("token_usuario", mstrLoginTokenUsuario)
				.putBoolean("tarjeta_activa", mblnTarjetaActiva)
				.putBoolean("brand_sended", mblnBrandSended)
				.apply();
	}

	// Borra login, perfil, tarjeta y las tablas locales del usuario. Las preferencias "Device" y las de la aplicación se conservan.
	// Tras vaciar los ficheros, cargarPreferencias deja login y perfil con sus valores por defecto.
	public synchronized void clearAllPreferences()
	{
		// Local tables go first. apply() changes the in-memory SharedPreferences at once, so the
		// cargarPreferencias call right after already reads the emptied files and gets the
		// defaults.
		new DAO(this).clearAll();
		mPrefsLogin.edit().clear().apply();
		mPrefsPerfil.edit().clear().apply();
		cargarPreferencias();

		mblnTarjetaSancions = false;
		mblnActiveCars = false;
		mstrMatriculaEstacionamientoActivo = null;
	}

	public boolean getTarjetaActiva()
	{
		return mblnTarjetaActiva;
	}

	public void setEstadoTarjeta(boolean blnActiva)
	{
		// Field and stored value change together, so a relaunch sees the same card state.
		mblnTarjetaActiva = blnActiva;
		mPrefsLogin.edit().putBoolean("tarjeta_activa", blnActiva).apply();
	}

	// Avisos que el menú deja para FragInicio
	public boolean getTarjetaSancions()
	{
		return mblnTarjetaSancions;
	}

	public void setTarjetaSancions(boolean blnTarjetaSancions)
	{
		mblnTarjetaSancions = blnTarjetaSancions;
	}

	public boolean getActiveCars()
	{
		return mblnActiveCars;
	}

	public void setActiveCars(boolean blnActiveCars)
	{
		mblnActiveCars = blnActiveCars;
	}

	public void setMatriculaEstacionamientoActivo(String strMatricula)
	{
		mstrMatriculaEstacionamientoActivo = strMatricula;
	}

	public void setBrandSended(boolean blnBrandSended)
	{
		mblnBrandSended = blnBrandSended;
		mPrefsLogin.edit().putBoolean("brand_sended", blnBrandSended).apply();
	}

	public boolean isUserMoved()
	{
		return mblnUserMoved;
	}

	public void setUserMoved(boolean blnUserMoved)
	{
		mblnUserMoved = blnUserMoved;
		mPrefsApp.edit().putBoolean("user_moved", blnUserMoved).apply();
	}

	public boolean isMigrationUserDone()
	{
		return mblnMigrationUserDone;
	}

	public void setMigrationUserDone(boolean blnMigrationUserDone)
	{
		mblnMigrationUserDone = blnMigrationUserDone;
		mPrefsApp.edit().putBoolean("migration_user_done", blnMigrationUserDone).apply();
	}

	public String getStoredAppVersion()
	{
		return mstrStoredAppVersion;
	}

	public void setStoredAppVersion(String strVersion)
	{
		mstrStoredAppVersion = strVersion;
		mPrefsApp.edit().putString("stored_app_version", strVersion).apply();
	}

	public boolean getIsNotification()
	{
		return mblnIsNotification;
	}

	public void setIsNotification(boolean blnIsNotification)
	{
		mblnIsNotification = blnIsNotification;
	}

	// Segundos de diferencia entre la hora del servidor y la del dispositivo
	public long getDiferenciaSegundosServidor()
	{
		return mlngDiferenciaSegundosServidor;
	}

	public void setDiferenciaSegundosServidors(int intSegundos)
	{
		// The int widens into the long field; it is kept in memory only.
		mlngDiferenciaSegundosServidor = intSegundos;
	}

	//-------------------------------------//
	//               Perfil                //
	//-------------------------------------//

	// Los setters del perfil sólo cambian la copia en memoria; setPerfilPreferences la guarda.
	public void setPerfilPreferences()
	{
		// Writes every profile field from memory in one editor, including validado and
		// notificaciones_pendientes, which other methods save on their own. Calling it therefore
		// overwrites those keys with whatever memory holds at that moment.
		mPrefsPerfil.edit()
				.putString("nombre", mstrPerfilNombre)
				.putString("apellido1", mstrPerfilApellido1)
				.putString("apellido2", mstrPerfilApellido2)
				.putString("nif", mstrPerfilNif)
				.putInt("tipo_documento", mintPerfilTipoDocumento)
				.putString("email", mstrPerfilEmail)
				.putString("telefono", mstrPerfilTelefono)
				.putBoolean("notificaciones", mblnPerfilNotificaciones)
				.putBoolean("recibir_ticket", mblnPerfilRecibirTicket)
				.putBoolean("confirmacion_estancia", mblnPerfilConfirmacionEstancia)
				.putString("idioma", mstrPerfilIdioma)
				.putInt("minutos_aviso_zona_azul", mintPerfilMinutosAvisoZonaAzul)
				.putBoolean("validado", mblnPerfilValidado)
				.putInt("notificaciones_pendientes", mintNotificacionesPendientes)
				.putBoolean("is_tester", mblnIsTester)
				.apply();
	}

	public String getPerfilNombre()
	{
		return mstrPerfilNombre;
	}

	public void setPerfilNombre(String strNombre)
	{
		// Null becomes "" so getters never return null; the other profile string setters follow
		// the same rule.
		mstrPerfilNombre = (strNombre == null) ? "" : strNombre;
	}

	public String getPerfilApellido1()
	{
		return mstrPerfilApellido1;
	}

	public void setPerfilApellido1(String strApellido1)
	{
		mstrPerfilApellido1 = (strApellido1 == null) ? "" : strApellido1;
	}

	public String getPerfilApellido2()
	{
		return mstrPerfilApellido2;
	}

	public void setPerfilApellido2(String strApellido2)
	{
		mstrPerfilApellido2 = (strApellido2 == null) ? "" : strApellido2;
	}

	public String getPerfilNif()
	{
		return mstrPerfilNif;
	}

	public void setPerfilNif(String strNif)
	{
		mstrPerfilNif = (strNif == null) ? "" : strNif;
	}

	public void setPerfilTipoDocumento(int intTipoDocumento)
	{
		mintPerfilTipoDocumento = intTipoDocumento;
	}

	public String getPerfilEmail()
	{
		return mstrPerfilEmail;
	}

	public void setPerfilEmail(String strEmail)
	{
		mstrPerfilEmail = (strEmail == null) ? "" : strEmail;
	}

	public String getPerfilTelefono()
	{
		return mstrPerfilTelefono;
	}

	public void setPerfilTelefono(String strTelefono)
	{
		mstrPerfilTelefono = (strTelefono == null) ? "" : strTelefono;
	}

	public boolean getPerfilNotificaciones()
	{
		return mblnPerfilNotificaciones;
	}

	public void setPerfilNotificaciones(boolean blnNotificaciones)
	{
		mblnPerfilNotificaciones = blnNotificaciones;
	}

	public boolean getPerfilRecibirTicket()
	{
		return mblnPerfilRecibirTicket;
	}

	public void setPerfilRecibirTicket(boolean blnRecibirTicket)
	{
		mblnPerfilRecibirTicket = blnRecibirTicket;
	}

	public boolean getPerfilConfirmacionEstancia()
	{
		return mblnPerfilConfirmacionEstancia;
	}

	public void setPerfilConfirmacionEstancia(boolean blnConfirmacionEstancia)
	{
		mblnPerfilConfirmacionEstancia = blnConfirmacionEstancia;
	}

	// Sin idioma guardado se usa el español
	public String getPerfilIdioma()
	{
		// The field itself stays "", so setPerfilPreferences stores "" until setPerfilIdioma or
		// defaultLanguage fills it.
		return mstrPerfilIdioma.isEmpty() ? IDIOMA_DEFECTO : mstrPerfilIdioma;
	}

	public void setPerfilIdioma(String strIdioma)
	{
		mstrPerfilIdioma = (strIdioma == null) ? "" : strIdioma;
	}

	public int getPerfilMinutosAvisoZonaAzul()
	{
		return mintPerfilMinutosAvisoZonaAzul;
	}

	public void setPerfilMinutosAvisoZonaAzul(int intMinutos)
	{
		mintPerfilMinutosAvisoZonaAzul = intMinutos;
	}

	public boolean getPerfilValidado()
	{
		return mblnPerfilValidado;
	}

	// Se guarda al momento: los servicios la llaman sin setPerfilPreferences.
	public void setPerfilValidado(boolean blnValidado)
	{
		// Unlike the other profile setters, this one persists at once.
		mblnPerfilValidado = blnValidado;
		mPrefsPerfil.edit().putBoolean("validado", blnValidado).apply();
	}

	public int getNotificacionesPendientes()
	{
		return mintNotificacionesPendientes;
	}

	public void setNotificacionesPendientes(int intNotificaciones)
	{
		// Memory only, unlike incNotificacionesPendientes and decNotificacionesPendientes, which
		// store the count after each change.
		mintNotificacionesPendientes = intNotificaciones;
	}

	/**
	 * volatile alone does not make ++ atomic; synchronized serialises increments and decrements so
	 * none is lost.
	 */
	public synchronized void incNotificacionesPendientes()
	{
		mintNotificacionesPendientes++;
		guardarNotificacionesPendientes();
	}

	public synchronized void decNotificacionesPendientes()
	{
		// The count never goes below zero; decrementing at 0 still rewrites 0 to storage.
		if (mintNotificacionesPendientes > 0)
		{
			mintNotificacionesPendientes--;
		}
		guardarNotificacionesPendientes();
	}

	private void guardarNotificacionesPendientes()
	{
		mPrefsPerfil.edit().putInt("notificaciones_pendientes", mintNotificacionesPendientes).apply();
	}

	public boolean getIsTester()
	{
		return mblnIsTester;
	}

	public void setIsTester(boolean blnIsTester)
	{
		mblnIsTester = blnIsTester;
	}

	// Minutos de aviso que se envían al registrarse
	public int getMinutosAvisoZonaAzul()
	{
		// Returns the constant, not the profile value the user may have changed.
		return MINUTOS_AVISO_ZONA_AZUL;
	}

	public int getParametroConfirmacionEmailDias()
	{
		return DIAS_CONFIRMACION_EMAIL;
	}

	//-------------------------------------//
	//     Servidor, entorno y dispositivo //
	//-------------------------------------//

	// La propiedad "servidor" (tests y arranque local) manda sobre el entorno elegido.
	public String getServerIp()
	{
		// The system property is read on every call, so setting it at run time switches the
		// address and the next getAparcarApi rebuilds its client.
		String strServidor = System.getProperty("servidor");
		if (strServidor != null && !strServidor.isEmpty())
		{
			return strServidor;
		}
		// Any value other than exactly "DEV", including "PROD" or an unknown string, resolves to
		// production.
		if (getEnvironment().equals("DEV"))
		{
			return getString(R.string.servidor_dev);
		}
		return getString(R.string.servidor_prod);
	}

	public String getEnvironment()
	{
		return mstrEnvironment;
	}

	public void setEnvironment(String strEnvironment)
	{
		mstrEnvironment = strEnvironment;
		// The next getAparcarApi call sees the new address and builds a new client.
		mPrefsApp.edit().putString("environment", strEnvironment).apply();
	}

	// Se crea al primer uso y se vuelve a crear si cambia la dirección del servidor
	public synchronized AparcarApi getAparcarApi()
	{
		// For example, after the environment changes from PROD to DEV the address differs from
		// mstrAparcarApiIp, so a new client replaces the cache; later calls with the same address
		// reuse it. Synchronized so two threads cannot each build one.
		String strIp = getServerIp();
		if (mAparcarApi == null || !strIp.equals(mstrAparcarApiIp))
		{
			mAparcarApi = AparcarApiClient.getClient(this, strIp).create(AparcarApi.class);
			mstrAparcarApiIp = strIp;
		}
		return mAparcarApi;
	}

	public String getGoogleTokenId()
	{
		return getString(R.string.default_web_client_id);
	}

	// Identificador estable del dispositivo, el mismo tras cerrar sesión
	public synchronized String getDeviceToken()
	{
		// Synchronized so two first callers cannot generate and store two different UUIDs; it
		// lives in the Device file, which clearAllPreferences does not touch.
		String strDeviceToken = mPrefsDevice.getString("device_token", "");
		if (strDeviceToken.isEmpty())
		{
			strDeviceToken = UUID.randomUUID().toString();
			mPrefsDevice.edit().putString("device_token", strDeviceToken).apply();
		}
		return strDeviceToken;
	}

	// Lo escribe MyFirebaseMessagingService.sendRegistrationToServer
	public String getFirebaseSenderId()
	{
		return mPrefsDevice.getString("firebase_sender_id", "");
	}

	// Identificador GCM antiguo: ya no se obtiene
	public String getSenderId()
	{
		return "";
	}

	public String getBrand()
	{
		return Build.MANUFACTURER;
	}

	public String getModel()
	{
		return Build.MODEL;
	}

	public String getSistemaVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String getAppVersion()
	{
		try
		{
			// A null versionName and a missing package both come back as "".
			String strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return (strVersion == null) ? "" : strVersion;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	//-------------------------------------//
	//          Actividad y fragment       //
	//-------------------------------------//

	public static ActMainFrag getmActivity()
	{
		return mActivity;
	}

	public static void setmActivity(ActMainFrag activity)
	{
		mActivity = activity;
	}

	public static Fragment getFragmentNow()
	{
		return mFragmentNow;
	}

	public static void setFragmentNow(Fragment fragment)
	{
		mFragmentNow = fragment;
	}

	//-------------------------------------//
	//              Ciudades               //
	//-------------------------------------//

	public List<ItemCiudadActiva> getCiudades()
	{
		return mlistCiudades;
	}

	public List<ItemCiudadActiva> getCiudadesActivasObjects()
	{
		return getCiudades();
	}

	public void setCiudades(ArrayList<ItemCiudadActiva> listCiudades)
	{
		// The list passed in is kept by reference, not copied.
		mlistCiudades = listCiudades;
	}

	//-------------------------------------//
	//               Idioma                //
	//-------------------------------------//

	public String[] getIdiomas()
	{
		return IDIOMAS;
	}

	// Nombre del idioma en su propio idioma, p. ej. "Català"
	public String getLanguageName(String strIdioma)
	{
		// For example, "ca" asks for the language name in Catalan itself, and the first letter is
		// upper-cased with that locale's rules.
		Locale locale = new Locale(strIdioma);
		String strNombre = locale.getDisplayLanguage(locale);
		return strNombre.substring(0, 1).toUpperCase(locale) + strNombre.substring(1);
	}

	// Aplica el idioma a la actividad y a la aplicación (las conexiones leen sus textos)
	public void setLanguage(Activity activity, String strIdioma)
	{
		Locale locale = new Locale(strIdioma);
		// The activity's resources have their own configuration, so both have to be updated for
		// screen texts and application texts to match.
		actualizarLocale(getResources(), locale);
		if (activity != null)
		{
			actualizarLocale(activity.getResources(), locale);
		}
	}

	private void actualizarLocale(Resources resources, Locale locale)
	{
		// Works on a copy of the current configuration so only the locale changes; display metrics
		// are passed back as they are.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	// Sin idioma en el perfil se toma el del dispositivo si está soportado, o el español
	public void defaultLanguage(Activity activity)
	{
		// Example: with no stored language, a device in English keeps "en", while a device in
		// French gets "es". The choice is set in memory only and is saved by the next
		// setPerfilPreferences.
		if (mstrPerfilIdioma.isEmpty())
		{
			String strDispositivo = Locale.getDefault().getLanguage();
			mstrPerfilIdioma = Arrays.asList(IDIOMAS).contains(strDispositivo) ? strDispositivo : IDIOMA_DEFECTO;
		}
		setLanguage(activity, getPerfilIdioma());
	}

	private Locale getLocaleActual()
	{
		// Reads the locale the resources use after setLanguage, so month names follow the app
		// language rather than the device default.
		return getResources().getConfiguration().locale;
	}

	//-------------------------------------//
	//               Fuente                //
	//-------------------------------------//

	public String getFontFile()
	{
		return FICHERO_FUENTE;
	}

	// Pone la fuente en todos los TextView (también Button y EditText) de la vista
	public void applyFont(Context ctx, View vista, String strFontFile)
	{
		// A null view does nothing, and ctx is not used.
		if (vista != null)
		{
			aplicarTypeface(vista, getTypeface(strFontFile));
		}
	}

	// Se carga una sola vez: todas las llamadas pasan getFontFile(), que está en assets
	private synchronized Typeface getTypeface(String strFontFile)
	{
		// Only the first file name asked for is loaded; a later call with another name still gets
		// this typeface.
		if (mTypeface == null)
		{
			mTypeface = Typeface.createFromAsset(getAssets(), strFontFile);
		}
		return mTypeface;
	}

	private void aplicarTypeface(View vista, Typeface typeface)
	{
		if (vista instanceof TextView)
		{
			TextView textView = (TextView) vista;
			// Conserva la negrita o cursiva del layout
			int intEstilo = (textView.getTypeface() != null) ? textView.getTypeface().getStyle() : Typeface.NORMAL;
			textView.setTypeface(typeface, intEstilo);
		}
		else if (vista instanceof ViewGroup)
		{
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++)
			{
				aplicarTypeface(grupo.getChildAt(i), typeface);
			}
		}
	}

	public String[] getFiltroTipos()
	{
		// The entry order defines the filter positions. "Parking" and "Zona azul" are fixed text,
		// while the other entries follow the app language.
		return new String[] {
				getString(R.string.todas),
				"Parking",
				"Zona azul",
				getString(R.string.recargaElectricaTitulo),
				getString(R.string.sancion)
		};
	}

	//-------------------------------------//
	//             Localización            //
	//-------------------------------------//

	// Nunca pasa una posición nula a onSuccess: sin permiso o sin posición avisa a onFailure
	public void getCurrentLocation(final OnSuccessListener<Location> onSuccess, final OnFailureListener onFailure)
	{
		// Either fine or coarse permission is enough; with neither, onFailure gets a
		// SecurityException and no request is made.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			onFailure.onFailure(new SecurityException("Sin permiso de localización"));
			return;
		}
		// The wrapper stores the fix before passing it on, so getLatitud and getLongitud show the
		// last successful result.
		OnSuccessListener<Location> alRecibir = location -> {
			if (location == null)
			{
				onFailure.onFailure(new Exception("Sin posición"));
				return;
			}
			mdblLatitud = location.getLatitude();
			mdblLongitud = location.getLongitude();
			onSuccess.onSuccess(location);
		};
		try
		{
			// Requests one fresh high-accuracy fix with no cancellation token; listeners added
			// this way run on the main thread.
			LocationServices.getFusedLocationProviderClient(this)
					.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
					.addOnSuccessListener(alRecibir)
					.addOnFailureListener(onFailure);
		}
		catch (Exception e)
		{
			// Exceptions thrown while building the request also reach onFailure instead of
			// escaping to the caller.
			onFailure.onFailure(e);
		}
	}

	public double getLatitud()
	{
		return mdblLatitud;
	}

	public double getLongitud()
	{
		return mdblLongitud;
	}

	// Distancia en metros
	public double calcularDistancia(double dblLatitud1, double dblLongitud1, double dblLatitud2, double dblLongitud2)
	{
		float[] resultado = new float[1];
		// distanceBetween writes the distance in metres to index 0; a one-element array receives
		// no bearings.
		Location.distanceBetween(dblLatitud1, dblLongitud1, dblLatitud2, dblLongitud2, resultado);
		return resultado[0];
	}

	//-------------------------------------//
	//           Fechas y números          //
	//-------------------------------------//

	public Date stringToDate(String strFecha)
	{
		return stringToDate(strFecha, FORMATO_FECHA);
	}

	// Devuelve null si el texto es nulo, vacío, "null" o no se puede leer (todos los formatos
	// usados empiezan por el año, así que el parse falla en esos casos)
	public Date stringToDate(String strFecha, String strFormato)
	{
		try
		{
			// A new formatter on each call, because SimpleDateFormat is not thread-safe. trim
			// drops surrounding spaces, a null input throws inside the try and returns null, and
			// parse accepts text that has extra characters after a full match.
			return new SimpleDateFormat(strFormato, Locale.getDefault()).parse(strFecha.trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String dateToString(Date fecha)
	{
		return dateToString(fecha, FORMATO_FECHA);
	}

	// "" si la fecha es nula
	public String dateToString(Date fecha, String strFormato)
	{
		if (fecha == null)
		{
			return "";
		}
		return new SimpleDateFormat(strFormato, Locale.getDefault()).format(fecha);
	}

	public Date fechaHoraActual()
	{
		// Device time, not corrected by the server offset.
		return new Date();
	}

	// "HH:mm", o "HH:mm:ss" con segundo; las horas no se cortan y lo negativo queda a 0
	public String tiempoTranscurrido(Date fechaInicial, Date fechaFinal, boolean segundo, boolean hora)
	{
		if (fechaInicial == null || fechaFinal == null)
		{
			return segundo ? "00:00:00" : "00:00";
		}
		// A final date before the initial one clamps to 0. Example: 3,725,000 ms gives 1 hour, 62
		// % 60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05" with segundo; 100 hours prints
		// as "100:00".
		long lngDiff = Math.max(0, fechaFinal.getTime() - fechaInicial.getTime());
		long lngHoras = lngDiff / (60 * 60 * 1000);
		long lngMinutos = (lngDiff / (60 * 1000)) % 60;
		long lngSegundos = (lngDiff / 1000) % 60;

		String strTiempo = dosDigitos(lngHoras) + ":" + dosDigitos(lngMinutos);
		if (segundo)
		{
			strTiempo += ":" + dosDigitos(lngSegundos);
		}
		return strTiempo;
	}

	private String dosDigitos(long lngValor)
	{
		// Pads only 0 to 9 with a leading zero; larger values print as they are.
		return (lngValor <= 9) ? "0" + lngValor : String.valueOf(lngValor);
	}

	// Segundos (texto) a "HH:mm"
	public String convertSecondsToHours(String strSegundos)
	{
		// Example: "3725" gives 3725 s, so 1 hour and 2 minutes, "01:02". "90.9" truncates to 90
		// s, "00:01", and unreadable text parses to 0, "00:00".
		long lngSegundos = Math.max(0, (long) parseDouble(strSegundos));
		return dosDigitos(lngSegundos / 3600) + ":" + dosDigitos((lngSegundos / 60) % 60);
	}

	public Date addMonth(Date fecha, int intMeses)
	{
		return sumar(fecha, Calendar.MONTH, intMeses);
	}

	public Date addDay(Date fecha, int intDias)
	{
		return sumar(fecha, Calendar.DAY_OF_MONTH, intDias);
	}

	private Date sumar(Date fecha, int intCampo, int intCantidad)
	{
		// Calendar.add carries into larger fields and clips the day, so one month after the 31st
		// lands on the last day of the next month.
		Calendar calendar = getCalendar(fecha);
		calendar.add(intCampo, intCantidad);
		return calendar.getTime();
	}

	// El mes empieza en 0, como en Calendar; la hora queda a 00:00:00.000
	public Date getDate(int intAno, int intMes, int intDia)
	{
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time that getInstance filled in, so the result is midnight of
		// that day in the default time zone.
		calendar.clear();
		calendar.set(intAno, intMes, intDia);
		return calendar.getTime();
	}

	public Calendar getCalendar(Date fecha)
	{
		Calendar calendar = Calendar.getInstance();
		// The date must not be null; setTime would throw.
		calendar.setTime(fecha);
		return calendar;
	}

	public int getYear(Date fecha)
	{
		return getCalendar(fecha).get(Calendar.YEAR);
	}

	// De 1 a 12
	public int getMonth(Date fecha)
	{
		return getCalendar(fecha).get(Calendar.MONTH) + 1;
	}

	public int getDay(Date fecha)
	{
		return getCalendar(fecha).get(Calendar.DAY_OF_MONTH);
	}

	// Mes de 1 a 12 en el idioma de la aplicación; "LLLL" da la forma suelta ("gener", no "de gener").
	// Todas las llamadas piden el nombre completo: blnAbreviado no se usa.
	public String getMonthName(int intMes, boolean blnAbreviado)
	{
		// Day 1 of month intMes in year 2000 exists only to be formatted. Example: intMes 1
		// becomes month 0, giving January's standalone name in the current app locale.
		return new SimpleDateFormat("LLLL", getLocaleActual()).format(getDate(2000, intMes - 1, 1));
	}

	// 0 si el texto es nulo, vacío, "null" o no es un número
	public int parseInt(String strValor)
	{
		try
		{
			// Whole numbers only: "3.5" fails and returns 0, as does null.
			return Integer.parseInt(strValor.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public double parseDouble(String strValor)
	{
		try
		{
			// A comma counts as the decimal point, so "3,5" gives 3.5, but "1.234,5" turns into
			// "1.234.5", fails and returns 0.
			return Double.parseDouble(strValor.trim().replace(',', '.'));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	//-------------------------------------//
	//              Ficheros               //
	//-------------------------------------//

	public String getComercioPromocionesFolder()
	{
		// Inside the app's private files directory; the trailing separator lets callers append a
		// file name directly.
		return getFilesDir().getAbsolutePath() + File.separator + "comercio_promociones" + File.separator;
	}

	public void createFolder(String strRuta)
	{
		// Creates any missing parent folders; an existing folder is left as is and the result is
		// not checked.
		new File(strRuta).mkdirs();
	}

	public void deleteFolder(File carpeta)
	{
		// Depth-first: children go before their folder. For a plain file listFiles returns null
		// and only delete runs, and no delete result is checked.
		File[] ficheros = carpeta.listFiles();
		if (ficheros != null)
		{
			for (File fichero : ficheros)
			{
				deleteFolder(fichero);
			}
		}
		carpeta.delete();
	}
}
