/*
 * Gets a device position through Android's LocationManager and reports it asynchronously, and also
 * offers reverse geocoding and Wi‑Fi on/off helpers. forceUpdateLocation checks permissions and
 * registers the shared MyLocationListener for the provider chosen by mintMethod. It then starts an
 * AsyncTask that polls mblnActualizado until the listener has averaged its samples into
 * mdblLatitud/mdblLongitud or about 30 seconds pass, and the result code goes to the caller's
 * OnLocationListener. The Wi‑Fi helpers follow the same pattern: an AsyncTask toggles the radio,
 * polls its state and hands a boolean to a stored callback.
 */
package com.ixbenor.main;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geolocalizacion  extends Service {
	
	/**
	 * Context used for system services, permission checks and Geocoder; it is the one passed to
	 * the constructor, not the Service's own context.
	 */
	private Context mcontext;
	
	/****************
	 * DECLARACIONES
	 ***************/
	
	LocationManager mlocationManager;
	/**
	 * A single listener instance shared by every request, so one removeUpdates call cancels all
	 * registrations this object made.
	 */
	LocationListener mlocationListener;
	
	/**
	 * Provider of the current forceUpdateLocation attempt; onPostExecute compares it with
	 * NETWORK_PROVIDER to decide whether a METHOD_GPS_NETWORK run still needs its network attempt.
	 */
	String mstrCurrentMethod;
	/**
	 * Holds a METHOD_ constant set through setMethod; it drives the provider choice in
	 * forceUpdateLocation and gpsActivado and the retry decision in onPostExecute.
	 */
	int mintMethod;
	
	/**
	 * Boxed values start at 0.0 so getLatitud/getLongitud can unbox them; onLocationChanged also
	 * resets them to 0.0 between samples.
	 */
	Double mdblLatitud, mdblLongitud;
	
	/**
	 * Set to true once an average is stored and polled by cAsyncForceUpdateLocation; nothing in
	 * this class sets it back to false, so once true a later wait loop ends at once.
	 */
	boolean 					mblnActualizado;
	private OnLocationListener 	setOnLocationListener;
	private OnWifiDisableListener 	setOnWifiDisableListener;
	private OnWifiEnableListener 	setOnWifiEnableListener;
	
	/**
	 * Provider choices: GPS only, network only, or GPS first with a second attempt over the
	 * network.
	 */
	public static final int METHOD_GPS					= 1;
	public static final int METHOD_NETWORK				= 2;
	public static final int METHOD_GPS_NETWORK			= 3;
	
	/**
	 * Status codes for OnLocationListener: fix stored, no fix within the wait, or the selected
	 * provider switched off.
	 */
	public final int CODE_OK					= 0;
	public final int CODE_TIMEOUT				= 1;
	public final int CODE_GPS_DISABLED			= 2;
	
	
	/**********************
	 * CONSTRUCTOR METHODS
	 **********************/
	
	public Geolocalizacion(Context p_context){
		
		mdblLatitud 			= 0.0;
		mdblLongitud 			= 0.0;
		
		// Instancia contexto
		mcontext = p_context;
		
        // Instancia Locationmanager
		mlocationManager = (LocationManager) p_context.getSystemService(Context.LOCATION_SERVICE);
		
		// Listener para escuchar localizacion automatica
		mlocationListener = new MyLocationListener();
		
	}
	
	/**
	 * Sample buffers filled by onLocationChanged; the i-th latitude pairs with the i-th longitude,
	 * and both are cleared after every callback.
	 */
	ArrayList<Double> arrayLat = new ArrayList<>();
	ArrayList<Double> arrayLon = new ArrayList<>();
	
	public class MyLocationListener implements LocationListener{
		
		@Override
		public void onLocationChanged(Location location) {

			Log.d("location", "             --------> onLocationChanged");

			// A null fix skips sampling but still clears the buffers and unregisters the listener.
			if (location != null) {
				// Collect up to 10 samples; stop early when the last three match (the user isn't moving)

				for (int contador = 0; contador < 10; contador++) {

					// Every pass reads the same Location object, so all samples in one call are
					// equal; with a non-zero fix the three-match test below succeeds at contador
					// 2, after two one-second sleeps.
					mdblLatitud = location.getLatitude();
					mdblLongitud = location.getLongitude();
					Log.d("Real Latitude: ", ""+mdblLatitud);
					Log.d("Real Latitude: ", ""+mdblLongitud);

					// A coordinate of exactly 0.0 on either axis is treated as no reading and is
					// not stored.
					if (mdblLatitud.doubleValue() != 0.0 && mdblLongitud.doubleValue() != 0.0) {
						arrayLat.add(mdblLatitud);
						arrayLon.add(mdblLongitud);


						// Three samples are needed before comparing; the list indices match
						// contador only while every pass has stored a sample.
						if (contador > 1) {

							if (arrayLat.get(contador).equals(arrayLat.get(contador-1)) && arrayLat.get(contador).equals(arrayLat.get(contador-2))
								&& arrayLon.get(contador).equals(arrayLon.get(contador-1)) && arrayLon.get(contador).equals(arrayLon.get(contador-2))) {
                              Log.d("LocationChanged ->", "El usuario no se esta moviendo");

								// Zeroed before breaking because the averaging loops below add
								// onto these fields and must start from 0.0.
								mdblLatitud 			= 0.0;
								mdblLongitud 			= 0.0;

								Log.d("Locationchanged: ", "Contador = " + contador);
								 break;
							}
						}
					}
					// Reset each pass for the same reason: the averaging after the loop
					// accumulates into these fields.
					mdblLatitud 			= 0.0;
					mdblLongitud 			= 0.0;
					// Blocks the thread delivering this callback for one second per sample.
					SystemClock.sleep(1000);
				}

				// Average of the collected samples
				for (Double value : arrayLat) {
					// Example: samples 40.0, 40.0, 40.0 sum from 0.0 to 120.0, and dividing by
					// size 3 gives 40.0.
					mdblLatitud = mdblLatitud + value;
				}
				for (Double value : arrayLon) {
					mdblLongitud = mdblLongitud + value;
				}
				mdblLatitud = mdblLatitud / arrayLat.size();
				mdblLongitud = mdblLongitud / arrayLon.size();
				// Tells the waiting cAsyncForceUpdateLocation that the average is ready.
				mblnActualizado			= true;
			}

			arrayLat.clear();
			arrayLon.clear();
			// Unregisters the shared listener from every provider, but only when both location
			// permissions are granted.
			stopListening();

		}

		@Override
		public void onProviderDisabled(String provider) {
		}
		 
		@Override
		public void onProviderEnabled(String provider) {
		} 
		 
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	
	/********************
	 * GPS GET/SET METHODS
	 ********************/
	
	public double getLatitud(){
		// Reads 0.0 before any fix and while sampling is under way.
		return mdblLatitud;
	}

	public double getLongitud(){
		return mdblLongitud;
	}

	/**
	 * Only METHOD_GPS checks the GPS provider; every other method, METHOD_GPS_NETWORK included,
	 * checks the network provider.
	 */
	public boolean gpsActivado(){
        if (mintMethod == METHOD_GPS){
            return mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }else{
            return mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
	}
	
	/**
	 * Must be called before forceUpdateLocation, which reads mintMethod to choose providers.
	 */
	public void setMethod(int p_method){
		mintMethod				= p_method;
	}
	
	
	/**********************
	 * PUBLIC GPS FUNCTIONS
	 **********************/
	
	public void forceUpdateLocation(OnLocationListener setOnLocationListener){
		
		// Both fine and coarse permissions are required; with either missing it only logs and the
		// listener is never called.
		int permissionCheck = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionCheck2 = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_COARSE_LOCATION);

		if  (permissionCheck == PackageManager.PERMISSION_GRANTED) {

			if (permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
				// puntero a la interfaz
				this.setOnLocationListener = setOnLocationListener;

				// Same rule as gpsActivado: GPS_NETWORK counts as available when the network
				// provider is enabled.
				boolean 			Provider;
                if (mintMethod == METHOD_GPS){
                    Provider			= mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }else{
                    Provider 			= mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }

				// Registers on both providers with a 10-second interval whatever Provider says;
				// the requests below then register the same listener again with no time or
				// distance limit.
				requestLocationStart();

				// elegir método
				if (Provider){
                    // GPS is tried first when enabled; otherwise the network provider is used
                    // directly, and onPostExecute then finishes without a second attempt.
                    if (mintMethod == METHOD_GPS_NETWORK){
								// GPS
                        if (mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            mstrCurrentMethod 	= LocationManager.GPS_PROVIDER;
                            mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);

                        }else{		// Red
                            mstrCurrentMethod 	= LocationManager.NETWORK_PROVIDER;
                            mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                        }
                    }else if (mintMethod == METHOD_GPS){
                        mstrCurrentMethod 	= LocationManager.GPS_PROVIDER;
                        mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                    }else{
                        mstrCurrentMethod 	= LocationManager.NETWORK_PROVIDER;
                        mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                    }

                }

				// Waits in the background only when a request was made; otherwise
				// CODE_GPS_DISABLED is delivered at once on the calling thread.
				if (Provider){
					new cAsyncForceUpdateLocation().execute();
				}else{
					setOnLocationListener.OnLocationListener(CODE_GPS_DISABLED);
				}
			}
			else {
				Log.e("Log: ", "no hay permisos de GEOLOCALIZACI\u00d3N!");
			}

		} else {
			Log.e("Log: ", "no hay permisos de GEOLOCALIZACI\u00d3N!");
		}

	}

    /**
     * Fetches the LocationManager again and registers both providers; unlike the other methods,
     * one granted permission is enough here.
     */
    private void requestLocationStart(){
        // Instancia Locationmanager
        mlocationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);

        int permissionCheck = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_COARSE_LOCATION);

        if  (permissionCheck == PackageManager.PERMISSION_GRANTED || permissionCheck2 == PackageManager.PERMISSION_GRANTED){

            mlocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, mlocationListener);
            mlocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, mlocationListener);

        } else {
            Log.e("Log: ", "Don't have permission for use Location");
        }

    }
    
    /**
     * With either permission missing it does nothing, and the listener stays registered.
     */
    public void stopListening(){

		int permissionCheck = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionCheck2 = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_COARSE_LOCATION);

		if  (permissionCheck == PackageManager.PERMISSION_GRANTED) {

			if (permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
				mlocationManager.removeUpdates(mlocationListener);

			}

		}
    }
    
	
	/**********************
	 * BACKGROUND GPS
	 **********************/
	
	public void backgroundUpdateLocation(OnLocationListener setOnLocationListener){
		
		int permissionCheck = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionCheck2 = ContextCompat.checkSelfPermission(mcontext,Manifest.permission.ACCESS_COARSE_LOCATION);

		if  (permissionCheck == PackageManager.PERMISSION_GRANTED) {

			if (permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
				// Network provider at a 10-second interval with no distance threshold; each fix
				// goes through MyLocationListener, which averages it and then unregisters.
				mstrCurrentMethod 	= LocationManager.NETWORK_PROVIDER;
				mlocationManager.requestLocationUpdates(mstrCurrentMethod, 10000, 0, mlocationListener);
			}

		}

	}
	
	/**
	 * Unregisters the shared listener from all providers without checking permissions.
	 */
	public void removeUpdateLocation(){ 
		mlocationManager.removeUpdates(mlocationListener);
		Log.d("location", "           --------> onLocationRemoved");
	}
	
	
	/**************************************************
	 * METODOS EXTERNOS PARA OBTENER DATOS DE LA CIUDAD
	 **************************************************/
	
	public String getAddress(double p_strlatitud,double p_strlongitud){
        String  direccion;
		// Kept when no Geocoder backend is present or the lookup throws; an empty result list
		// makes get(0) throw, and the Throwable catch leaves this default.
		direccion = "cualquier calle";
		
        Geocoder g;
        
        Boolean geocoderPresente = Geocoder.isPresent();
        
        if(geocoderPresente == true){
        	
        	g = new Geocoder(mcontext, Locale.getDefault());
            
            try {
				List<Address> addresses = g.getFromLocation(p_strlatitud, p_strlongitud, 1);
				if (addresses != null) { 			
					// String concatenation turns a null thoroughfare into the text "null" rather
					// than the default.
					direccion = "" + addresses.get(0).getThoroughfare();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				// any other failure keeps the default address
			}
        }
        
        return direccion;
        
    }
	
	public String getNameCity(double p_strlatitud,double p_strlongitud){
		
		Geocoder g;
        // Stays null if the lookup throws IOException, which leaves nameCity empty.
        List<Address> list = null;
        g = new Geocoder(mcontext, Locale.getDefault());
        
        String nameCity = "";
        
        try {
			// Geocoder throws IllegalArgumentException for a latitude outside -90..90 or a
			// longitude outside -180..180; only IOException is caught here, so that exception
			// reaches the caller.
			list = g.getFromLocation(p_strlatitud, p_strlongitud, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // getLocality can return null, so callers may get null as well as the empty string.
        if(list != null && list.size() > 0){
        	nameCity = list.get(0).getLocality();
        }
        
        return nameCity;
	}
		
	
	/***************
	 * WIFI FUNCTIONS
	 ***************/
	

	public boolean wifiEnabled() {
    	// Only WIFI_STATE_ENABLED counts; ENABLING and other states return false, as does any
    	// exception.
    	try{
    		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
    		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
    			return true;
    		}else{
    			return false;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
	}
		
	/**
	 * True only for WIFI_STATE_DISABLED, so during DISABLING or ENABLING both this and wifiEnabled
	 * return false.
	 */
	public boolean wifiDisabled() {
		try{
    		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
    		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED){
    			return true;
    		}else{
    			return false;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
	}
	
	/**
	 * The callback is kept in a field that cAsyncDisableWifi reads when it finishes on the main
	 * thread.
	 */
	public void disableWifi(OnWifiDisableListener setOnWifiDisableListener){
		this.setOnWifiDisableListener = setOnWifiDisableListener;
		new cAsyncDisableWifi().execute();	                
	}
	
	public void enableWifi(OnWifiEnableListener setOnWifiEnableListener){     
		this.setOnWifiEnableListener = setOnWifiEnableListener;
		new cAsyncEnableWifi().execute();
	}

	/*************************
	 * INTERFACE DECLARATIONS
	 *************************/
	
	public static abstract class OnLocationListener{
		public abstract void OnLocationListener(int p_status);
	}
	
	public static abstract class OnWifiDisableListener{
		public abstract void OnWifiDisableListener(boolean p_status);
	}
	
	public static abstract class OnWifiEnableListener{
		public abstract void OnWifiEnableListener(boolean p_status);
	}
	

	
	/*************************
	 * ASYNCTASK METHODS
	 *************************/
	
	private class cAsyncForceUpdateLocation extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... aurl) {

			int intCounter = 0;
			// Waits up to 60 polls of 500 ms, about 30 seconds, on a worker thread for
			// onLocationChanged to set the flag.
			while (mblnActualizado == false && ++intCounter <= 60) {

				Log.d("forceUpdateLocation", "reintento Geolocalizacion: " + intCounter);
				Log.d("forceUpdateLocation", mdblLatitud + ", " + mdblLongitud);

				SystemClock.sleep(500);

			}

			Log.d("forceUpdateLocation", "--> " + mdblLatitud + ", " + mdblLongitud);

			// Detiene el LocationManager
			stopListening();

			// Decided by the flag alone: a fix that lands after the loop but before this check
			// still gives CODE_OK.
			if (mblnActualizado) {
				return CODE_OK;
			}
			else {
				return CODE_TIMEOUT;
			}
		}
		
		protected void onPostExecute(Integer result) {		
			super.onPostExecute(result);

            // Single-provider methods and the network attempt of GPS_NETWORK finish here; a GPS
            // attempt, whatever its result, leads to a second wait over the network. The == test
            // works because mstrCurrentMethod is assigned the same constant it is compared with.
            if (mintMethod == METHOD_GPS || mintMethod == METHOD_NETWORK || ( mintMethod == METHOD_GPS_NETWORK && mstrCurrentMethod == LocationManager.NETWORK_PROVIDER)){
                // finish
                setOnLocationListener.OnLocationListener(result);
            }else{
                // try with network
                mstrCurrentMethod	= LocationManager.NETWORK_PROVIDER;
                // Updates are requested again here, because stopListening already ran in
                // doInBackground.
                requestLocationStart();
                // A new task is needed because an AsyncTask instance can run only once.
                new cAsyncForceUpdateLocation().execute();
            }

		}
	}
	
	private class cAsyncDisableWifi extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... aurl) {
		                                                                       		
	    	try{
	    		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
	        
	    		// Then waits up to 30 polls of 500 ms, about 15 seconds, for WIFI_STATE_DISABLED.
	    		wifiManager.setWifiEnabled(false);
	        
	    		int intCounter = 0;
	    		while(wifiDisabled() == false && ++intCounter <= 30){
	    			Log.d("disableWifi", "reintento: " + intCounter);
					SystemClock.sleep(500);
	    		}
	        
				// Waits up to 10 more polls of 500 ms for some active network to be connected or
				// connecting; the loop ends either way.
				ConnectivityManager connManager = (ConnectivityManager) mcontext.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getActiveNetworkInfo();

				int siEntro = 0;
				while ((mWifi == null || !mWifi.isConnectedOrConnecting()) && ++siEntro <= 10){					
					Log.d("LOG_", "******  SLEEP 300 ******");
					SystemClock.sleep(500);
					mWifi = connManager.getActiveNetworkInfo();
				}
	        
	    		// The result is the Wi‑Fi state after both waits, not whether another network came
	    		// up.
	    		return wifiDisabled();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return false;
	    	}
		}
		
		protected void onPostExecute(Boolean result) {		
			super.onPostExecute(result);	        
			setOnWifiDisableListener.OnWifiDisableListener(result);
		}
	}
	
	private class cAsyncEnableWifi extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... aurl) {
	    	
	    	try{
	    		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE); 
	    		// Asks for Wi‑Fi only when it is not already ENABLED, then polls up to 30 times at
	    		// 500 ms.
	    		if(wifiEnabled() == false) wifiManager.setWifiEnabled(true);
	        
	    		int intCounter = 0;
	    		while(wifiEnabled() == false && ++intCounter <= 30){
	    			Log.d("activateWifi", "reintento: " + intCounter);
					SystemClock.sleep(500);
	    		}
	        
				Log.d("LOG_", "******  SLEEP  ******");
				Log.d("LOG_", "****** DESPERT ******");

	    		// Reports the state after the wait; an exception at any point gives false.
	    		return wifiEnabled();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return false;
	    	}			
		}
		
		protected void onPostExecute(Boolean result) {		
			super.onPostExecute(result);
			// Runs on the main thread and calls the callback stored by enableWifi.
			setOnWifiEnableListener.OnWifiEnableListener(result);
		}
	}

	/**
	 * onBind returns null, so the service does not support binding.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
