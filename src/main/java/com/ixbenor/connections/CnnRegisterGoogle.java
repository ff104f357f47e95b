/*
 * Sends a Google-based sign-up to the server's register-google web service and delivers the
 * server's result code to a listener. The constructor builds the endpoint from the application's
 * server address and stores the listener. Each register call packs its arguments into a new
 * background task, which posts them through HttpPostAux and reads retCode from the JSON reply,
 * using 999 when the reply is unusable. On completion the listener gets the code and the same
 * profile values that were sent.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnRegisterGoogle {

    public static enum Modo {
        REGISTRO,
        EDICION
    }

	/**
	 * Server base address and the endpoint derived from it; both are set once here and used by
	 * every task this instance starts.
	 */
	private String	mstrIpServer, mstrUrlConnect;
/**
 * Single request helper shared by all tasks started from this instance.
 */
private HttpPostAux post;
/**
 * Used both to reach the application object and as the request helper's context; it stays
 * referenced while this connector exists.
 */
private Context mcontext;
	/***********************************
	 * METODOS
	 *****************************************/

	public CnnRegisterGoogle(Context context, OnRegisterGoogleListener listener) {
        // setOnRegisterGoogleListener is the listener field declared at the end of the class, not
        // a method; this is its only assignment.
        setOnRegisterGoogleListener = listener;
        mcontext = context;
		// The cast throws ClassCastException unless the application object is an AppAmersam.
		mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/register-google";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
	}

	/**
	 * Fire-and-forget: the method returns before the request is made, and the result comes back
	 * through OnRegisterGoogle. A fresh task per call is required because one AsyncTask cannot be
	 * executed twice.
	 */
	public void register(String token,
						 String nombre,
						 String email,
						 String matricula,
						 String descripcion_vehicle,
						 boolean notificaciones,
						 boolean recibir_tickets,
						 String idioma,
						 int minutos_aviso_zona_azul,
						 String idAccount,
						 String idToken
	) {
		cAsyncRegisterGoogle tarea = new cAsyncRegisterGoogle(token,
				nombre,
				email,
				matricula,
				descripcion_vehicle,
				notificaciones,
				recibir_tickets,
				idioma,
				minutos_aviso_zona_azul,
				idAccount,
				idToken);
		tarea.execute();
	}

	/**
	 * Snapshot of one register call's arguments, sent in the background and then returned
	 * unchanged to the listener.
	 */
	private class cAsyncRegisterGoogle extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private String mstrNombre;
		private String mstrEmail;
		private String mstrMatricula;
		private String mstrDescripcioVehicle;
		private boolean mblnNotificaciones;
		private boolean mblnRecibirTicket;
		private String mstrIdioma;
		private int mintMinutosAvisoZonaAzul;
		private String mstrIdAccount;
		private String mstrIdToken;


		/**
		 * Values are stored without checks, so nulls are passed on into the request.
		 */
		public cAsyncRegisterGoogle(
				String token,
				String nombre,
				String email,
				String matricula,
				String descripcion_vehicle,
				boolean notificaciones,
				boolean recibir_tickets,
				String idioma,
				int minutos_aviso_zona_azul,
				String idAccount,
				String idToken){
			mstrTokenUsuario = token;
			mstrNombre = nombre;
			mstrEmail = email;
			mstrMatricula = matricula;
			mstrDescripcioVehicle = descripcion_vehicle;
			mblnNotificaciones = notificaciones;
			mblnRecibirTicket = recibir_tickets;
			mstrIdioma = idioma;
			mintMinutosAvisoZonaAzul = minutos_aviso_zona_azul;
			mstrIdAccount = idAccount;
			mstrIdToken = idToken;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 * Realizamos la llamada al servicio en segundo plano y obtenemos el retCode.
		 */

		@Override
		protected Integer doInBackground(Void... params) {
			// Executed on a worker thread; the Integer returned here is the retCode that
			// onPostExecute receives.
			return registerGoogle(	mstrTokenUsuario,
										mstrNombre,
										mstrEmail,
										mstrMatricula,
										mstrDescripcioVehicle,
										mblnNotificaciones,
										mblnRecibirTicket,
										mstrIdioma,
										mintMinutosAvisoZonaAzul,
										mstrIdAccount,
										mstrIdToken
			);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */

		@Override
		protected void onPostExecute(Integer retCode) {
			super.onPostExecute(retCode);
			// onPostExecute runs on the UI thread; if no listener was given, the code is simply
			// discarded.
			if (setOnRegisterGoogleListener != null) {
				// The api token is the only sent value that is not handed back.
				setOnRegisterGoogleListener.OnRegisterGoogle(	retCode,
																	mstrNombre,
																	mstrEmail,
																	mstrMatricula,
																	mstrDescripcioVehicle,
																	mblnNotificaciones,
																	mblnRecibirTicket,
																	mstrIdioma,
																	mintMinutosAvisoZonaAzul,
																	mstrIdAccount,
																	mstrIdToken
				);
			}
		}

		/**
		 * Tarea de registro mediante Google en el servicio "register-google"
		 *
		 * @param token						'token' obtenido del registro
		 * @param nombre					nombre introducido por el usuario
		 * @param email						email introducido por el usuario
		 * @param matricula					matr&iacute;cula introducida por el usuario
		 * @param descripcion_vehicle		descripci&oacute;n del veh&iacute;culo introducida por el usuario
		 * @param notificaciones			Indicar si se reciben 'push'
		 * @param recibir_tickets			Indicar si se reciben emails con los tickets
		 * @param idioma					Idioma
		 * @param minutos_aviso_zona_azul	minutos de antelaci&oacute;n con el que se recibe la notificaci&oacute;n
		 *                                  de aviso de zona azul
		 * @param idAccount					identificador de la cuenta de Google
		 * @param idToken					'id_token' obtenido al autenticarse con Google
		 ***/

		private Integer registerGoogle(
				String token,
				String nombre,
				String email,
				String matricula,
				String descripcion_vehicle,
				boolean notificaciones,
				boolean recibir_tickets,
				String idioma,
				int minutos_aviso_zona_azul,
				String idAccount,
				String idToken
		) {
			JSONObject jsonResponse;
			// 999 si no hay respuesta v&aacute;lida del servidor
			int intRetCode = 999;

			// Each pair's key is a server field name, so changing a key changes what the server
			// sees.
			ArrayList<NameValuePair> registerValues = new ArrayList<>();

			try {
			    registerValues.add(new BasicNameValuePair("api_token", token));
				registerValues.add(new BasicNameValuePair("nombre", nombre));
				registerValues.add(new BasicNameValuePair("email", email));
				registerValues.add(new BasicNameValuePair("matricula", matricula));
				registerValues.add(new BasicNameValuePair("descripcion_vehiculo", descripcion_vehicle));
				// Flags are encoded as "1" for true and "0" for false; notificaciones false, for
				// example, sends notificaciones=0.
				registerValues.add(new BasicNameValuePair("notificaciones", notificaciones ? "1" : "0"));
				registerValues.add(new BasicNameValuePair("recibir_ticket", recibir_tickets ? "1" : "0"));
				registerValues.add(new BasicNameValuePair("idioma", idioma));
				// The minutes are sent as decimal text, so 30 becomes "30", with no range check.
				registerValues.add(new BasicNameValuePair("minutos_aviso_zona_azul", String.valueOf(minutos_aviso_zona_azul)));
				registerValues.add(new BasicNameValuePair("id_account", idAccount));
				registerValues.add(new BasicNameValuePair("id_token", idToken));

				// When the helper returns null the code remains 999; otherwise retCode must be
				// convertible to int, or getInt throws JSONException.
				if ((jsonResponse = post.getServerData(registerValues, mstrUrlConnect, mcontext)) != null) {
					intRetCode = jsonResponse.getInt("retCode");
				}

			} catch (JSONException e1) {
				// A bad or missing retCode is only printed, and the method still returns 999.
				e1.printStackTrace();
			} catch (Throwable e1) {
				// Every other failure is swallowed, so the task still finishes with 999 and the
				// listener is called.
				return intRetCode;
			}

			return intRetCode;
		}

	}

	/***********************************
	 * LISTENERS
	 *****************************************/

	private OnRegisterGoogleListener
			setOnRegisterGoogleListener;

	/**
	 * Abstract callback that callers subclass to receive the registration result.
	 */
	public static abstract class OnRegisterGoogleListener {
        /**
         * Invoked on the UI thread once per register call, with the server code (999 without a
         * usable reply) and the values that were sent.
         */
        public abstract void OnRegisterGoogle(
				int retCode,
				String nombre,
				String email,
				String matricula,
				String descripcionVehiculo,
				boolean notificaciones,
				boolean recibirTicket,
				String idioma,
				int minutosAvisoZonaAzul,
				String mstrIdAccount,
				String mstrIdToken
		);
	}

}
