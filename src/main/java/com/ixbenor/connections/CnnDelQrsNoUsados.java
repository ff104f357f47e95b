/*
 * Asks the server through /ws/del_qrs_no_usados to delete QR entries for a token, imei and sender
 * id. delQrsNoUsados starts an AsyncTask that posts the three values and returns the server's
 * retCode. That code is given to AutoLogoutUtil before the OnDelQrsNoUsadosListener sees it on the
 * main thread. A forced logout makes the result null, and a missing or unreadable reply gives 999.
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

public class CnnDelQrsNoUsados {

	private Context mcontext;
	private String mstrIpServer;
	private HttpPostAux post;
	private String mstrUrlConnect;
	private OnDelQrsNoUsadosListener setOnDelQrsNoUsadosListener;
	
	public CnnDelQrsNoUsados(Context context, OnDelQrsNoUsadosListener l) {
		setOnDelQrsNoUsadosListener = l;
		mcontext = context;
		mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/ws/del_qrs_no_usados";
		Log.d("WEBSERVICE", mstrUrlConnect);
		post = new HttpPostAux();
	}
	
	public void delQrsNoUsados(String strTokenUsuario, String strImei, String strSenderId) {
		cAsyncDelQrsNoUsados cAsync = new cAsyncDelQrsNoUsados(strTokenUsuario, strImei, strSenderId);
		cAsync.execute();
	}
	
	public static abstract class OnDelQrsNoUsadosListener {
		public abstract void OnDelQrsNoUsados(int retCode);
	}	
	
	private class cAsyncDelQrsNoUsados extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		private String mstrImei;
		private String mstrSenderId;
		
		public cAsyncDelQrsNoUsados(String token, String imei, String senderId) {
			mstrTokenUsuario = token;
			mstrImei = imei;
			mstrSenderId = senderId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return delQrsNoUsados(mstrTokenUsuario, mstrImei, mstrSenderId);
		}	
		
		@Override
		protected void onPostExecute(Integer intRetCode) {
			super.onPostExecute(intRetCode);

			// A null result (forced logout) is not passed on to the listener.
			if (setOnDelQrsNoUsadosListener != null && intRetCode != null) 
				setOnDelQrsNoUsadosListener.OnDelQrsNoUsados(intRetCode);
		}		
		
		private Integer delQrsNoUsados(String strTokenUsuario, String strImei, String senderId) {
			// Stays 999 when the server sends no JSON or the reply has no readable retCode.
			Integer intRetCode = 999;
			
			JSONObject json;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try {
				
                boolean logoutForced = false;

				pairs.add(new BasicNameValuePair("api_token", strTokenUsuario));
				pairs.add(new BasicNameValuePair("imei", strImei));
				pairs.add(new BasicNameValuePair("sender_id", senderId));

				json = post.getServerData(pairs, mstrUrlConnect, mcontext);
				
				if (json == null) return intRetCode;
			
				// The server's code is taken as-is; 0 and any error code both reach the listener
				// unless they force a logout.
				intRetCode = json.getInt("retCode");
                AutoLogoutUtil autoLogoutUtil = AutoLogoutUtil.getInstance((AppAmersam) mcontext.getApplicationContext());
                // A true result means AutoLogoutUtil acted on this code; returning null keeps the
                // caller from handling a reply after the session ended.
                logoutForced = autoLogoutUtil.checkResponseServiceForExecuteLogout(intRetCode);
				if (logoutForced) return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable th) {
			}
			
			// Any other Throwable is swallowed here, keeping the last code assigned: 999 before
			// the reply is read, or the server code after it.
			return intRetCode;
		}			
	
	}
	

}
