/*
 * Marks one notification as read on the server by posting its id, with leido set to 1, to the
 * set_notificacion_leida endpoint from a background task. Each setNotificacionArchivada call runs
 * its own task. The task's only result, the server's retCode or 999 on failure, is passed to the
 * listener on the UI thread.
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

public class CnnSetNotificacionArchivada {

    private OnSetNotificacionArchivadaListener setOnSetNotificacionArchivadaListener;
    private HttpPostAux post;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;

    public CnnSetNotificacionArchivada(Context mcontext, OnSetNotificacionArchivadaListener setOnSetNotificacionArchivadaListener) {
        this.setOnSetNotificacionArchivadaListener = setOnSetNotificacionArchivadaListener;
        this.mcontext = mcontext;
        AppAmersam mAppAmersam = (AppAmersam) mcontext.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        // The path is appended directly to the application's server address. The application
        // object must be an AppAmersam.
        mstrUrlConnect = mstrIpServer + "/ws/set_notificacion_leida";
        Log.d("WEBSERVICE", mstrUrlConnect );
        post = new HttpPostAux();
    }

    /**
     * Starts a new task per call. Calls made in quick succession run independently, and each one
     * reports its own code.
     */
    public void setNotificacionArchivada(String strTokenUsuario, int intIdNotificacion) {
        cAsyncSetNotificacionArchivada mTaskSetNotificacionArchivada = new cAsyncSetNotificacionArchivada(strTokenUsuario, intIdNotificacion);
        mTaskSetNotificacionArchivada.execute();
    }

    private class cAsyncSetNotificacionArchivada extends AsyncTask<Void, Void, Integer> {
        private String mstrTokenUsuario ;
        private int    mintIdNotificacion;

        public cAsyncSetNotificacionArchivada(String strTokenUsuario, int intIdNotificacion) {
            this.mstrTokenUsuario = strTokenUsuario;
            this.mintIdNotificacion = intIdNotificacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return setNotificacionArchivada(mstrTokenUsuario, mintIdNotificacion);
        }

        @Override
        protected void onPostExecute(Integer intRetCode) {
            super.onPostExecute(intRetCode);
            // The boxed Integer is never null, because every path of the request method returns an
            // int value. It unboxes directly into the listener's int parameter.
            if (setOnSetNotificacionArchivadaListener != null)
                setOnSetNotificacionArchivadaListener.OnSetNotificacionArchivada(intRetCode);
        }

        /**
         * Returns the reply's retCode. It returns 999 when there is no reply, when retCode is
         * missing or not an integer, or when anything else throws.
         */
        private  Integer setNotificacionArchivada(String strTokenUsuario, int intIdNotificacion) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            int intRetCode = 999;
            try {
                try {
                    Log.d("setNotificacionArchivada", "id_notificacion: " + intIdNotificacion);

                    nameValuePairs.add(new BasicNameValuePair("api_token",       strTokenUsuario));
                    nameValuePairs.add(new BasicNameValuePair("id_notificacion", "" + intIdNotificacion));
                    // leido is always sent as "1", so this request only ever marks a notification
                    // as read and never as unread.
                    nameValuePairs.add(new BasicNameValuePair("leido",           ""+1));

                    // Crear conexión
                    JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                    // Analizar los datos en formato JSON
                    if (jsonObject != null) {
                        intRetCode = jsonObject.getInt("retCode");
                    }

                } catch (JSONException e) {
                    // After a JSONException the method falls through and returns the value still
                    // held, which is 999.
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                return 999;
            }

            return intRetCode;
        }
    }

    /**
     * Implemented by callers. If set, it receives each request's code once, on the UI thread.
     */
    public static abstract class OnSetNotificacionArchivadaListener {
        public abstract void OnSetNotificacionArchivada(int intRetCode);
    }
}
