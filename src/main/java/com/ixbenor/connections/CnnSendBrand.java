/*
 * Sends a device's push and hardware details for a user token to the server's set_device_brand web
 * service and reports the server's code to a listener. setBrand starts a new background task that
 * posts the token, the imei and the value passed as brand, along with brand, model and version
 * data read from the application object and two fixed flags. A reply whose retCode can be read
 * also marks the application object as having sent its brand.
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

public class CnnSendBrand {

	private String	mstrIpServer,
					mstrUrlConnect;
	private HttpPostAux post;
	private Context mcontext;


	/***********************************
	 * METODOS
	 *****************************************/

	public CnnSendBrand(Context context, OnSetBrandListener listener) {
        // Despite its setter-like name this is the listener field, assigned only here; when it is
        // null, results are dropped.
        setOnSetBrandListener = listener;
        mcontext = context;
		mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/set_device_brand";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
	}

	/**
	 * Returns at once and reports through OnSetBrand. The third argument is sent to the server
	 * under sender_id, not brand.
	 */
	public void setBrand(String token,
							String imei,
							String brand) {
		cAsyncSetBrand tarea = new cAsyncSetBrand(token,
				imei,
				brand);
		tarea.execute();
	}

	private class cAsyncSetBrand extends AsyncTask<Void, Void, Integer> {


        private String mstrTokenUsuario;
		private String mstrImei;
		/**
		 * Holds the third setBrand argument, which the request sends under the key sender_id.
		 */
		private String mstrSenderId;

		public cAsyncSetBrand(
				String token,
				String imei,
				String brand
				){
			mstrTokenUsuario = token;
			mstrImei = imei;
			mstrSenderId = brand;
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
            // Runs on a worker thread; its result reaches onPostExecute on the UI thread.
            return setBrand(
                    mstrTokenUsuario,
                    mstrImei,
                    mstrSenderId);
        }

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */

		@Override
		protected void onPostExecute(Integer retCode) {
			super.onPostExecute(retCode);
			if (setOnSetBrandListener != null) {
				setOnSetBrandListener.OnSetBrand(	retCode);
			}
		}

		/**
		 * Env&iacute;o de los datos del dispositivo al servicio "set_device_brand"
		 *
		 * @param token					'token' obtenido
		 * @param imei					identificador del dispositivo
		 * @param brand					identificador de push
		 ***/

		private Integer setBrand(String token, String imei, String brand) {
			JSONObject jsonResponse;
			// 999 si no hay respuesta v&aacute;lida del servidor
			int intRetCode = 999;

			ArrayList<NameValuePair> registerValues = new ArrayList<>();

			try {

				Log.d("setBrand", "imei: "+ imei);
				Log.d("setBrand", "brand: "+ brand);

				registerValues.add(new BasicNameValuePair("api_token", 				token));
				registerValues.add(new BasicNameValuePair("imei",  					imei));
                // The caller's value goes out as sender_id, while brand and model below come from
                // the application object, not from the caller.
                registerValues.add(new BasicNameValuePair("sender_id",              brand));
				registerValues.add(new BasicNameValuePair("brand",  				((AppAmersam)mcontext.getApplicationContext()).getBrand()));
				registerValues.add(new BasicNameValuePair("model",  				((AppAmersam)mcontext.getApplicationContext()).getModel()));
				// id_sistema and firebase are always "1".
				registerValues.add(new BasicNameValuePair("id_sistema",  			"1"));
				registerValues.add(new BasicNameValuePair("firebase",  				"1"));
				registerValues.add(new BasicNameValuePair("sistema_version",  		((AppAmersam)mcontext.getApplicationContext()).getSistemaVersion()));
				registerValues.add(new BasicNameValuePair("app_version",  			((AppAmersam)mcontext.getApplicationContext()).getAppVersion()));


				// setBrandSended(true) runs only after retCode has been read from a non-null
				// reply; if the reply is null or getInt throws, the flag is left as it was and the
				// code stays 999.
				if ((jsonResponse = post.getServerData(registerValues, mstrUrlConnect, mcontext)) != null) {
					intRetCode = jsonResponse.getInt("retCode");
					((AppAmersam)mcontext.getApplicationContext()).setBrandSended(true);

				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Throwable e1) {
				// Other failures return 999, unless setBrandSended itself throws, in which case
				// the code already read from the server is returned.
				return intRetCode;
			}

			return intRetCode;
		}

	}

	/***********************************
	 * LISTENERS
	 *****************************************/

	private OnSetBrandListener
			setOnSetBrandListener;

	public static abstract class OnSetBrandListener {
        /**
         * Receives only the code; none of the sent values are passed back.
         */
        public abstract void OnSetBrand(int retCode);
	}

}
