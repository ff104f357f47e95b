/*
 * Checks a card's validity for a user token plus email and password against the get_tarjeta_valida
 * endpoint and reports the return code and a boolean to a listener. The constructor builds the
 * URL. getTarjetaValida starts an AsyncTask that posts the three values in the background and
 * parses the reply. onPostExecute then passes the shared mintRetCode and the parsed flag to the
 * listener. The flag stays false on every failure path, so callers must check the code to tell a
 * rejected card from a failed request.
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

public class CnnGetTarjetaValida {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    private Context mcontext;
    /**
     * 999 when no reply came back or parsing failed; otherwise the server's retCode.
     */
    private int mintRetCode;
    private OnGetTarjetaValidaListener setOnGetTarjetaValidaListener;

    public abstract static class OnGetTarjetaValidaListener {
        public abstract void OnGetTarjetaValida(int pintRetCode, boolean pbolTarjetaValida);
    }

    public CnnGetTarjetaValida(Context context, OnGetTarjetaValidaListener pOnGetTarjetaValidaListener) {

        //Initialize Globals
        this.setOnGetTarjetaValidaListener = pOnGetTarjetaValidaListener;
        this.mcontext = context;
        this.mstrIpServer = ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/ws/get_tarjeta_valida";

        Log.d("WEBSERVICE", this.mstrUrlConnect);

        //Instanciar Servicios WEB
        this.post = new HttpPostAux();

    }

    /**
     * Each call starts a separate task; concurrent tasks share mintRetCode.
     */
    public void getTarjetaValida(String pstrTokenUsuario, String pstrEmail, String pstrPassword) {

        cAsyncGetTarjetaValida getTarjetaValida = new cAsyncGetTarjetaValida(pstrTokenUsuario, pstrEmail, pstrPassword);
        getTarjetaValida.execute();
    }

    private class cAsyncGetTarjetaValida extends AsyncTask<Void, Void, Boolean> {

        private String mstrTokenUsuario;
        private String mstrEmail;
        private String mstrPassword;

        public cAsyncGetTarjetaValida(String pstrTokenUsuario, String pstrEmail, String pstrPassword){
            this.mstrTokenUsuario = pstrTokenUsuario;
            this.mstrEmail = pstrEmail;
            this.mstrPassword = pstrPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return getTarjetaValida(this.mstrTokenUsuario, this.mstrEmail, this.mstrPassword);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (setOnGetTarjetaValidaListener != null) {
                // result comes from a primitive boolean, so it is never null here.
                setOnGetTarjetaValidaListener.OnGetTarjetaValida(mintRetCode, result);
            }
        }

        private boolean getTarjetaValida(String pstrTokenUsuario, String pstrEmail, String pstrPassword) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // Stays false unless the server answers with retCode 0.
            boolean bolTarjetaValida = false;
            final JSONObject serverData;
            mintRetCode = 999;
            try {
                try {
                    nameValuePairs.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                    nameValuePairs.add(new BasicNameValuePair("email", pstrEmail));
                    nameValuePairs.add(new BasicNameValuePair("password", pstrPassword));
                    // The token, email and password are sent together as form pairs in one
                    // request.
                    serverData = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                    if (serverData != null) {
                        //Código de retorno
                        mintRetCode = serverData.getInt("retCode");
                        if (mintRetCode == 0) {
                            // The server sends an integer: 0 gives false, and any other value,
                            // such as 1 or 2, gives true.
                            bolTarjetaValida = serverData.getInt("tarjeta_valida") != 0;
                        }
                    }

                } catch (JSONException e) {
                    // The flag is not touched here; it keeps the value it had when the exception
                    // was thrown.
                    mintRetCode = 999;
                    e.printStackTrace();
                }
            } finally {
                // Returning from finally guarantees a boolean result and swallows any exception
                // from the try blocks.
                return bolTarjetaValida;
            }
        }
    }
}
