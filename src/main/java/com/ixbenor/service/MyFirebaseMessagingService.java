/*
 * Turns Firebase Cloud Messaging pushes into local actions and re-registers the device when
 * Firebase issues a new token. onMessageReceived wraps the data map in a JSONObject and passes it
 * to handleNow, which acts only when "app" is 1 and then dispatches on "comando". The string codes
 * 000 to 003 drive QR parking entry, exit and invalid-QR messages. Every other code is parsed as
 * an integer and can post system notifications, re-sync vehicles, profile or the active street
 * stay through the Cnn* connection classes, flip card and validation flags, or wipe local data on
 * logout. handleNow stores the application object in mAppAmersam before any helper runs, and the
 * helpers and listener callbacks read that field, so they depend on handleNow having run first.
 */
package com.ixbenor.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixbenor.R;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetEstacionamientoActivo;
import com.ixbenor.connections.CnnGetPerfilUsuario;
import com.ixbenor.connections.CnnGetVehiculos;
import com.ixbenor.connections.CnnSetSenderId;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.LocationManager;
import com.ixbenor.data.StayManager;
import com.ixbenor.data.VehicleManager;
import com.ixbenor.fragments.carga_electrica.FragEVStay;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.parking.endstayparking.VQREndStayParkingFragment;
import com.ixbenor.fragments.parking.estancia.ResumeStayQRCodeParkingFragment;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.notifications.GCMBroadcastReceiver;
import com.ixbenor.objects.ComercioPromocion.ComercioPromocion;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.ixbenor.objects.PerfilUsuario.ItemPerfilUsuario;
import com.ixbenor.objects.PerfilUsuario.PerfilUsuario;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.utils.CircleStatesUtil;
import com.ixbenor.utils.ShowMessagesUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Application object cached by handleNow. Before the first data message it is null, and every
	 * helper or listener that reads it depends on that assignment.
	 */
	private AppAmersam mAppAmersam;
	/**
	 * Intent whose wakeful hold the sync listeners release in their finally blocks. They only do
	 * so when this field is not null.
	 */
	private Intent mintent;

    /**
     * Posts a high-importance notification that opens ActMainFrag when tapped. The tap intent is
     * built inside this method and carries nIdNotif only as the IdNotificacion extra, so the value
     * does not become the notification id.
     */
    public void showNoti(String title, String mesage, Intent resultIntent, int nIdNotif )
    {
        // Para que la notificación no tenga múltiples instancias
        int m = 0;

        Intent resultIntent2 = new Intent(this, ActMainFrag.class);
        resultIntent2.putExtra("IdNotificacion",nIdNotif);
        // With SINGLE_TOP and CLEAR_TOP, an ActMainFrag already on top of its task receives this
        // intent through onNewIntent instead of being recreated, and any activities above it are
        // finished.
        resultIntent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flag;
        // FLAG_IMMUTABLE exists only from API 23, so older devices fall back to
        // FLAG_UPDATE_CURRENT. visualizarNotificacion applies the same choice with a threshold of
        // 31.
        if (Build.VERSION.SDK_INT >= 23)
            flag = PendingIntent.FLAG_IMMUTABLE;
        else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // Keeps the low 28 bits of the current time in milliseconds, so the cast to int is always
        // non-negative. For example, 0x18F2A3B4C5D masked gives 0xA3B4C5D. Distinct request codes
        // stop the system from reusing an earlier PendingIntent that holds other extras, though
        // two calls in the same millisecond still share a code.
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        final PendingIntent resultPendingIntent = PendingIntent.getActivity( getApplicationContext(), requestId, resultIntent2, flag);

        NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder below casts the launcher drawable to BitmapDrawable. requireNonNull throws
        // if the resource lookup returns null, and the cast fails if the drawable is not a bitmap.
        // BigTextStyle lets long messages expand past the one collapsed line.
        String CHANNEL_ID = "aparcar_notification_channel";

        // Necesario para android superior a Oreo
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(title)
                        .setContentText(mesage)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.ic_launcher, null))).getBitmap())
                        .setVibrate(new long[]{100, 250, 100, 500})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setLights(Color.RED, 1000, 3000)
                        .setColor(getApplicationContext().getResources().getColor(R.color.dark_blue_reus))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mesage))
                ;

        // Mostramos la notificación usando Notification Manager
        // Para ello lo que debemos hacer es nombrar nuestro canal de notificaciones:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Necesitamos un nombre y una importancia
            CharSequence name = "Aparcar";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // From Android O, a notification posted to an unregistered channel is not shown, so
            // the channel is created on every call. Re-creating an existing id does not change the
            // importance a user has already set for it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            mBuilder.setChannelId(CHANNEL_ID);
            // Registramos el canal en nuesstro equipo
            mNotifyMgr.createNotificationChannel(channel);
        }
        // The id comes from m, which is always 0, so each call to this method replaces the
        // notification it posted before. Ids 20 and 21 from the parking flows only travel in the
        // extra.
        mNotifyMgr.notify(m, mBuilder.build());
    }

	//recepción de la notificacion push
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			// FCM data values arrive as strings. JSONObject.getInt still reads them because it
			// converts numeric strings, so a payload value "1" yields 1.
			Log.d("Notifications: ", remoteMessage.getData().toString());
			// Only data messages are acted on. A payload with no data entries is never handed to
			// handleNow.
			handleNow(new JSONObject(remoteMessage.getData()));
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			// The body of a notification payload is only logged. Nothing is displayed from it in
			// this method.
			Log.d("Message Not Body:", "" + remoteMessage.getNotification().getBody());
		}
	}

	@Override
	public void onNewToken(String s) {
		// Firebase calls this whenever it issues or rotates the registration token. The new token
		// is stored and reported so pushes keep reaching this install.
		super.onNewToken(s);
		//registrando el nuevo token en el servidor
		sendRegistrationToServer(s);
	}

	/**
	 * Callback for the sender-id registration. It only logs, whatever returnValue it receives.
	 */
	CnnSetSenderId.OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener()
	{
		@Override
		public void OnSetFirebaseSenderId(int returnValue) {
			Log.d("TOKEN REGISTERED","TOKEN REGISTERED");
		}
	};

	public void sendRegistrationToServer(String token)
	{
		// The token is written to the "Device" preferences under firebase_sender_id before the
		// request is built. The connection is not given the token parameter itself: all three
		// values it sends are read from the application object.
		SharedPreferences pref = getSharedPreferences("Device", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("firebase_sender_id",token);
		editor.apply();

		CnnSetSenderId setSenderId = new CnnSetSenderId(this, setOnSetFirebaseSenderIdListener);
		AppAmersam mAmersam = (AppAmersam)getApplication();
		setSenderId.setSenderId(mAmersam.getLoginTokenUsuario(), mAmersam.getDeviceToken(), mAmersam.getFirebaseSenderId());
	}

	/**
	 * Dispatches one data payload by its "comando" value. Any JSONException, such as a missing
	 * "app" or "comando" key, is caught at the end and the message is dropped after a stack trace.
	 */
	public void handleNow(JSONObject data)
	{
        mAppAmersam = (AppAmersam)getApplication();

		// This intent is never started here. It is only handed to
		// GCMBroadcastReceiver.completeWakefulIntent after most handled commands.
		Intent intent = new Intent(this, ActMainFrag.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("notification", true);

		Log.d("Notifications", "revice notification: " + data);
		try
		{
			// Payloads whose "app" value is anything other than 1 fall through without any action.
			if(data.getInt("app")==1)
			{
				// The three-digit codes are matched as exact strings before the numeric dispatch
				// below. This sends "001" to the QR exit flow instead of to whatever parseInt
				// returns for it.
				if(
						data.getString("comando").equals("000")
								|| data.getString("comando").equals("001")
								|| data.getString("comando").equals("002")
								|| data.getString("comando").equals("003")
				)
				{
					switch (data.getString("comando"))
					{
						case "000":
							// QR parking entry: this stores the stay, flags it as in progress and
							// shows the stay summary on the current activity, which may be null.
							saveDataStayWithQRCodeAccess(data, mAppAmersam, AppAmersam.getmActivity());
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case "001":
							// QR parking exit: this stores the final amounts, clears the
							// in-progress flag and shows the end-of-stay screen.
							saveDataEndStayInParking(data, mAppAmersam, AppAmersam.getmActivity(), AppAmersam.getFragmentNow());
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case "002":
							//Las validaciones actualmente al tratarse de una sola no habria que diferenciarlas
							ShowMessagesUtil.getInstance().showMessageQRNoValid(AppAmersam.getmActivity());
						break;
						case "003":
							ShowMessagesUtil.getInstance().showMessageQRNoValid(AppAmersam.getmActivity());
						break;
					}
				}
				else
				{
					// Every other code goes through the application's parseInt. A value that
					// matches no case only logs in default.
					switch (mAppAmersam.parseInt(data.getString("comando")))
					{
						case 1:
							//Alta de estancia exclusivamente en parking
							Log.d("GCMIntentService", "entrada");
							// Commands 1 and 2 call the two methods at the end of the file, which
							// have empty bodies.
							parkingEntrada(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case 2:
							//Baja de estancia exclusivamente en parking
							Log.d("GCMIntentService", "salida");
							parkingSalida(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case 3:
							//se visualiza un mensaje en el centro de mensajes y en una notificacion
							notificacion(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
							incrementarNotificaciones();
						break;
						case 4:
							//Se actualiza los datos de los vehiculos del usuario activo
							sincronizarVehiculos();
							break;
						case 5:
							//se visualiza una notificacion y se sincronizan el perfil y los vehiculos
							notificacion(data);
							sincronizarPerfil();
							sincronizarVehiculos();
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case 7:
							//tarjeta caducada
							tarjetaCaducada();
						break;
						case 8:
							//aviso tiempo zona azul
							avisoTiempoZonaAzul(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case 50:
						{
							// Code 50: an EV charging stay has ended. The notification is shown
							// first, then the full stay is fetched from the API.
							Log.d("Firebase", " -----------> CASE 50, Ended EVStay");
							notificacion(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);

							// The fetch runs only when an activity, the application and its API
							// client all exist. Otherwise only the notification appears.
							if(AppAmersam.getmActivity() != null && mAppAmersam != null && mAppAmersam.getAparcarApi() != null)
							{
								mAppAmersam.getAparcarApi().getEndedEVStay(data.getInt("e_v_stay_id"), mAppAmersam.getLoginTokenUsuario()).enqueue(new Callback<EVStay>() {
									// Retrofit on Android delivers this callback on the main
									// thread, so the fragment can be replaced directly. The stay
									// goes to FragEVStay as the parcelable argument "evStay".
									@Override
									public void onResponse(Call<EVStay> call, Response<EVStay> response) {
										if (response.isSuccessful()) {
											if (response.body() != null)
											{
												FragEVStay fragEVStay = new FragEVStay();
												Bundle bundle = new Bundle();
												bundle.putParcelable("evStay", response.body());
												fragEVStay.setArguments(bundle);
												AppAmersam.getmActivity().showNormalReplaceFragment(fragEVStay, null);
											}
										}
									}

									// A failed request is dropped without any message to the user.
									@Override
									public void onFailure(Call<EVStay> call, Throwable t) {

									}
								});
							}
						}
						break;
						case 103:
							notificacion(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						case 10:
							Log.d("GCMIntentService", "eliminacion de una promocion de comercio");
							eliminarComercioPromocion(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;

						// Code 112 ends the street stay without a notification, while 12 and 14
						// also show one. In each of them the ongoing stay notification (id 900) is
						// cancelled before the new one is posted.
						case 112:
							Log.d("CASE 12", " -----------> CASE 12, HEM CRIDAT FINALITZAR ESTADA");
							eliminarNotificacion();
							zonaAzulFinalizarEstancia(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;

						case 11:
							altaTarjeta();
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;

						case 12:
							Log.d("CASE 12", " -----------> CASE 12, HEM CRIDAT FINALITZAR ESTADA");
							eliminarNotificacion();
							notificacion(data);
							zonaAzulFinalizarEstancia(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;

						case 13:
							// Code 13 only logs. No wakeful completion is made for it.
							Log.d("CASE 13", " -----------> CASE 13, HEM D'ACTUALITZAR L'APP");
						break;

						case 14:
							Log.d("CASE 14", " -----------> CASE 14, HEM CRIDAT FINALITZAR ESTADA");
							eliminarNotificacion();
							notificacion(data);
							zonaAzulFinalizarEstancia(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;

						case 15:
							Log.d("CASE 15", " -----------> CASE 15, USUARI VALIDAT CORRECTAMENT");
							notificacion(data);
							usuarioValidado();
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;

						case 16:
							notificacion(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
						break;
						// Codes 17 and 18 share one path: they show the time warning as
						// notification id 3. If the home fragment is visible, its onResume is
						// called directly so it redraws with fresh data.
						case 17:
						case 18:
							avisoTiempoZonaAzul(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);

							if(AppAmersam.getmActivity() != null)
							{
								ActMainFrag activity = AppAmersam.getmActivity();
								if(activity.getFragment() != null)
									if(activity.getFragment() instanceof FragInicio )
										activity.getFragment().onResume();
							}
						break;
						case 19:
							notificacion(data);
							GCMBroadcastReceiver.completeWakefulIntent(intent);
							incrementarNotificaciones();
							tarjetaEliminada();
						break;
						case 20:
							// The active-stay request is asynchronous, and its listener does not
							// touch any wakeful intent.
							sincronizarEstacionamientoActivo();
						break;
						case 21:
							//Cierre de sesión: se avisa al usuario y se borran los datos locales.
							if(!mAppAmersam.getPerfilEmail().equals("") && AppAmersam.getmActivity() != null)
							{
								final ActMainFrag mActivity = AppAmersam.getmActivity();

								// Dialog views have to be created on the UI thread. This message
								// is handled off it, so the work is posted to the activity.
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										final Dialog dialogQR = new Dialog(mActivity);
										dialogQR.requestWindowFeature(Window.FEATURE_NO_TITLE);

										// Configuración del Alert Dialog
										LayoutInflater factory = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);// Obteniendo instancia de la clase LayoutInflater
										final View textEntryView = factory.inflate(R.layout.custom_dialog_high_warning, null, false);

										dialogQR.setCanceledOnTouchOutside(false);
										dialogQR.setTitle(R.string.error);

										// show() runs before setContentView and the window
										// changes. The transparent background and full-width
										// layout are applied to the window that now exists.
										dialogQR.show();
										dialogQR.setContentView(textEntryView);
										Window window = dialogQR.getWindow();
										window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
										window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

										TextView txtAlertTitle = dialogQR.findViewById(R.id.alert_title);
										txtAlertTitle.setText(R.string.logoutTitle);

										TextView txtAlertText = dialogQR.findViewById(R.id.alert_text);
										txtAlertText.setText(R.string.logoutBody);

										// ---------------------------------------- OK
										Button cancelar = dialogQR.findViewById(R.id.dialogButtonOK);
										cancelar.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												// The OK button and the logout icon both close every
												// activity in the task through finishAffinity.
												mActivity.finishAffinity();

											}
										});

										// ---------------------------------------- Logout
										ImageView logout = dialogQR.findViewById(R.id.dialogButtonNO);
										logout.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												mActivity.finishAffinity();

											}
										});
									}
								});

							}

							// These run straight away on this thread, without waiting for the
							// dialog. By the time the posted Runnable executes, preferences and
							// the promotions folder may already be gone.
							mAppAmersam.clearAllPreferences();
							mAppAmersam.deleteFolder(new File(mAppAmersam.getComercioPromocionesFolder()));
							mAppAmersam.setIsNotification(false);
						break;
						default:
							Log.d("CASE DESCONEGUT", " ---------> CASE DESCONEGUT");
						break;
					}
				}
			}
		}
		catch (JSONException e) {		e.printStackTrace();    }
	}

	/**
	 * Ends the street stay locally and tells listening screens through a local broadcast. The
	 * stored stay is deleted before any payload key is read.
	 */
	private void zonaAzulFinalizarEstancia(JSONObject data)
	{
		try
		{
			DAO dao = new DAO(this);
			dao.openDB();
			dao.ZonaAzulEstacionamiento().getEstacionamiento();
			dao.ZonaAzulEstacionamiento().deleteAll();
			dao.closeDB();

			// If a required key is missing, getString throws and the generic catch drops the whole
			// broadcast, even though the local stay is already deleted. total_electrico is the
			// only optional amount.
			Intent intent = new Intent("GCMZonaAzulFinalizarEstancia");
			intent.putExtra("calle", data.getString("calle"));
			intent.putExtra("entrada",data.getString("entrada"));
			intent.putExtra("salida",data.getString("salida"));
			intent.putExtra("total",data.getString("total"));
			intent.putExtra("total_euros",data.getString("total_euros"));
			intent.putExtra("total_puntos",data.getString("total_puntos"));

			if(data.has("total_electrico"))
				intent.putExtra("total_electrico",data.getString("total_electrico"));

			intent.putExtra("id",data.getString("id"));
			intent.putExtra("matricula",data.getString("matricula"));
			intent.putExtra("ciudad",data.getString("ciudad"));
			// "vehicle" repeats the plate value under a second extra name, so receivers can read
			// either key.
			intent.putExtra("vehicle", data.getString("matricula"));

			// "modelo" is read only when "marca" is present. A payload with marca but no modelo
			// throws, and no broadcast is sent.
			if( data.has("marca"))
			{
				intent.putExtra("brand", data.getString("marca"));
				intent.putExtra("model", data.getString("modelo"));
			}

			intent.putExtra("minutos",data.getString("minutos"));

			// LocalBroadcastManager delivers only to receivers registered inside this app process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		catch (Exception e)             {            e.printStackTrace();       }
	}

	/**
	 * Depends on mAppAmersam having been set by handleNow.
	 */
	private void eliminarNotificacion()
    {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Cancels the ongoing stay notification (main.Notificacion, id 900) and records that none
        // is showing.
        notificationManager.cancel(900);
        mAppAmersam.setIsNotification(false);
    }

    /**
     * Posts a notification on channel "canal_1" under nIdNotif. Different ids coexist: id 1 for
     * general messages and id 3 for time warnings, and a later call with the same id replaces the
     * earlier one.
     */
    private void visualizarNotificacion(int nIdNotif, String mstrTituloMensaje, String mstrDescripcionMensaje)
    {
        Intent resultIntent = new Intent(this, ActMainFrag.class);
        resultIntent.putExtra("IdNotificacion",nIdNotif);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flag;
        // From API 31 the system requires a mutability flag. Devices on 23 to 30 get
        // FLAG_UPDATE_CURRENT here, unlike in showNoti.
        if (Build.VERSION.SDK_INT >= 31)
            flag = PendingIntent.FLAG_IMMUTABLE;
        else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestId, resultIntent, flag);
        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "canal_1";

        // Necesario para android superior a Oreo
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(mstrTituloMensaje)
                        .setContentText(mstrDescripcionMensaje)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher, null))).getBitmap())
                        .setVibrate(new long[]{100, 250, 100, 500})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setLights(Color.RED, 1000, 3000)
                        .setColor(getResources().getColor(R.color.dark_blue_reus))
                        .setAutoCancel(true);

        // Mostramos la notificación usando Notification Manager
        // Para ello lo que debemos hacer es nombrar nuestro canal de notificaciones:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Necesitamos un nombre y una importancia
            CharSequence name = "Aparcar";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            mBuilder.setChannelId(CHANNEL_ID);
            // Registramos el canal en nuesstro equipo
            mNotifyMgr.createNotificationChannel(channel);
        }
        // Unlike showNoti, the caller's id becomes the notification id.
        mNotifyMgr.notify(nIdNotif, mBuilder.build());
    }

    /**
     * Shows a push as notification id 1. It returns early when the user's profile turns
     * notifications off.
     */
    private void notificacion(JSONObject data)
    {
    	try
        {
			if(!mAppAmersam.getPerfilNotificaciones())
				return;

    		// A missing "titulo" throws and is caught below, so nothing is shown. A missing
    		// "descripcion" falls back to an empty text.
    		String mstrTituloMensaje = data.getString("titulo");
    		String mstrDescripcionMensaje = "";
        	try{	mstrDescripcionMensaje = data.getString("descripcion");}catch (Exception e) {}
        	int nIdNotif = 1;
            visualizarNotificacion(nIdNotif, mstrTituloMensaje, mstrDescripcionMensaje);
        }
        catch (Exception e)             {            e.printStackTrace();       }
    }

	/**
	 * On returnValue 0 the local vehicle table is replaced wholesale: it is deleted, then the
	 * server list is inserted. Any other value leaves the stored vehicles as they were.
	 */
	CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
		@Override
		public void OnGetVehiculos(int returnValue, ArrayList<ItemVehiculo> listItemVehicles) {
			try
			{
				if (returnValue == 0)
				{
					//ACTUALIZAR VEHICULOS
					try
					{
						DAO dao = new DAO(mAppAmersam);
						dao.openDB();
						dao.Vehiculos().deleteVehiculos();
						dao.Vehiculos().setVehiculos(listItemVehicles);
						dao.closeDB();
					}
					catch (Exception e) { e.printStackTrace();  }
				}
			}
			finally
			{
				if(mintent!=null)
					GCMBroadcastReceiver.completeWakefulIntent(mintent);
			}
		}
	};


	private void sincronizarVehiculos()
	{
		try
		{
			// The request is asynchronous, and the table is refreshed later in
			// setOnGetVehiculosListener.
			new CnnGetVehiculos(this, setOnGetVehiculosListener).getVehiculos(mAppAmersam.getLoginTokenUsuario());
		}
		catch (Exception e)             {             e.printStackTrace();          GCMBroadcastReceiver.completeWakefulIntent(mintent); }
	}

	/**
	 * On returnValue 0 the fetched profile is saved through PerfilUsuario. A save failure is only
	 * printed, and the finally block still runs.
	 */
	CnnGetPerfilUsuario.OnGetPerfilUsuarioListener setOnLoginGetPerfilUsuarioListener = new CnnGetPerfilUsuario.OnGetPerfilUsuarioListener()
	{
		@Override
		public void OnGetPerfilUsuario(int returnValue, ItemPerfilUsuario itemPerfilUsuario) {
			try
			{
					if (returnValue == 0)
					{
						//ACTUALIZAR PERFIL
						try
						{
								PerfilUsuario.guardarPerfilUsuario(mAppAmersam, itemPerfilUsuario);
						}
						catch (Exception e) {e.printStackTrace();  }
					}
			}
			finally
			{
				if(mintent!=null)
					GCMBroadcastReceiver.completeWakefulIntent(mintent);
				else
					Log.d("GCM Broadcast", "GCMBroadcastReceiver IS NULL");
			}
		}
	};


	private void sincronizarPerfil()
	{
		try
		{
			// Asynchronous as well: the profile is saved later in
			// setOnLoginGetPerfilUsuarioListener.
			new CnnGetPerfilUsuario(this, setOnLoginGetPerfilUsuarioListener).getPerfilUsuario(mAppAmersam.getLoginTokenUsuario());
		}
		catch (Exception e)             {             e.printStackTrace();          GCMBroadcastReceiver.completeWakefulIntent(mintent); }
	}


	/**
	 * Marks the stored card as inactive. It is the only one of the card helpers that completes the
	 * wakeful intent itself, in its finally block.
	 */
	private void tarjetaCaducada()
	{
		//*********************************************************** TARJETA CADUCADA ACTUALIZACION ************************
		try
		   {
            mAppAmersam.setEstadoTarjeta(false);
		   }
		   catch (Exception e)    {e.printStackTrace();   }
		   finally				   {       GCMBroadcastReceiver.completeWakefulIntent(mintent);            }
	}


	/**
	 * Marks the card as inactive when the server reports that it was removed.
	 */
	private void tarjetaEliminada()
	{
		try
		   {
			mAppAmersam.setEstadoTarjeta(false);
		   }
		   catch (Exception e){            e.printStackTrace();       }
	}


	/**
	 * Marks the profile as validated after the server confirms the user.
	 */
	private void usuarioValidado()
	{
		try
		   {
			mAppAmersam.setPerfilValidado(true);
		   }
		   catch (Exception e){            e.printStackTrace();       }
	}


	/**
	 * Marks the card as active after the server reports that it was registered.
	 */
	private void altaTarjeta()
	{
		try
		   {
			mAppAmersam.setEstadoTarjeta(true);
		   }
		   catch (Exception e){            e.printStackTrace();       }
	}


	/**
	 * Shows a street-zone time warning as notification id 3, so it does not replace general
	 * messages on id 1. Unlike notificacion, it ignores the user's notification preference.
	 */
	private void avisoTiempoZonaAzul(JSONObject data)
	{
		try
		{
			String mstrTituloMensaje = "";
			mstrTituloMensaje = data.getString("titulo");
			String mstrDescripcionMensaje = "";
			try{	mstrDescripcionMensaje = data.getString("descripcion");}catch (Exception e) {}
			int nIdNotif = 3;
			visualizarNotificacion(nIdNotif, mstrTituloMensaje, mstrDescripcionMensaje);
		}
		catch (Exception e)             {            e.printStackTrace();       }
	}


	private void eliminarComercioPromocion(JSONObject data)
	{
		try
		{
			// The promotion id arrives as a string and is converted with the application's
			// parseInt before it is deleted.
			int nPromociotnId = mAppAmersam.parseInt(data.getString("id"));
			ComercioPromocion.eliminarPromocion(this, nPromociotnId);
		}
		catch (Exception e)             {            e.printStackTrace();       }
	}

	/**
	 * Mirrors the server's active street stay locally. The stored row is replaced with the result
	 * before returnValue is inspected.
	 */
	CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener setOnGetEstacionamientoActivo = new CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener() {
		@Override
		public void OnGetEstacionamientoActivo(int returnValue, ItemZonaAzulEstacionamiento estacionamiento) {
			try
			{
				DAO dao = new DAO(getApplication());
				dao.openDB();
				dao.ZonaAzulEstacionamiento().deleteAll();
				dao.ZonaAzulEstacionamiento().setEstacionamiento(estacionamiento);
				dao.closeDB();

				if (estacionamiento != null)
				{
					// An electric stay counts as found even when returnValue is not 0.
					if (returnValue == 0 || estacionamiento.isMblnElectrico())
					{
						Log.d("OnGetEstacionamiento", "Hemos encontrado la estancia en el servidor, todo okey");
						Log.d("OnGetEstacionamiento", "" + estacionamiento.getId());
						Log.d("OnGetEstacionamiento", estacionamiento.getCiudadNombre());
						Log.d("OnGetEstacionamiento", estacionamiento.getMatricula());
						Log.d("OnGetEstacionamiento", estacionamiento.getCalleDescripcion());
					} else {
						// returnValue 1 means the server has no active stay. The local row is
						// deleted again and the ongoing-notification flag is cleared.
						if (returnValue == 1) {
							Log.d("OnGetEstacionamiento", "ESTACIONAMIENTO NO ENCONTRADO ! ! ! ! ! ! ! ! ! !");
							try
							{
								Log.d("OnGetEstacionamiento", "ELIMINAR ESTACIONAMIENTO LOCAL ! ! ! ! ! ! ! ! ! !");
								DAO daoEst = new DAO(getApplication());
								daoEst.openDB();
								daoEst.ZonaAzulEstacionamiento().deleteAll();
								daoEst.closeDB();
								mAppAmersam.setIsNotification(false);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							Log.d("OnGetEstacionamiento", "ESTACIONAMIENTO ENCONTRADO ! ! !");
						}
					}
				}
				else
				{
					// When no stay came back, the row is written again only for returnValue 0.
					if(returnValue == 0)
					{
						dao = new DAO(getApplication());
						dao.openDB();
						dao.ZonaAzulEstacionamiento().setEstacionamiento(estacionamiento);
						dao.closeDB();
					}
				}

				// Screens listening for "GCMZonaAzulActualizarEstancia" receive the stay fields
				// directly, without querying the database.
				Intent intent = new Intent("GCMZonaAzulActualizarEstancia");
				intent.putExtra("calle", estacionamiento.getCalleDescripcion());
				intent.putExtra("entrada",estacionamiento.getFechaHoraEntrada());
				intent.putExtra("salida",estacionamiento.getFechaHoraLimite());
				intent.putExtra("id",estacionamiento.getId());
				intent.putExtra("matricula",estacionamiento.getMatricula());
				intent.putExtra("ciudad",estacionamiento.getCiudadNombre());
				intent.putExtra("color",estacionamiento.getMstrColor());
				intent.putExtra("info", estacionamiento.getMstrInfo());
				LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
			}
			catch (Exception e)             {            Log.d("OnGetEstacionamiento", "error"); e.printStackTrace();            }
			finally							{            Log.d("OnGetEstacionamiento", "final"); }
		}
	};

	private void sincronizarEstacionamientoActivo()
	{
		try
		{
			// Both the login token and the device token are sent, and the result arrives in
			// setOnGetEstacionamientoActivo.
			new CnnGetEstacionamientoActivo(getApplicationContext(), setOnGetEstacionamientoActivo).getEstacionamientoActivo( mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken());
		}
		catch (Exception e)             {             e.printStackTrace();          GCMBroadcastReceiver.completeWakefulIntent(mintent); }
	}

	//***************************************************** NOTIFICACIONES PENDIENTES ************************************************************************
	public void incrementarNotificaciones()
	{
			// Raises the application's count of unread messages by one.
			mAppAmersam.incNotificacionesPendientes();
	}

	//************************************************* PUSH ESTANCIA INICIADA *************************************************
	public void saveDataStayWithQRCodeAccess(JSONObject data, AppAmersam amersam, Activity activity){
		// Handles QR entry in a fixed order. It shows notification 20, stores the vehicle's QR,
		// rewrites the QR stay table with this stay and flags it in progress, then opens the stay
		// summary. A missing title or description leaves an empty string.
		String title = "", description = "";

		try {
			title = data.getString("titulo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			description = data.getString("descripcion");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Id 20 travels only as an extra, because showNoti always posts under id 0.
		buildNotificationEntryExitParking(title, description, 20);

		String make = "", model = "";
		try
		{
			DAO dao = new DAO(activity);
			dao.openDB();
			ArrayList<ItemVehiculo> array_vehiculos = dao.Vehiculos().getVehiculos();
			for(ItemVehiculo vehiculo : array_vehiculos)
			{
				// Every stored vehicle whose plate matches gets the QR. If several match, the last
				// one supplies make and model.
				if(vehiculo.getMatricula().equals(data.getString("vehicle_plate"))){
					vehiculo.setQrCode(data.getString("vehicle_qr"));
					model = vehiculo.getMstrModel();
					make = vehiculo.getMstrBrand();
				}
			}

			// Deleting and re-inserting the whole list is how the changed QR code is persisted.
			// Any exception, including a missing vehicle_plate, skips that step and leaves make
			// and model empty.
			dao.Vehiculos().deleteVehiculos();
			dao.Vehiculos().setVehiculos(array_vehiculos);
			dao.closeDB();

		} catch (Exception e){
			Log.d("Error", "Error saving qr " + e.getMessage());
		}

		DAO dao = new DAO(amersam);
		dao.openDB();
		// The table is emptied first, so it only ever holds the current stay.
		dao.getDaoQrStayParking().deleteTableQrStayParking();


		//Variables que provienen del Json que se debe parsear.
		String qr = "", discount_amount = "", amount_without_discount = "", amount_with_discount = "",
				parking_name = "", vehicle_plate = "", entry_time = "", entry_date = "",
				exit_time = "", exit_date = "", town = "";

		try {
			qr = data.getString("vehicle_qr");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			discount_amount = data.getString("discount_amount");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			amount_without_discount = data.getString("amount_without_discount");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			amount_with_discount = data.getString("amount_with_discount");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			entry_time = data.getString("entry_time");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			entry_date = data.getString("entry_date");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			exit_date = data.getString("exit_date");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			exit_time = data.getString("exit_time");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			town = data.getString("town");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			parking_name = data.getString("parking_name");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			vehicle_plate = data.getString("vehicle_plate");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		// The row always uses id 1 and local stay id 1 with zero coordinates. Each payload field
		// that was missing is stored as an empty string.
		ItemQrStayParking qrStayParking = new ItemQrStayParking(
				1,//id
				town,
				0.0, //latitude
				0.0, //longitude
				"", //idDeviceControl
				"", //interval
				"", //interval_amount
				1, //id_stay_local
				vehicle_plate,
				make,
				model,
				"", //version
				"", //mstrApiVehicleId
				qr,
				discount_amount,
				amount_without_discount,
				amount_with_discount,
				entry_date,
				entry_time,
				exit_date,
				exit_time,
				parking_name
		);

		dao.getDaoQrStayParking().saveDataInTableQrStayParking(qrStayParking);
		dao.closeDB();

		try {
			// The city is set to a fixed name, not taken from the device's location. Failures are
			// ignored.
			LocationManager.getInstance().setNameCity(getApplicationContext(),"Reus");
		} catch (Exception e) {}
		try {
			// The entry time is the device's current time, not the entry_date and entry_time from
			// the payload.
			StayManager.getInstance().setDateHourEnter(activity,amersam.dateToString(new Date()));
		} catch (Exception e) {}
		// The in-progress flag set here is cleared again by saveDataEndStayInParking.
		StayManager.getInstance().setStayQrParkingInProgress(getApplicationContext(),true);

		launchFragmentResumeStayQRCodeParking(activity);
	}

	//**************************************************************************************************************************************************

	public void launchFragmentResumeStayQRCodeParking(Activity activity){

		// Nothing is shown without an activity. Stored circle states are cleared before the
		// summary fragment appears.
		if(activity!=null){
			CircleStatesUtil.getInstance().cleanStorageCircleStates(activity);
			((ActMainFrag)activity).showNormalReplaceFragment(new ResumeStayQRCodeParkingFragment(), null);
		}

	}

	/**
	 * Mirrors saveDataStayWithQRCodeAccess for exit. It uses notification 21, records the device
	 * time as the exit time and also reads "interval", then clears the in-progress flag and opens
	 * the end-of-stay screen.
	 */
	public void saveDataEndStayInParking(JSONObject data, AppAmersam amersam, Activity activity, Fragment fragmentContainers){
		String title ="", description = "", interval = "";

		try {
			title = data.getString("titulo");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			description = data.getString("descripcion");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		String make = "", model = "";
		buildNotificationEntryExitParking(title, description, 21);
		try
		{
			DAO dao = new DAO(activity);
			dao.openDB();

			ArrayList<ItemVehiculo> array_vehiculos = dao.Vehiculos().getVehiculos();
			for(ItemVehiculo vehiculo : array_vehiculos)
			{
				if(vehiculo.getMatricula().equals(data.getString("vehicle_plate"))){
					vehiculo.setQrCode(data.getString("vehicle_qr"));
					model = vehiculo.getMstrModel();
					make = vehiculo.getMstrBrand();
				}
			}

			dao.Vehiculos().deleteVehiculos();
			dao.Vehiculos().setVehiculos(array_vehiculos);
			dao.closeDB();

		} catch (Exception e){
			Log.d("Error", "Error saving qr " + e.getMessage());
		}

		DAO dao = new DAO(amersam);
		dao.openDB();
		dao.getDaoQrStayParking().deleteTableQrStayParking();

		// Recorded before the payload is parsed, so the exit time is the time the push was
		// handled.
		StayManager.getInstance().setDateHourExit(new Date());

		//Variables que provienen del Json que se debe parsear.
		String discount_amount = "", amount_without_discount = "", amount_with_discount = "",
				parking_name = "", vehicle_plate = "", entry_time = "", entry_date = "",
				exit_time = "", exit_date = "", town = "";

		try {
			discount_amount = data.getString("discount_amount");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			amount_without_discount = data.getString("amount_without_discount");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			amount_with_discount = data.getString("amount_with_discount");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			entry_time = data.getString("entry_time");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			entry_date = data.getString("entry_date");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			exit_date = data.getString("exit_date");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			exit_time = data.getString("exit_time");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			town = data.getString("town");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			parking_name = data.getString("parking_name");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			vehicle_plate = data.getString("vehicle_plate");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			interval = data.getString("interval");
		} catch (JSONException e) {
			Log.d("Error", "error: " + e.getMessage());
			e.printStackTrace();
		}

		// Unlike the entry row, this one takes its local stay id from VehicleManager, stores "0"
		// as the API vehicle id, and holds the literal "qrCode" in the QR slot.
		ItemQrStayParking qrStayParking = new ItemQrStayParking(
				1,//id
				town,
				0.0, //latitude
				0.0, //longitude
				"", //idDeviceControl
				interval, //interval
				"", //interval_amount
				VehicleManager.getInstance().getIdVehicle(), //id_stay_local
				vehicle_plate,
				make,
				model,
				"", //version
				"0", //mstrApiVehicleId
				"qrCode",
				discount_amount,
				amount_without_discount,
				amount_with_discount,
				entry_date,
				entry_time,
				exit_date,
				exit_time,
				parking_name
		);

		dao.getDaoQrStayParking().saveDataInTableQrStayParking(qrStayParking);

		dao.closeDB();

		// Clearing this flag ends the in-progress QR stay.
		StayManager.getInstance().setStayQrParkingInProgress(getApplicationContext(),false);

		try{
			launchFragmentVQREndStayParking(activity);
		}catch (Exception e){
			Log.d("Error", "error: " + e.getMessage());
		}
	}

	/**
	 * When the activity has no current fragment, the screen is loaded with loadFragment. Otherwise
	 * it replaces the current one. Exceptions from either path are only logged.
	 */
	public void launchFragmentVQREndStayParking(Activity activity){
		if(activity!=null){
			try{
				if(((ActMainFrag)activity).getFragment() == null){
					((ActMainFrag)activity).loadFragment(new VQREndStayParkingFragment());
				}else {
					try{
						((ActMainFrag)activity).showNormalReplaceFragment(new VQREndStayParkingFragment(), null, false);
					}catch (Exception e){
						Log.d("Error", e.getMessage());
					}
				}
			}catch (Exception e)
			{
				Log.d("Error", "error: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns an empty string when there is no activity or no geolocation helper. Otherwise it
	 * resolves the city from the coordinates below.
	 */
	private String getCurrentNameCity(Activity activity){
		if(activity!=null && ((ActMainFrag)activity).geolocalizacion()!=null){
			return ((ActMainFrag)activity).geolocalizacion().getNameCity(getCurrentLatitude(activity),getCurrentLongitude(activity));
		}else{
			return "";
		}
	}

	/**
	 * Returns 0.0 when there is no activity or no geolocation helper.
	 */
	private double getCurrentLatitude(Activity activity){
		if(activity!=null && ((ActMainFrag)activity).geolocalizacion()!=null)
			return ((ActMainFrag)activity).geolocalizacion().getLatitud();
		else
			return 0.0;
	}

	/**
	 * Returns 0.0 when there is no activity or no geolocation helper.
	 */
	private double getCurrentLongitude(Activity activity){
		if(activity!=null && ((ActMainFrag)activity).geolocalizacion()!=null)
			return ((ActMainFrag)activity).geolocalizacion().getLongitud();
		else
			return 0.0;
	}

	/**
	 * typeNotification reaches showNoti as nIdNotif, so it ends up only in the tap intent's extra.
	 */
	private void buildNotificationEntryExitParking(String titleNotification, String descriptionNotification, int typeNotification)
	{
		showNotification(titleNotification,descriptionNotification,typeNotification);
	}

	private void showNotification(String notificationContentTitle, String notificationText, int idNotification){

		// This intent is passed to showNoti as resultIntent, while the intent actually used on tap
		// is built inside showNoti.
		Intent intent = new Intent(getApplicationContext(), ActMainFrag.class);
		showNoti(notificationContentTitle, notificationText, intent, idNotification);
	}

	private void parkingEntrada(JSONObject data) {
	}

	private void parkingSalida(JSONObject data) {
	}

}
