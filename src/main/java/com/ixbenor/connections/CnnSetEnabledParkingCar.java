/*
 * Enables or disables parking for one vehicle plate on the server via
 * "/ws/set_vehicle_parking_enabled" and reports back a retCode with a message. Each
 * setEnabledParkingCar call starts an AsyncTask that posts the plate, token and flag off the UI
 * thread. The task writes the outcome into the outer object's mintRetCode and message fields.
 * onPostExecute then reads those fields and hands them to OnSetEnabledParkingCarListener on the UI
 * thread.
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

public class CnnSetEnabledParkingCar {
	private HttpPostAux post;
	private String mstrUrlConnect;
	private String mstrIpServer;
	private AppAmersam mAppAmersam;
	private Context mContext;
	/**
	 * Written by the background request and read in onPostExecute; holds the latest task's outcome
	 * for this instance.
	 */
	private int mintRetCode;
	private String message;
	private OnSetEnabledParkingCarListener setOnSetEnabledParkingCarListener;

	public CnnSetEnabledParkingCar(Context context, OnSetEnabledParkingCarListener setOnSetEnabledParkingCarListener) {
		this.mContext = context;
		this.setOnSetEnabledParkingCarListener = setOnSetEnabledParkingCarListener;
		mAppAmersam = (AppAmersam) context.getApplicationContext();
		mstrIpServer = mAppAmersam.getServerIp();
		mstrUrlConnect = mstrIpServer + "/ws/set_vehicle_parking_enabled";
		Log.d("WEBSERVICE", mstrUrlConnect);
		this.post = new HttpPostAux();
	}

	public void setEnabledParkingCar(String plate, String token, boolean enabled) {
		new cAsyncSetEnabledParkingCar(plate, token, enabled).execute();
	}

	private class cAsyncSetEnabledParkingCar extends AsyncTask<Void, Void, Void> {
		String plate;
		String token;
		Boolean enable;

		public cAsyncSetEnabledParkingCar(String plate, String token, boolean enable) {
			Log.d("parking","cAsyncSetEnabledParkingCar");
			this.plate = plate;
			this.token = token;
			this.enable = enable;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			setEnabledParkingCar();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (setOnSetEnabledParkingCarListener != null){
				setOnSetEnabledParkingCarListener.OnSetEnabledParking(mintRetCode,message);
			}
		}

		private void setEnabledParkingCar() {
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("plate",plate));
			parms.add(new BasicNameValuePair("api_token",token));
			// The flag is sent as the literal text "true" or "false".
			parms.add(new BasicNameValuePair("enable",enable ? "true" : "false"));
			try {
				JSONObject jsonRoot = post.getServerData(parms, mstrUrlConnect, mContext);
				// On a null response mintRetCode and message are set to the communication error.
				if(jsonRoot != null) {
					// A missing or non-integer retCode throws here and ends in the catch below
					// with 999.
					mintRetCode = jsonRoot.getInt("retCode");
					// A reply normally carries "descripcion"; when that key is absent, the text
					// under "descripcion_error" is used. If neither exists, the inner getString
					// throws JSONException, and the outer catch turns it into 999 with the
					// communication error message.
					try {
						message = jsonRoot.getString("descripcion");
					}catch (Exception eee){
						message = jsonRoot.getString("descripcion_error");
					}

					Log.d("parking","response:");
					Log.d("parking","mintRetCode: "+mintRetCode);
					Log.d("parking","message: "+message);
				} else {
					mintRetCode = 999;
					message = "Error de comunicacion";
				}
			} catch (JSONException e) {
				Log.d("parking","error "+e.getMessage());
				mintRetCode = 999;
				message = "Error de comunicacion";
				e.printStackTrace();
			}
		}
	}

	public abstract static class OnSetEnabledParkingCarListener {
		public abstract void OnSetEnabledParking(int intRetCode,String message);
	}
}
