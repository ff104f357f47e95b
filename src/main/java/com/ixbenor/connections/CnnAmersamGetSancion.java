/*
 * Fetches one complaint record from /ws/get_multa on a background AsyncTask and hands it to an
 * OnGetSancionListener on the main thread. Each getSancion call builds a new task. The task posts
 * api_token, complaint_code and town_id through HttpPostAux and maps the JSON "complaint" object
 * into an ItemSancion. It writes a status to the shared mintRetCode field, which onPostExecute
 * reports alongside the item. Before null is returned for a non-zero server retCode, that code is
 * passed to AutoLogoutUtil.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Sancion.ItemSancion;
import com.ixbenor.utils.AutoLogoutUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnAmersamGetSancion {

	private Context mcontext;
	private AppAmersam mAppAmersam;
	private String mstrIpServer;
	private HttpPostAux post;
	private String mstrUrlConnect;
	/**
	 * Written on the background thread and read in onPostExecute. It is one field for every task
	 * this instance starts, so each report carries the value last written.
	 */
	private int mintRetCode;
	private OnGetSancionListener setOnGetSancionListener;
	
	public CnnAmersamGetSancion(Context context, OnGetSancionListener l) {
		setOnGetSancionListener = l;
		mcontext = context;
        mAppAmersam = (AppAmersam) context.getApplicationContext();
		mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
		mstrUrlConnect = mstrIpServer + "/ws/get_multa";
		Log.d("WEBSERVICE", mstrUrlConnect);
		post = new HttpPostAux();
	}
	
	public void getSancion(String strTokenUsuario, String strNumSancion, int townId) {
		cAsyncGetSancion cAsync = new cAsyncGetSancion(strTokenUsuario, strNumSancion, townId);
		cAsync.execute();
	}

	/**
	 * With no town given, town_id is sent as "0".
	 */
	public void getSancion(String strTokenUsuario, String strNumSancion) {
		cAsyncGetSancion cAsync = new cAsyncGetSancion(strTokenUsuario, strNumSancion, 0);
		cAsync.execute();
	}


	public static abstract class OnGetSancionListener {
		public abstract void OnGetSancion(int retCode, ItemSancion recSancion);
	}	
	
	private class cAsyncGetSancion extends AsyncTask<Void, Void, ItemSancion> {

		private String mstrTokenUsuario;
		private String mstrNumSancion;
		private int mintIdTown;
		
		public cAsyncGetSancion(String token, String numSancion, int townId) {
			mstrTokenUsuario = token;
			mstrNumSancion = numSancion;
			mintIdTown = townId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ItemSancion doInBackground(Void... params) {
			return getSancion(mstrTokenUsuario, mstrNumSancion, mintIdTown);
		}	
		
		@Override
		protected void onPostExecute(ItemSancion resultado) {
			super.onPostExecute(resultado);

			if (setOnGetSancionListener != null) 
				setOnGetSancionListener.OnGetSancion(mintRetCode, resultado);
		}		
		
		private ItemSancion getSancion(String strTokenUsuario, String strNumSancion, int townId) {
			ItemSancion recSancion = null;
			
			JSONObject json;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// 999 is the fallback status. It stays in place when the server sends no JSON or the
			// parse fails.
			mintRetCode = 999;
			
			try {
				
				pairs.add(new BasicNameValuePair("api_token", strTokenUsuario));
				pairs.add(new BasicNameValuePair("complaint_code", strNumSancion));
				pairs.add(new BasicNameValuePair("town_id", "" + townId));
				json = post.getServerData(pairs, mstrUrlConnect, mcontext);

				// The listener then receives status 999 with a null item.
				if (json == null) return null;
			
				// A non-zero server code is reported as-is with a null item, after AutoLogoutUtil
				// has checked whether that code should end the session.
				if (json.getInt("retCode") != 0) {
					mintRetCode = json.getInt("retCode");
                    AutoLogoutUtil autoLogoutUtil = AutoLogoutUtil.getInstance((AppAmersam) mcontext.getApplicationContext());
                    autoLogoutUtil.checkResponseServiceForExecuteLogout(mintRetCode);
					return null;
				}

				JSONObject obj = json.getJSONObject("complaint");

				String strErrorDesc = "";

				// error_descripcion is optional: if it is missing, the exception is caught and an
				// empty string is passed, so the rest of the parse goes on.
				try {
					strErrorDesc = obj.getString("error_descripcion");
				} catch (Exception e) { e.printStackTrace(); }

				// Every other key is required; a missing one throws JSONException, which leaves
				// recSancion null and the status 999. The anulada, anulable and cobrado flags are
				// parsed as integers, and any non-zero value becomes true. importe becomes a
				// BigDecimal, so "12.50" keeps its exact decimal digits.
				recSancion = new ItemSancion(
						strNumSancion,
						obj.getString("matricula"),
						obj.getString("calle_descripcion"),
						obj.getString("calle_numero"),
						mAppAmersam.parseInt(obj.getString("ciudad_id")),
						obj.getString("ciudad_nombre"),
						obj.getString("descripcion"),
						strErrorDesc,
						mAppAmersam.stringToDate(obj.getString("fecha_hora_introduccion"), "yyyy-MM-dd HH:mm"),
						mAppAmersam.parseInt(obj.getString("vigilante")),
						obj.getString("hora_limite"),
						obj.getString("vehiculo_marca"),
						obj.getString("vehiculo_color"),
						mAppAmersam.stringToDate(obj.getString("fecha_hora_cobrado")),
						mAppAmersam.parseInt(obj.getString("anulada")) != 0,
						mAppAmersam.parseInt(obj.getString("anulable")) != 0,
						new BigDecimal(obj.getString("importe")),
						mAppAmersam.parseInt(obj.getString("cobrado")) != 0
				);

				// Set only after the item is fully built, so status 0 never comes with a null
				// item.
				mintRetCode = 0;
			} catch (JSONException e) {
				mintRetCode = 999;
				e.printStackTrace();
			} catch (Throwable th) {
			}
			
			// Any other Throwable, such as a NumberFormatException from importe, is swallowed as
			// well; the listener then gets null with status 999.
			return recSancion;
		}			
	
	}	
	

	
}
