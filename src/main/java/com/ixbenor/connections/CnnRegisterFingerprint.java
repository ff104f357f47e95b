/*
 * Registers a device identifier for a user token with the server's register-fingerprint web
 * service and passes the resulting code to a listener. Each registerFingerprint call starts a new
 * background task, which posts api_token and imei through HttpPostAux and reads retCode from the
 * JSON reply. It falls back to 999 when there is no usable reply.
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

public class CnnRegisterFingerprint {

	private String	mstrIpServer,
					mstrUrlConnect;
	private HttpPostAux post;
	private Context mcontext;


	/***********************************
	 * METODOS
	 *****************************************/

	public CnnRegisterFingerprint(Context context, OnREgisterFingerprintListener listener) {

		// Despite its setter-like name this is the listener field, assigned only here; when it is
		// null, the result is discarded.
		setOnRegisterFingerprintListener = listener;
        mcontext = context;
		// The cast requires the application object to be an AppAmersam, or construction throws
		// ClassCastException.
		mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/register-fingerprint";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
	}

	/**
	 * Returns immediately; the code arrives later through OnREgisterFingerprint. A new task is
	 * created per call because an AsyncTask runs only once.
	 */
	public void registerFingerprint(
			String token,
			String imei) {
		cAsyncRegisterFingerprint tarea = new cAsyncRegisterFingerprint(
                token,
                imei);
		tarea.execute();
	}

	private class cAsyncRegisterFingerprint extends AsyncTask<Void, Void, Integer> {


        private String mstrTokenUsuario;
		private String mstrImei;

		public cAsyncRegisterFingerprint(
				String tokenusuario,
				String imei
				){
			mstrTokenUsuario = tokenusuario;
			mstrImei = imei;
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
            // Runs on a worker thread; its return value is delivered to onPostExecute on the UI
            // thread.
            return registerFingerprint(
                    mstrTokenUsuario,
                    mstrImei);
        }

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */

		@Override
		protected void onPostExecute(Integer retCode) {
			super.onPostExecute(retCode);
			if (setOnRegisterFingerprintListener != null) {
				setOnRegisterFingerprintListener.OnREgisterFingerprint(	retCode);
			}
		}

		/**
		 * Tarea de registro mediante fingerprint en el servicio "register-fingerprint"
		 *
		 * @param tokenUsuario				'token' obtenido del registro
		 * @param imei					identificador del dispositivo
		 ***/

		private Integer registerFingerprint(String tokenUsuario, String imei) {
			JSONObject jsonResponse;
			// 999 si no hay respuesta v&aacute;lida del servidor
			int intRetCode = 999;

			ArrayList<NameValuePair> registerValues = new ArrayList<>();

			try {

				Log.d("RegisterFingerprint", "imei: "+ imei);

				// Both values are sent as given, including null, since nothing checks them
				// beforehand.
				registerValues.add(new BasicNameValuePair("api_token", 				tokenUsuario));
				registerValues.add(new BasicNameValuePair("imei",  					imei));


				// If the helper returns null, the code stays 999; a reply without an
				// int-convertible retCode throws JSONException, which is printed below and also
				// yields 999.
				if ((jsonResponse = post.getServerData(registerValues, mstrUrlConnect, mcontext)) != null) {
					intRetCode = jsonResponse.getInt("retCode");
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Throwable e1) {
				// Other failures are swallowed, so onPostExecute still reports 999 to the
				// listener.
				return intRetCode;
			}

			return intRetCode;
		}

	}

	/***********************************
	 * LISTENERS
	 *****************************************/

	private OnREgisterFingerprintListener
			setOnRegisterFingerprintListener;

	public static abstract class OnREgisterFingerprintListener {
        /**
         * Receives only the code; the token and imei that were sent are not passed back.
         */
        public abstract void OnREgisterFingerprint(int retCode);
	}

}
