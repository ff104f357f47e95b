/*
 * Sends a Facebook-based sign-up to the server's register-facebook web service and reports the
 * server's result code back to the caller. The constructor fixes the endpoint from the
 * application's server address and keeps the listener. Each register call copies its arguments
 * into a fresh background task, which posts them as name-value pairs through HttpPostAux and reads
 * retCode from the JSON reply. When the task finishes, the listener gets that code together with
 * the profile values that were sent, so the caller need not keep its own copy. A code of 999 means
 * there was no usable reply.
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

public class CnnRegisterFacebook {

    public static enum Modo {
        REGISTRO,
        EDICION
    }

	/**
	 * Base server address and the full endpoint built from it, both fixed at construction and
	 * shared by every task this instance starts.
	 */
	private String	mstrIpServer, mstrUrlConnect;
/**
 * One request helper created in the constructor and reused by each background task's request.
 */
private HttpPostAux post;
/**
 * Passed to the request helper and used to reach the application object; it is held for as long as
 * this connector lives.
 */
private Context mcontext;
	/***********************************
	 * METODOS
	 *****************************************/

	public CnnRegisterFacebook(Context context, OnRegisterFacebookListener listener) {
        // Although named like a setter, setOnRegisterFacebookListener is the listener field
        // declared near the end of the class; it is assigned only here, so the listener cannot
        // change after construction.
        setOnRegisterFacebookListener = listener;
        mcontext = context;
		// The cast requires the application object to be an AppAmersam; any other Application
		// class makes the constructor throw ClassCastException.
		mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        // The path is appended with no separator handling, so whatever getServerIp returns is used
        // verbatim as the prefix.
        mstrUrlConnect = mstrIpServer + "/ws/register-facebook";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
	}

	/**
	 * Starts the registration asynchronously and returns at once; the outcome arrives only through
	 * the listener's OnRegisterFacebook. A new task is built per call because an AsyncTask
	 * instance can be executed only once, so each call to register starts an independent request.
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
		cAsyncRegisterFacebook tarea = new cAsyncRegisterFacebook(token,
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
	 * The fields hold the arguments of a single register call, so doInBackground can send them and
	 * onPostExecute can hand them back unchanged.
	 */
	private class cAsyncRegisterFacebook extends AsyncTask<Void, Void, Integer> {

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
		 * Only stores the values; nothing is validated here, so null strings travel on into the
		 * request pairs.
		 */
		public cAsyncRegisterFacebook(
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
			// Runs off the UI thread; the Integer returned here becomes the retCode argument of
			// onPostExecute.
			return registerFacebook(	mstrTokenUsuario,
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
			// onPostExecute runs on the UI thread, so the listener may touch views directly; with
			// a null listener the result is dropped.
			if (setOnRegisterFacebookListener != null) {
				// Hands back the sent profile values alongside the code, but not the api token.
				setOnRegisterFacebookListener.OnRegisterFacebook(	retCode,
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
		 * Tarea de registro mediante Facebook en el servicio "register-facebook"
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
		 * @param idAccount					identificador de la cuenta de Facebook
		 * @param idToken					'id_token' obtenido al autenticarse con Facebook
		 ***/

		private Integer registerFacebook(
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

			// The keys below are the field names the server receives, so renaming one changes the
			// request.
			ArrayList<NameValuePair> registerValues = new ArrayList<>();

			try {
			    registerValues.add(new BasicNameValuePair("api_token", token));
				registerValues.add(new BasicNameValuePair("nombre", nombre));
				registerValues.add(new BasicNameValuePair("email", email));
				registerValues.add(new BasicNameValuePair("matricula", matricula));
				registerValues.add(new BasicNameValuePair("descripcion_vehiculo", descripcion_vehicle));
				// Booleans go out as "1" or "0"; for example, notificaciones true and
				// recibir_tickets false send notificaciones=1 and recibir_ticket=0.
				registerValues.add(new BasicNameValuePair("notificaciones", notificaciones ? "1" : "0"));
				registerValues.add(new BasicNameValuePair("recibir_ticket", recibir_tickets ? "1" : "0"));
				registerValues.add(new BasicNameValuePair("idioma", idioma));
				// The int is sent as decimal text, so 15 becomes "15"; no range check is applied,
				// so 0 or a negative value is sent as is.
				registerValues.add(new BasicNameValuePair("minutos_aviso_zona_azul", String.valueOf(minutos_aviso_zona_azul)));
				registerValues.add(new BasicNameValuePair("id_account", idAccount));
				registerValues.add(new BasicNameValuePair("id_token", idToken));

				// A null reply leaves intRetCode at 999; a non-null reply must hold a retCode
				// convertible to int, or getInt throws JSONException.
				if ((jsonResponse = post.getServerData(registerValues, mstrUrlConnect, mcontext)) != null) {
					intRetCode = jsonResponse.getInt("retCode");
				}

			} catch (JSONException e1) {
				// A missing or unreadable retCode is only printed, and execution falls through to
				// return 999.
				e1.printStackTrace();
			} catch (Throwable e1) {
				// Any other failure, including runtime exceptions from the request helper, is
				// swallowed and reported as 999, so onPostExecute still calls the listener.
				return intRetCode;
			}

			return intRetCode;
		}

	}

	/***********************************
	 * LISTENERS
	 *****************************************/

	private OnRegisterFacebookListener
			setOnRegisterFacebookListener;

	/**
	 * Callers subclass this abstract class to receive the result.
	 */
	public static abstract class OnRegisterFacebookListener {
        /**
         * Called once per register call, on the UI thread, with the server code (999 when there
         * was no usable reply) and the values that were sent.
         */
        public abstract void OnRegisterFacebook(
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
