/*
 * Asks the server through /ws/del_tarjetas to delete the cards of the user identified by the
 * token. delTarjetas starts an AsyncTask that posts only api_token and returns the server's
 * retCode. AutoLogoutUtil checks that code before the OnDelTarjetasListener receives it on the
 * main thread. A forced logout gives null, and no reply or an unreadable reply gives 999.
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

public class CnnDelTarjetas {

	private Context mcontext;
	private String mstrIpServer;
	private HttpPostAux post;
	private String mstrUrlConnect;
	private OnDelTarjetasListener setOnDelTarjetasListener;
	
	public CnnDelTarjetas(Context context, OnDelTarjetasListener l) {
		setOnDelTarjetasListener = l;
		mcontext = context;
		mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/ws/del_tarjetas";
		Log.d("WEBSERVICE", mstrUrlConnect);
		post = new HttpPostAux();
	}
	
	public void delTarjetas(String strTokenUsuario) {
		cAsyncDelTarjetas cAsync = new cAsyncDelTarjetas(strTokenUsuario);
		cAsync.execute();
	}

	public static abstract class OnDelTarjetasListener {
		public abstract void OnDelTarjetas(int retCode);
	}	
	
	private class cAsyncDelTarjetas extends AsyncTask<Void, Void, Integer> {

		private String mstrTokenUsuario;
		
		public cAsyncDelTarjetas(String token) {
			mstrTokenUsuario = token;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return delTarjetas(mstrTokenUsuario);
		}	
		
		@Override
		protected void onPostExecute(Integer intRetCode) {
			super.onPostExecute(intRetCode);

			// A null result after a forced logout is not reported.
			if (setOnDelTarjetasListener != null && intRetCode != null) 
				setOnDelTarjetasListener.OnDelTarjetas(intRetCode);
		}		
		
		private Integer delTarjetas(String strTokenUsuario) {
			// Fallback status for a missing or unparseable reply.
			Integer intRetCode = 999;
			
			JSONObject json;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try {
				
                boolean logoutForced = false;

				// The token is the only parameter, so the request covers every card of that user.
				pairs.add(new BasicNameValuePair("api_token", strTokenUsuario));

				json = post.getServerData(pairs, mstrUrlConnect, mcontext);
				
				if (json == null) return intRetCode;
			
				intRetCode = json.getInt("retCode");
                AutoLogoutUtil autoLogoutUtil = AutoLogoutUtil.getInstance((AppAmersam) mcontext.getApplicationContext());
                logoutForced = autoLogoutUtil.checkResponseServiceForExecuteLogout(intRetCode);
				// Returning null here is what onPostExecute treats as "do not notify".
				if (logoutForced) return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable th) {
			}
			
			// Other Throwables are swallowed; the code last assigned is returned.
			return intRetCode;
		}			
	
	}	
	

}
