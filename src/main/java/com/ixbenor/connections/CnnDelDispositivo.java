/*
 * Removes a device registration on the server through /ws/del_dispositivo. delDispositivo starts
 * an AsyncTask that posts the token, imei, sender id and firebase sender id, then passes the
 * server's retCode to the OnDelDispositivoListener on the main thread. Each returned code is first
 * given to AutoLogoutUtil; when that reports a forced logout, the task yields null and the
 * listener is skipped. Failures to reach or read the server yield 999.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.utils.AutoLogoutUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnDelDispositivo {

	private Context mcontext;
	private String mstrIpServer;
	private HttpPostAux post;
	private String mstrUrlConnect;
	private OnDelDispositivoListener setOnDelDispositivoListener;
	
	public CnnDelDispositivo(Context context, OnDelDispositivoListener l) {
		setOnDelDispositivoListener = l;
		mcontext = context;
		mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/ws/del_dispositivo";
		Log.d("WEBSERVICE", mstrUrlConnect);
		post = new HttpPostAux();
	}
	
	public void delDispositivo(String strTokenUsuario, String strImei, String strSenderId, String firebaseSenderId) {
		cAsyncDelDispositivo cAsync = new cAsyncDelDispositivo(strTokenUsuario, strImei, strSenderId, firebaseSenderId);
		cAsync.execute();
	}

	
	
	public static abstract class OnDelDispositivoListener {
		public abstract void OnDelDispositivo(int retCode);
	}	
	
	private class cAsyncDelDispositivo extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private String mstrImei;
		private String mstrSenderId;
		private String mstrFirebaseSenderId;
		
		public cAsyncDelDispositivo(String token, String imei, String senderId, String firebaseSenderId) {
			mstrTokenUsuario = token;
			mstrImei = imei;
			mstrSenderId = senderId;
			mstrFirebaseSenderId = firebaseSenderId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return delDispositivo(mstrTokenUsuario, mstrImei, mstrSenderId, mstrFirebaseSenderId);
		}	
		
		@Override
		protected void onPostExecute(Integer intRetCode) {
			super.onPostExecute(intRetCode);

			// intRetCode is null when a forced logout happened; its notice takes over and the
			// listener is not called.
			if (setOnDelDispositivoListener != null && intRetCode != null) 
				setOnDelDispositivoListener.OnDelDispositivo(intRetCode);
		}		
		
		private Integer delDispositivo(String strTokenUsuario, String strImei, String senderId, String firebaseSenderId) {
			// 999 is returned when the server sends no JSON or retCode cannot be read.
			Integer intRetCode = 999;
			
			JSONObject json;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try {
				
                boolean logoutForced = false;

				// Logs the token, imei and sender id under the DelDispositivo tag;
				// firebaseSenderId is sent but not logged.
				Log.d("DelDispositivo","token: "+ strTokenUsuario);
				Log.d("DelDispositivo","imei: "+ strImei);
				Log.d("DelDispositivo","sender_id: "+ senderId);
		
				pairs.add(new BasicNameValuePair("api_token", strTokenUsuario));
				pairs.add(new BasicNameValuePair("imei", strImei));
				pairs.add(new BasicNameValuePair("sender_id", senderId));
				pairs.add(new BasicNameValuePair("firebase_sender_id", firebaseSenderId));

				json = post.getServerData(pairs, mstrUrlConnect, mcontext);
				
				if (json == null) return intRetCode;
			
				// A missing retCode throws JSONException before the assignment, so 999 stays.
				intRetCode = json.getInt("retCode");
                AutoLogoutUtil autoLogoutUtil = AutoLogoutUtil.getInstance((AppAmersam) mcontext.getApplicationContext());
                // When checkResponseServiceForExecuteLogout returns true, null is returned instead
                // of the code.
                logoutForced = autoLogoutUtil.checkResponseServiceForExecuteLogout(intRetCode);
				if (logoutForced) return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable th) {
			}
			
			// Other Throwables are swallowed and end here with the last code set. For example, if
			// the logout check throws after the server returned 3, the listener receives 3.
			return intRetCode;
		}			
	
	}	

}
