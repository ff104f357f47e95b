/*
 * Fetches the user's notifications from the get_notificaciones web service and hands them to a
 * listener on the UI thread. The constructor builds the endpoint URL once from the application's
 * server IP. Each getNotificaciones call starts a new AsyncTask: its background step posts the
 * api_token through the shared HttpPostAux, turns the JSON reply into ItemNotificacion objects and
 * writes a return code into the outer mintRetCode field, and onPostExecute passes that code and
 * the list to the listener. The code is 999 when no usable reply arrives or parsing fails,
 * otherwise it is the server's own retCode.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Notificacion.ItemNotificacion;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Clase para obtener todas nuestras notificaciones
public class CnnGetNotificaciones {
    /**
     * May be null; the request still runs, but its result is dropped in onPostExecute.
     */
    private OnGetNotificacionesListener setOnGetNotificacionesListener = null;
    private AppAmersam  mAppAmersam;

    private String mstrIpServer;
    /**
     * Fixed at construction, so later changes to the application's server IP do not reach an
     * existing instance.
     */
    private String mstrUrlConnect;
    private Context mcontext;
    /**
     * Held on the outer instance, not in the task, so every task this instance starts writes to
     * the same field, and onPostExecute reads it from there.
     */
    private int mintRetCode;

    private HttpPostAux post;

    /**
     * The application context must be an AppAmersam, or the cast throws ClassCastException.
     */
    public CnnGetNotificaciones(Context context, OnGetNotificacionesListener onGetNotificacionesListener) {
        setOnGetNotificacionesListener = onGetNotificacionesListener;

        mcontext = context;
        mAppAmersam = (AppAmersam) context.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        mstrUrlConnect = mstrIpServer+"/ws/get_notificaciones";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    /**
     * Creates a fresh AsyncTask each time, because an AsyncTask instance can only be executed
     * once. Per AsyncTask rules, call this from the main thread.
     */
    public void getNotificaciones(String strTokenUsuario ) {
        new cAsyncGetNotificaciones(strTokenUsuario).execute();
    }


    //Nuestro AsyncTask
    private class cAsyncGetNotificaciones extends AsyncTask<Void, Void, ArrayList<ItemNotificacion>> {
        private String mstrTokenUsuario;

        public cAsyncGetNotificaciones(String strTokenUsuario) {
            this.mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemNotificacion> doInBackground(Void... params) {
            // Runs on a worker thread, so the network call stays off the UI thread.
            return getNotificaciones(mstrTokenUsuario );
        }

        @Override
        protected void onPostExecute(ArrayList<ItemNotificacion> resultado) {
            super.onPostExecute(resultado);
            //Si hay listener se lo paso
            if(setOnGetNotificacionesListener != null){
                // Runs on the UI thread. The list is never null, but it is empty on any failure.
                setOnGetNotificacionesListener.OnGetNotificaciones(mintRetCode, resultado);
            }
        }


        //Pide las notificaciones del usuario al webservice
        private ArrayList<ItemNotificacion> getNotificaciones( String strTokenUsuario ) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            ArrayList<ItemNotificacion> listNotificaciones = new ArrayList<ItemNotificacion>();
            // Reset per request, so a failure before retCode is read reports 999, not a code left
            // by an earlier call.
            mintRetCode = 999;

            try{
                //-- Parameters ---------------------------------------------------------------------------//
                nameValuePairs.add(new BasicNameValuePair("api_token", strTokenUsuario));


                //-- Connection Server --------------------------------------------------------------------//
                JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if(jsonObject!= null){
                    // A reply such as {"retCode":3} sends code 3 to the listener with an empty
                    // list, because the array is only parsed for code 0.
                    mintRetCode = jsonObject.getInt("retCode");
                    if(mintRetCode == 0){
                        JSONArray jsonNotificaciones = jsonObject.getJSONArray("notificaciones");
                        // Each element needs id, titulo, descripcion, leido and created_at. A
                        // nonzero leido becomes true, and created_at keeps its first 16
                        // characters, so yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm.
                        for(int x=0; x< jsonNotificaciones.length(); x++){
                            //------------------------------------------------------------------------------------------------------
                            //Creamos un objeto para guardar los datos que vienen del webService
                            ItemNotificacion notificacion = new ItemNotificacion(
                                    jsonNotificaciones.getJSONObject(x).getInt("id"),
                                    jsonNotificaciones.getJSONObject(x).getString("titulo"),
                                    jsonNotificaciones.getJSONObject(x).getString("descripcion"),
                                    jsonNotificaciones.getJSONObject(x).getInt("leido")!=0,
                                    jsonNotificaciones.getJSONObject(x).getString("created_at").substring(0, 16)
                                    );

                            listNotificaciones.add(notificacion);
                            //------------------------------------------------------------------------------------------------------
                        }
                    }
                }

            } catch (JSONException ex) {
                // Items built before the bad element stay in the list. For example, if the third
                // element lacks titulo, two items are returned with code 999.
                mintRetCode = 999;
                ex.printStackTrace();
            } catch (Throwable ex){ /*no hay conexion*/};

            return listNotificaciones;
        }

    }

    //Interface de nuestro cliente local, para que los programadores puedan realizar sus acciones
    public abstract static class OnGetNotificacionesListener {
        /**
         * Receives the return code and the list together, so callers check retCode before trusting
         * the contents.
         */
        public abstract void OnGetNotificaciones(int retCode, ArrayList<ItemNotificacion> ArrayNotificaciones);
    }
}
