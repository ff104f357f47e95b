/*
 * Asks the get_tarjeta_estado endpoint for the card state tied to a user token and reports the
 * return code, a numeric state, an expiry string and a debt string to a listener. The constructor
 * fixes the URL. getTarjetaEstado runs an AsyncTask that posts the token in the background. The
 * parsed values are kept in outer fields, and onPostExecute reads those fields instead of the
 * task's Integer result.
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

public class CnnGetTarjetaEstado {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    private Context mcontext;
    private int mintRetCode;
    /**
     * Not reset at the start of a request. When no reply arrives, the listener receives the state
     * from the previous call, or 0 on the first call.
     */
    private int mintEstado;
    private String mstrCaducidad;
    private String mstrDeuda;
    private OnGetTarjetaEstadoListener setOnGetTarjetaEstadoListener;

    public abstract static class OnGetTarjetaEstadoListener {
        public abstract void OnGetTarjetaEstado(int pintRetCode, int pintEstado, String pstrCaducidad, String pstrDeuda);
    }

    public CnnGetTarjetaEstado(Context context, OnGetTarjetaEstadoListener pOnGetTarjetaEstadoListener) {
        this.setOnGetTarjetaEstadoListener = pOnGetTarjetaEstadoListener;
        this.mcontext = context;
        this.mstrIpServer = ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/ws/get_tarjeta_estado";

        Log.d("WEBSERVICE", this.mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getTarjetaEstado(String pstrTokenUsuario) {

        cAsyncGetTarjetaEstado getTarjetaEstado = new cAsyncGetTarjetaEstado(pstrTokenUsuario);
        getTarjetaEstado.execute();
    }

    private class cAsyncGetTarjetaEstado extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;

        public cAsyncGetTarjetaEstado(String pstrTokenUsuario){
            this.mstrTokenUsuario = pstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return getTarjetaEstado(this.mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (setOnGetTarjetaEstadoListener != null) {
                // Passes the outer fields rather than result, so the values come from whatever the
                // background step last wrote.
                setOnGetTarjetaEstadoListener.OnGetTarjetaEstado(mintRetCode, mintEstado, mstrCaducidad, mstrDeuda);
            }
        }

        private Integer getTarjetaEstado(String pstrTokenUsuario) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            final JSONObject serverData;
            // Code and strings are cleared first, so a null reply reports 999 with empty expiry
            // and debt.
            mintRetCode = 999;
            mstrCaducidad = "";
            mstrDeuda = "";
            try {
                try {
                    nameValuePairs.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                    serverData = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                    if (serverData != null) {
                        //Código de retorno
                        mintRetCode = serverData.getInt("retCode");
                        // All three fields are required on success. A missing one throws, and the
                        // catch block resets everything.
                        if (mintRetCode == 0) {
                            mintEstado = serverData.getInt("estado");
                            mstrCaducidad = serverData.getString("caducidad");
                            mstrDeuda = serverData.getString("deuda");
                        }
                        else {
                            // A nonzero server code clears the state so no stale data reaches the
                            // listener.
                            mintEstado = 0;
                            mstrCaducidad = "";
                            mstrDeuda = "";
                        }
                    }

                } catch (JSONException e) {
                    mintRetCode = 999;
                    mintEstado = 0;
                    mstrCaducidad = "";
                    mstrDeuda = "";
                    e.printStackTrace();
                }
            } finally {
                // Mirrors mintRetCode as the task result; returning from finally also discards any
                // non-JSON exception.
                return mintRetCode;
            }
        }
    }
}
