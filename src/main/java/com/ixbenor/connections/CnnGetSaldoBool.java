/*
 * Asks the server's get_saldo_bool endpoint for a yes or no about a user's balance and passes it
 * to a listener. getSaldoBool starts a new background task that posts the api_token and reads
 * "saldo_bool" from the reply. The outer field mintRetCode carries the server's retCode from the
 * background step to onPostExecute on the UI thread. The flag is false unless a reply with retCode
 * 0 says otherwise.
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

public class CnnGetSaldoBool {
    private int mintRetCode;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    private OnGetSaldoBoolListener setOnGetSaldoBoolListener;
    private AppAmersam mAppAmersam;

    public CnnGetSaldoBool(Context pContext, OnGetSaldoBoolListener psetOnGetSaldoBoolListener){

        setOnGetSaldoBoolListener = psetOnGetSaldoBoolListener;
        mcontext = pContext;
        mAppAmersam = (AppAmersam) pContext.getApplicationContext();
        // Se obtiene la IP del servidor que se almacena en la Clase Global
        mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_saldo_bool";

        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * Returns at once; each call builds a new task since an AsyncTask can run only once.
     */
    public void getSaldoBool(String pstrTokeUsuario){
        cAsyncGetSaldoBool lcAsyncGetSaldoBoo= new cAsyncGetSaldoBool(pstrTokeUsuario);
        lcAsyncGetSaldoBoo.execute();
    }

    /******** Clases para manejo de tareas en segundo plano ********/
    /*
     * Tarea asincrona para consultar el servicio web
     *
     * cAsyncGetSaldoBool
     *
     */
    private class cAsyncGetSaldoBool extends AsyncTask<Void, Void, Boolean> {

        private String mstrTokenUsuario;

        public cAsyncGetSaldoBool(String pstrTokenUsuario){
            mstrTokenUsuario = pstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return getSaldoBool(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Boolean saldo) {
            super.onPostExecute(saldo);
            // Runs on the UI thread; the Boolean is never null because getSaldoBool returns a
            // primitive, so unboxing it here is safe.
            if (setOnGetSaldoBoolListener != null)
                setOnGetSaldoBoolListener.OnGetSaldoBool(mintRetCode, saldo);
        }

        /**
         * Field on the task so the finally block returns the value set before it ran.
         */
        private boolean mSaldoBool;

        /******** Manejo del HttpPost ********/
        private boolean getSaldoBool(String pstrTokenUsuario){
            ArrayList<NameValuePair> postparameters2send = new ArrayList<NameValuePair>();
            JSONObject jdata;

            mintRetCode=999;
            // Defaults: a null reply or a nonzero retCode reports false, with retCode 999 or the
            // server's code.
            mSaldoBool = false;

            try{

                //Parametros a enviar
                postparameters2send.add(new BasicNameValuePair("api_token", pstrTokenUsuario));

                //Parametros del POST
                jdata = post.getServerData(postparameters2send, mstrUrlConnect, mcontext);

                if(jdata!=null){
                    mintRetCode=jdata.getInt("retCode");	// Se guarda el codigo de error
                    // Si no hubo error
                    if(mintRetCode == 0){
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "1" or "yes" are reported as false.
                        mSaldoBool = Boolean.parseBoolean(jdata.getString("saldo_bool"));
                    }

                }
            }catch (JSONException e) {
                // The flag keeps whatever value it had when parsing failed, reported with code
                // 999.
                mintRetCode = 999;
                e.printStackTrace();
            } finally{
                return mSaldoBool;
            }
        }

    }

    /********** Clases Listener para manejo de la informacion **********/
    public static abstract class OnGetSaldoBoolListener{
        /**
         * Receives the last retCode and the flag; with a failing code the flag is false.
         */
        public abstract void OnGetSaldoBool(int pintRetCode, boolean saldoBool);
    }
}
