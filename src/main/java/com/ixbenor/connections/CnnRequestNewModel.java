/*
 * Asks the server's request_new_model web service to handle a device model name for a user token,
 * then reports the server's code to a listener. A call to requestNewModel starts a fresh
 * background task that sends the token, the model, a fixed system id, and the OS and app versions
 * read from the application object. The task reads retCode from the JSON reply and falls back to
 * 999 when there is no usable answer.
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

public class CnnRequestNewModel {

	private String	mstrIpServer,
					mstrUrlConnect;
	private HttpPostAux post;
	private Context mcontext;


	/***********************************
	 * METODOS
	 *****************************************/

	public CnnRequestNewModel(Context context, OnRequestNewModelListener listener) {
		// Despite its setter-like name this is the listener field, assigned only here; when it is
		// null, results are dropped.
		setOnRequestNewModelListener = listener;
        mcontext = context;
		// The cast requires the application object to be an AppAmersam, or the constructor throws
		// ClassCastException.
		mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/request_new_model";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
	}

	/**
	 * Asynchronous: it returns at once, and the result comes only through OnRequestNewModel. Each
	 * call builds a new task because an AsyncTask executes only once.
	 */
	public void requestNewModel(String token,
						 String model			    ) {
		cAsyncRequestNewModel tarea = new cAsyncRequestNewModel(token, model);
		tarea.execute();
	}

	private class cAsyncRequestNewModel extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private String mstrModel;

		public cAsyncRequestNewModel(String token, String model){
			mstrTokenUsuario = token;
            mstrModel = model;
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
			// Runs on a worker thread; the returned code reaches onPostExecute on the UI thread.
			return requestNewModel(mstrTokenUsuario, mstrModel);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */

		@Override
		protected void onPostExecute(Integer retCode) {
			super.onPostExecute(retCode);
			if (setOnRequestNewModelListener != null) {
				setOnRequestNewModelListener.OnRequestNewModel(	retCode);
			}
		}

		/**
		 * Tarea de request new model
		 *
		 * @param model					modelo del dispositivo
		 ***/

		private Integer requestNewModel(String token, String model) {
			JSONObject jsonResponse;
			// 999 si no hay respuesta v&aacute;lida del servidor
			int intRetCode = 999;

			ArrayList<NameValuePair> registerValues = new ArrayList<>();

			try {

				Log.d("RequestNewModel", "model: "+ model);

				registerValues.add(new BasicNameValuePair("api_token", 				token));
				registerValues.add(new BasicNameValuePair("model",  				model));
				// id_sistema is the constant "1" on every request, while the two versions are
				// fetched from the application object at send time, on the worker thread.
				registerValues.add(new BasicNameValuePair("id_sistema",  			"1"));
				registerValues.add(new BasicNameValuePair("sistema_version",  		((AppAmersam)mcontext.getApplicationContext()).getSistemaVersion()));
				registerValues.add(new BasicNameValuePair("app_version",  			((AppAmersam)mcontext.getApplicationContext()).getAppVersion()));

				// A null reply keeps 999; a retCode that is missing or not convertible to int
				// throws JSONException, which is printed below and leaves 999.
				if ((jsonResponse = post.getServerData(registerValues, mstrUrlConnect, mcontext)) != null) {
					intRetCode = jsonResponse.getInt("retCode");
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Throwable e1) {
				// Any other failure is swallowed and reported as 999, so the listener is still
				// called.
				return intRetCode;
			}

			return intRetCode;
		}

	}

	/***********************************
	 * LISTENERS
	 *****************************************/

	private OnRequestNewModelListener
			setOnRequestNewModelListener;

	public static abstract class OnRequestNewModelListener {
        /**
         * Receives only the code; the model that was sent is not passed back.
         */
        public abstract void OnRequestNewModel(int retCode);
	}

}
