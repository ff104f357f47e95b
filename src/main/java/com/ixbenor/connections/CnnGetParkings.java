/*
 * Retrieves the parkings from the get_parkings web service and delivers them to a listener on the
 * UI thread. The endpoint comes from the application's server IP when the object is built;
 * GetParkings then runs a new AsyncTask that posts the api_token through the shared HttpPostAux.
 * The task turns each element of the reply's parkings array into an ItemParking, using the
 * application's parseDouble for coordinates and passing distance as 0. It stores the server's
 * retCode, or 999 on no reply or bad JSON, in the outer mintRetCode that onPostExecute hands to
 * the listener with the list.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Parking.ItemParking;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one listener, URL and HTTP helper that every request from this instance reuses.
 */
public class CnnGetParkings {
    /**
     * Null is allowed; results are then discarded after the request.
     */
    private OnGetParkingsListener setOnGetParkingsListener = null;
    private AppAmersam mAppAmersam;

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    /**
     * Shared across all tasks started by this instance; written on the worker thread and read on
     * the UI thread.
     */
    private int mintRetCode;

    private HttpPostAux post;

    public CnnGetParkings(Context context, OnGetParkingsListener onGetParkingsListener) {
        setOnGetParkingsListener = onGetParkingsListener;

        mcontext = context;
        mAppAmersam = (AppAmersam) context.getApplicationContext();
        // Cast to AppAmersam; any other application class throws ClassCastException.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // Set once, so this instance keeps its server address even if the application's IP changes
        // later.
        mstrUrlConnect = mstrIpServer + "/ws/get_parkings";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    /**
     * Each call builds a new AsyncTask, because one instance cannot run twice; call from the main
     * thread.
     */
    public void GetParkings(String strTokenUsuario) {
        new cAsyncGetParkings(strTokenUsuario).execute();
    }

    //Nuestro AsyncTask
    private class cAsyncGetParkings extends AsyncTask<Void, Void, ArrayList<ItemParking>> {
        private String mstrTokenUsuario;

        public cAsyncGetParkings(String strTokenUsuario) {
            this.mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemParking> doInBackground(Void... params) {
            // Runs on a worker thread and calls the inner GetParkings, not this outer method.
            return GetParkings(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(ArrayList<ItemParking> resultado) {
            super.onPostExecute(resultado);
            if (setOnGetParkingsListener != null) {
                // Runs on the UI thread; the list is empty rather than null on failure.
                setOnGetParkingsListener.OnGetParkings(mintRetCode, resultado);
            }
        }

        //Pide la lista de parkings al webservice
        private ArrayList<ItemParking> GetParkings(String strTokenUsuario) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            ArrayList<ItemParking> listParkings = new ArrayList<ItemParking>();
            // Reset for every request, so a failure before retCode is read reports 999 instead of
            // a stale code.
            mintRetCode = 999;

            try {
                //-- Parameters ---------------------------------------------------------------------------//
                nameValuePairs.add(new BasicNameValuePair("api_token", strTokenUsuario));


                //-- Connection Server --------------------------------------------------------------------//
                JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if (jsonObject != null) {
                    // A nonzero server code, say 5, reaches the listener with an empty list.
                    mintRetCode = jsonObject.getInt("retCode");
                    if (mintRetCode == 0) {
                        // Only read for code 0; if the key is absent, JSONException resets the
                        // code to 999.
                        JSONArray jsonParkings = jsonObject.getJSONArray("parkings");
                        // Each element needs id, descripcion, direccion, telefono, email, latitud,
                        // longitud, plazas_totales, plazas_disponibles and id_ciudad. Coordinates
                        // arrive as strings and go through mAppAmersam.parseDouble, and distance
                        // is always set to 0 here.
                        for (int x = 0; x < jsonParkings.length(); x++) {
                            //------------------------------------------------------------------------------------------------------
                            //Creamos un objeto para guardar los datos que vienen del webService
                            ItemParking Parking = new ItemParking(
                                    jsonParkings.getJSONObject(x).getInt("id"),
                                    jsonParkings.getJSONObject(x).getString("descripcion"),
                                    jsonParkings.getJSONObject(x).getString("direccion"),
                                    jsonParkings.getJSONObject(x).getString("telefono"),
                                    jsonParkings.getJSONObject(x).getString("email"),
                                    mAppAmersam.parseDouble(jsonParkings.getJSONObject(x).getString("latitud")),
                                    mAppAmersam.parseDouble(jsonParkings.getJSONObject(x).getString("longitud")),
                                    jsonParkings.getJSONObject(x).getInt("plazas_totales"),
                                    jsonParkings.getJSONObject(x).getInt("plazas_disponibles"),
                                    0, //distancia
                                    jsonParkings.getJSONObject(x).getInt("id_ciudad")
                            );

                            listParkings.add(Parking);
                            //------------------------------------------------------------------------------------------------------
                        }
                    }
                }

            } catch (JSONException ex) {
                // Parkings parsed before the failing element stay in the list returned with code
                // 999.
                mintRetCode = 999;
                ex.printStackTrace();
            } catch (Throwable ex) { /*no hay conexion*/}
            ;

            // Never null: empty on rejection or failure, possibly partial after a JSON error.
            return listParkings;
        }

    }

    //Interface de nuestro cliente local, para que los programadores puedan realizar sus acciones
    public abstract static class OnGetParkingsListener {
        /**
         * Gets the code and the list together, so the list is meaningful only when retCode is 0.
         */
        public abstract void OnGetParkings(int retCode, ArrayList<ItemParking> listParkings);
    }
}
