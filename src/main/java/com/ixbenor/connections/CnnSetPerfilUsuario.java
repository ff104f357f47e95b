/*
 * Creates or updates a user profile on the server's modificar_usuario endpoint off the UI thread
 * and reports the outcome to a listener. The constructor builds the endpoint from the
 * application's server address once. Each setPerfilUsuario call starts a new task that copies the
 * arguments and posts them as name-value pairs through the shared HttpPostAux in doInBackground.
 * It then reads an integer retCode from the JSON reply. onPostExecute returns that code on the UI
 * thread together with the values the caller supplied, not values read back from the reply.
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

public class CnnSetPerfilUsuario {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;

    private HttpPostAux post;

    private OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener;

    public CnnSetPerfilUsuario(Context pcontext, OnSetPerfilUsuarioListener pListener) {
        setOnSetPerfilUsuarioListener = pListener;
        mcontext = pcontext;
        // The cast requires the application object behind the Context to be AppAmersam; any other
        // Application type throws ClassCastException in this constructor.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // The endpoint is fixed at construction, so a later change of server address in AppAmersam
        // does not reach an existing instance.
        mstrUrlConnect = mstrIpServer + "/ws/modificar_usuario";
        Log.d("WEBSERVICE", mstrUrlConnect);
        // One HttpPostAux serves every task this instance launches, including tasks that overlap.
        post = new HttpPostAux();
    }

    /**
     * Returns at once and delivers the result only through the listener. Each call builds and
     * executes a fresh task because an AsyncTask instance can run only once.
     */
    public void setPerfilUsuario(String pstrTokenUsuario, String pstrNombre, String pstrApellido1, String pstrApellido2, int pintTipoDocumento, String pstrNif, String pstrEmail, String pstrTelefono, boolean pblnNotificaciones, boolean pblnRecibirTicket, boolean pblnConfirmacionEstancia, String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword) {

        cAsyncSetPerfilUsuario casync = new cAsyncSetPerfilUsuario(pstrTokenUsuario, pstrNombre, pstrApellido1, pstrApellido2, pintTipoDocumento, pstrNif, pstrEmail, pstrTelefono, pblnNotificaciones, pblnRecibirTicket, pblnConfirmacionEstancia, pstrIdioma, pintMinutosAvisoZonaAzul, pstrPassword);
        casync.execute();
    }


    /**
     * Snapshots the arguments so that the background request and the later callback both see the
     * values passed at call time.
     */
    private class cAsyncSetPerfilUsuario extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrNombre;
        private String mstrApellido1;
        private String mstrApellido2;
        private int mintTipoDocumento;
        private String mstrNif;
        private String mstrEmail;
        private String mstrTelefono;
        private boolean mblnNotificaciones;
        private boolean mblnRecibirTicket;
        private boolean mblnConfirmacionEstancia;
        private String mstrIdioma;
        private int mintMinutosAvisoZonaAzul;
        private String mstrPassword;
        private boolean mblnValidado;

        public cAsyncSetPerfilUsuario(String pstrTokenUsuario, String pstrNombre, String pstrApellido1, String pstrApellido2, int pintTipoDocumento, String pstrNif, String pstrEmail, String pstrTelefono, boolean pblnNotificaciones, boolean pblnRecibirTicket, boolean pblnConfirmacionEstancia, String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword) {
            mstrTokenUsuario = pstrTokenUsuario;
            mstrNombre = pstrNombre;
            mstrApellido1 = pstrApellido1;
            mstrApellido2 = pstrApellido2;
            mintTipoDocumento = pintTipoDocumento;
            mstrNif = pstrNif;
            mstrEmail = pstrEmail;
            mstrTelefono = pstrTelefono;
            mblnNotificaciones = pblnNotificaciones;
            mblnRecibirTicket = pblnRecibirTicket;
            mblnConfirmacionEstancia = pblnConfirmacionEstancia;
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
            // Runs on a worker thread; the Integer returned here is the value onPostExecute
            // receives.
            return setPerfilUsuario(mstrTokenUsuario, mstrNombre, mstrApellido1, mstrApellido2, mintTipoDocumento, mstrNif, mstrEmail, mstrTelefono, mblnNotificaciones, mblnRecibirTicket, mblnConfirmacionEstancia, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
        }

        @Override
        protected void onPostExecute(Integer pintRetCode) {
            super.onPostExecute(pintRetCode);
            // Runs on the UI thread. If no listener was given, the result code is discarded.
            if (setOnSetPerfilUsuarioListener != null) {
                // Echoes the caller's inputs next to the code so the listener can apply them
                // locally without another request. The token is the one input not passed back.
                setOnSetPerfilUsuarioListener.OnSetPerfilUsuario(pintRetCode, mstrNombre, mstrApellido1, mstrApellido2, mintTipoDocumento, mstrNif, mstrEmail, mstrTelefono, mblnNotificaciones, mblnRecibirTicket, mblnConfirmacionEstancia, mstrIdioma, mintMinutosAvisoZonaAzul, mstrPassword);
            }
        }

        /**
         * Starts at 999 and replaces it only with the reply's retCode. A null reply returns 999. A
         * reply without an integer retCode raises JSONException, which is logged and falls through
         * to the final return of 999. Any other Throwable also returns 999. A caller therefore
         * cannot tell these three failures apart by the code.
         */
        private Integer setPerfilUsuario(String pstrTokenUsuario, String pstrNombre, String pstrApellido1, String pstrApellido2, int pintTipoDocumento, String pstrNif, String pstrEmail, String pstrTelefono, boolean pblnNotificaciones, boolean pblnRecibirTicket, boolean pblnConfirmacionEstancia, String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword) {
            JSONObject jsonData;
            int intRetCode = 999;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            try {

                params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                params.add(new BasicNameValuePair("nombre", pstrNombre));
                params.add(new BasicNameValuePair("apellido_1", pstrApellido1));
                params.add(new BasicNameValuePair("apellido_2", pstrApellido2));
                // Numbers are sent as decimal text and booleans as "1" or "0"; for example,
                // notifications on and tickets off give notificaciones=1 and recibir_ticket=0.
                params.add(new BasicNameValuePair("id_tipo_documento", String.valueOf(pintTipoDocumento)));
                params.add(new BasicNameValuePair("nif", pstrNif));
                params.add(new BasicNameValuePair("email", pstrEmail));
                params.add(new BasicNameValuePair("telefono", pstrTelefono));
                params.add(new BasicNameValuePair("notificaciones", pblnNotificaciones ? "1" : "0"));
                params.add(new BasicNameValuePair("recibir_ticket", pblnRecibirTicket ? "1" : "0"));
                params.add(new BasicNameValuePair("confirmar_estancia",pblnConfirmacionEstancia ? "1" : "0"));
                params.add(new BasicNameValuePair("idioma", pstrIdioma));
                params.add(new BasicNameValuePair("minutos_aviso_zona_azul", String.valueOf(pintMinutosAvisoZonaAzul)));
                params.add(new BasicNameValuePair("password", pstrPassword));

                // This is a blocking network call, which is why the method is reached only from
                // doInBackground and never from the UI thread.
                jsonData = post.getServerData(params, mstrUrlConnect, mcontext);
                // getInt throws JSONException when retCode is absent or not numeric, so control
                // goes to the catch below and the result stays 999.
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
     * Subclass this to receive the result. It fires once per completed request, on the UI thread,
     * with the echoed profile values.
     */
    public static abstract class OnSetPerfilUsuarioListener {
        public abstract void OnSetPerfilUsuario(int pintRetCode, String pstrNombre, String pstrApellido1, String pstrApellido2, int pintTipoDocumento, String pstrNif, String pstrEmail, String pstrTelefono, boolean pblnNotificaciones, boolean pblnRecibirTicket, boolean pblnConfirmacionEstancia, String pstrIdioma, int pintMinutosAvisoZonaAzul, String pstrPassword);
    }
}
