/*
 * Sends a short profile to the server's crear_usuario_login endpoint on a background task and
 * reports the server's integer retCode to a listener. The profile holds name, email, plate,
 * vehicle description, notification flags, language, warning minutes and password. The endpoint
 * and a single HttpPostAux are set up in the constructor and shared by every task this instance
 * starts. A call to setPerfilUsuario copies its arguments into a new task, which posts them from
 * doInBackground. The callback runs on the UI thread with the code and the caller's own values.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetPerfilUsuarioLogin {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;

    private HttpPostAux post;

    private OnSetPerfilUsuarioLoginListener setOnSetPerfilUsuarioLoginListener;

    public CnnSetPerfilUsuarioLogin(Context pcontext, OnSetPerfilUsuarioLoginListener pListener) {
        setOnSetPerfilUsuarioLoginListener = pListener;
        mcontext = pcontext;
        // Throws ClassCastException if the application object is not AppAmersam, so the instance
        // cannot be built in other apps or test contexts.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // The URL is fixed when the object is created and is not re-read per request.
        mstrUrlConnect = mstrIpServer + "/ws/crear_usuario_login";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * The public name matches the profile-editing class, but this sends to crear_usuario_login
     * with a different field set. The request runs asynchronously and the method returns before
     * the server answers.
     */
    public void setPerfilUsuario(String pstrTokenUsuario, String pstrNombre,  String pstrEmail, String pstrMatricula, String pstrDescripcionVehicle,
                                 boolean pblnNotificaciones, boolean pblnRecibirTicket,
                                 String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword) {

        cAsyncSetPerfilUsuario casync = new cAsyncSetPerfilUsuario(pstrTokenUsuario, pstrNombre, pstrEmail, pstrMatricula, pstrDescripcionVehicle, pblnNotificaciones, pblnRecibirTicket,
                pstrIdioma, pintMinutosAvisoZonaAzul, pstrPassword);
        casync.execute();
    }


    /**
     * Stores a copy of every argument so that doInBackground and onPostExecute use the same values
     * even if the caller's variables change afterwards.
     */
    private class cAsyncSetPerfilUsuario extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrNombre;
        private String mstrEmail;
        private String mstrMatricula;
        private String mstrDescripcioVehicle;
        private boolean mblnNotificaciones;
        private boolean mblnRecibirTicket;
        private String mstrIdioma;
        private int mintMinutosAvisoZonaAzul;
        private String mstrPassword;

        public cAsyncSetPerfilUsuario(String pstrTokenUsuario, String pstrNombre,  String pstrEmail, String pstrMatricula, String pstrDescripcioVehicle,
                                      boolean pblnNotificaciones, boolean pblnRecibirTicket,
                                      String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword) {
            mstrTokenUsuario = pstrTokenUsuario;
            mstrNombre = pstrNombre;
            mstrEmail = pstrEmail;
            mstrMatricula = pstrMatricula;
            mstrDescripcioVehicle = pstrDescripcioVehicle;
            mblnNotificaciones = pblnNotificaciones;
            mblnRecibirTicket = pblnRecibirTicket;
            mstrIdioma = pstrIdioma;
            mintMinutosAvisoZonaAzul = pintMinutosAvisoZonaAzul;
            mstrPassword = pstrPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Executes on a worker thread; the returned code becomes the argument of
            // onPostExecute.
            return setPerfilUsuario(mstrTokenUsuario, mstrNombre, mstrEmail, mstrMatricula, mstrDescripcioVehicle, mblnNotificaciones, mblnRecibirTicket, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
        }

        @Override
        protected void onPostExecute(Integer pintRetCode) {
            super.onPostExecute(pintRetCode);
            // Executed on the UI thread. When the listener is null, the result is dropped.
            if (setOnSetPerfilUsuarioLoginListener != null) {
                // The vehicle description goes back to the listener in the position named
                // pstrDescripcionVehicle. The token is not passed back.
                setOnSetPerfilUsuarioLoginListener.OnSetPerfilUsuarioLogin(pintRetCode, mstrNombre, mstrEmail, mstrMatricula, mstrDescripcioVehicle, mblnNotificaciones, mblnRecibirTicket, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
            }
        }

        /**
         * The code begins at 999. It changes only when the reply is non-null and carries an
         * integer retCode. A missing retCode throws JSONException, which is printed and falls
         * through to return 999. Any other Throwable returns 999 straight away.
         */
        private Integer setPerfilUsuario(String pstrTokenUsuario, String pstrNombre, String pstrEmail, String pstrMatricula, String pstrDescripcioVehicle,
                                         boolean pblnNotificaciones, boolean pblnRecibirTicket,
                                         String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword) {
            JSONObject jsonData;
            int intRetCode = 999;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            try {

                params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                params.add(new BasicNameValuePair("nombre", pstrNombre));
                params.add(new BasicNameValuePair("email", pstrEmail));
                // Vehicle data goes under matricula and descripcion_vehiculo. This class sends no
                // separate document or surname fields.
                params.add(new BasicNameValuePair("matricula", pstrMatricula));
                params.add(new BasicNameValuePair("descripcion_vehiculo", pstrDescripcioVehicle));
                // Booleans become "1" or "0"; for example, pblnRecibirTicket=false sends
                // recibir_ticket=0.
                params.add(new BasicNameValuePair("notificaciones", pblnNotificaciones ? "1" : "0"));
                params.add(new BasicNameValuePair("recibir_ticket", pblnRecibirTicket ? "1" : "0"));
                params.add(new BasicNameValuePair("idioma", pstrIdioma));
                // The integer is sent as plain decimal text, so 15 goes as "15".
                params.add(new BasicNameValuePair("minutos_aviso_zona_azul", String.valueOf(pintMinutosAvisoZonaAzul)));
                params.add(new BasicNameValuePair("password", pstrPassword));

                // This blocking call is the reason the request lives inside the AsyncTask.
                jsonData = post.getServerData(params, mstrUrlConnect, mcontext);
                if (jsonData != null)
                    intRetCode = jsonData.getInt("retCode");
                return intRetCode;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                return intRetCode;
            }
            return intRetCode;
        }

    }


    /**
     * Implementations get exactly one callback per completed task, carrying the server code and
     * the submitted values.
     */
    public static abstract class OnSetPerfilUsuarioLoginListener {
        public abstract void OnSetPerfilUsuarioLogin(int pintRetCode, String pstrNombre, String pstrEmail, String pstrMatricula, String pstrDescripcionVehicle,
                                                     boolean pblnNotificaciones, boolean pblnRecibirTicket,
                                                     String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword);
    }


    public enum Modo{
        REGISTRO,
        EDICION
        
    }
}
