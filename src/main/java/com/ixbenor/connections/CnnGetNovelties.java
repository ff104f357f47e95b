/*
 * Asks the novedades web service for a single novelty for the user's position and locale, and
 * delivers it to a listener on the UI thread. getNovelties starts an AsyncTask that posts
 * api_token, lat, lng and locale through the shared HttpPostAux and builds a Novelties from the
 * reply's id, title and body. This reply carries no retCode; the task sets the code itself, 0 once
 * all three fields are read and 999 otherwise, in which case the listener gets null.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Novelties;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//Clase para obtener las novedades
public class CnnGetNovelties {
    /**
     * May be null; the novelty is then fetched and discarded.
     */
    private OnGetNoveltiesListener onGetNoveltiesListener = null;
    private AppAmersam  appAmersam;

    private String ipServer;
    private String urlConnect;
    private Context context;
    /**
     * Shared by every task this instance starts; written in the background step and read in
     * onPostExecute.
     */
    private int mintRetCode;

    private HttpPostAux post;

    public CnnGetNovelties(Context context, OnGetNoveltiesListener onGetNoveltiesListener) {
        this.onGetNoveltiesListener = onGetNoveltiesListener;

        this.context = context;

        // Throws ClassCastException unless the application context is an AppAmersam.
        appAmersam = (AppAmersam) context.getApplicationContext();
        ipServer = appAmersam.getServerIp();
        // Built once here, so an instance keeps the server IP it saw at construction.
        urlConnect = ipServer +"/ws/novedades";
        Log.d("WEBSERVICE", urlConnect);

        post = new HttpPostAux();
    }

    /**
     * Each call runs a new AsyncTask, since one cannot be executed twice; call it from the main
     * thread.
     */
    public void getNovelties(String tokenUser, Double latitude, Double longitude, int locale ) {
        new AsyncGetNovelties(tokenUser, latitude, longitude, locale).execute();
    }


    //Nuestro AsyncTask
    private class AsyncGetNovelties extends AsyncTask<Void, Void, Novelties> {
        private String tokenUser;
        private Double latitude, longitude;
        private int locale;

        public AsyncGetNovelties(String tokenUser, Double latitude, Double longitude, int locale) {
            this.tokenUser = tokenUser;
            this.latitude = latitude;
            this.longitude = longitude;
            this.locale = locale;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Novelties doInBackground(Void... params) {
            return getNovelties(tokenUser, latitude, longitude, locale );
        }

        @Override
        protected void onPostExecute(Novelties result) {
            super.onPostExecute(result);
            //Si hay listener se lo paso
            if(onGetNoveltiesListener != null){
                // Runs on the UI thread; result is null whenever the code is 999.
                onGetNoveltiesListener.OnGetNoveltiesListener(mintRetCode, result);
            }
        }


        //Pide la novedad al webservice segun la posicion y el idioma
        private Novelties getNovelties(String apiToken, Double lat, Double lng, int locale ) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Novelties novelties = null;
            // Reset per request, so a failed request reports 999 even after an earlier success.
            mintRetCode = 999;

            try{
                //-- Parameters ---------------------------------------------------------------------------//
                nameValuePairs.add(new BasicNameValuePair("api_token", apiToken));
                // String.valueOf on a Double sends its decimal text, e.g. 40.5 becomes "40.5"; a
                // null coordinate is sent as the text "null".
                nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
                nameValuePairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
                nameValuePairs.add(new BasicNameValuePair("locale", String.valueOf(locale)));

                //-- Connection Server --------------------------------------------------------------------//
                JSONObject jsonObject = post.getServerData(nameValuePairs, urlConnect, context);
                // Any non-null object holding id, title and body counts as success; the server's
                // own status is not read.
                if(jsonObject!= null) {
                    int id = jsonObject.getInt("id");
                    String title = jsonObject.getString("title");
                    String body = jsonObject.getString("body");
                    novelties = new Novelties(id, title, body);
                    // Reached only after the Novelties is built, so a missing field skips this and
                    // leaves 999.
                    mintRetCode = 0;
                }
            } catch (JSONException ex) {
                mintRetCode = 999;
                ex.printStackTrace();
            } catch (Throwable ex){ /*no hay conexion*/};

            // Null both when there is no reply and when parsing fails.
            return novelties;
        }

    }

    //Interface de nuestro cliente local, para que los programadores puedan realizar sus acciones
    public abstract static class OnGetNoveltiesListener{
        public abstract void OnGetNoveltiesListener(int retCode, Novelties novelties);
    }
}
