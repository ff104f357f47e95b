/*
 * Deletes one vehicle on the server through /ws/del_vehiculo. delVehiculos starts an AsyncTask
 * that posts the token and the vehicle id, then passes the server's retCode to the
 * OnDelVehiculosListener on the main thread. Unlike the other request classes here, it sends the
 * code to no logout check. The task never yields null, so the listener is called on every outcome:
 * 999 for no reply or an unreadable reply, otherwise the server's code.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnDelVehiculos {

	private Context mcontext;
	private String mstrIpServer;
	private HttpPostAux post;
	private String mstrUrlConnect;
	private OnDelVehiculosListener setOnDelVehiculosListener;
	
	public CnnDelVehiculos(Context context, OnDelVehiculosListener l) {
		setOnDelVehiculosListener = l;
		mcontext = context;
		mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/ws/del_vehiculo";
		Log.d("WEBSERVICE", mstrUrlConnect);
		post = new HttpPostAux();
	}
	
	public void delVehiculos(String strTokenUsuario, int idVehicle) {
		cAsyncDelVehiculos cAsync = new cAsyncDelVehiculos(strTokenUsuario, idVehicle);
		cAsync.execute();
	}

	public static abstract class OnDelVehiculosListener {
		public abstract void OnDelVehiculos(int retCode);
	}	
	
	private class cAsyncDelVehiculos extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private int mintId;
		
		/**
		 * The int id from delVehiculos is boxed into Integer here and unboxed into mintId.
		 */
		public cAsyncDelVehiculos(String strTokenUsuario, Integer idVehicle) {
			mstrTokenUsuario = strTokenUsuario;
			mintId = idVehicle;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return delVehiculos(mstrTokenUsuario, mintId);
		}	
		
		@Override
		protected void onPostExecute(Integer intRetCode) {
			super.onPostExecute(intRetCode);

			// intRetCode is never null on this path, so unboxing it for the listener cannot fail.
			if (setOnDelVehiculosListener != null) 
				setOnDelVehiculosListener.OnDelVehiculos(intRetCode);
		}		
		
		private Integer delVehiculos(String strTokenUsuario, int intIdVehicle) {
			Integer intRetCode = 999;
			
			JSONObject json;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try {
				
				pairs.add(new BasicNameValuePair("api_token", strTokenUsuario));
				// The id is sent as a decimal string; vehicle 42 becomes "42".
				pairs.add(new BasicNameValuePair("id", "" + intIdVehicle));
				json = post.getServerData(pairs, mstrUrlConnect, mcontext);

				// No reply leaves the status at 999.
				if (json == null) return intRetCode;
			
				intRetCode = json.getInt("retCode");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable th) {
			}
			
			// Other Throwables are swallowed, and the status stays 999 unless retCode was already
			// read.
			return intRetCode;
		}			
	
	}		
	
}
