/*
 * Posts an empty parameter list to the server's get_saldo endpoint and reports two numbers from
 * the reply, version_min_android and version_min_ios, to a listener. getVersionApp starts a new
 * background task; its result is a two-element array and the retCode is carried in the outer field
 * mintRetCode. Both numbers and the code start at 999 on each run and keep that value unless a
 * reply with retCode 0 is parsed.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetSaldo {
    private int mintRetCode;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    private OnGetVersionAppListener setOnGetVersionAppListener;
    private AppAmersam mAppAmersam;

    public CnnGetSaldo(Context pContext, OnGetVersionAppListener psetOnGetVersionAppListener){

        setOnGetVersionAppListener = psetOnGetVersionAppListener;
        mcontext = pContext;
        mAppAmersam = (AppAmersam) pContext.getApplicationContext();
        mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_saldo";

        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * Takes no arguments because the request carries no parameters; the outcome arrives through
     * the listener.
     */
    public void getVersionApp(){
        cAsyncGetVersionApp lcAsyncGetVersionApp= new cAsyncGetVersionApp();
        lcAsyncGetVersionApp.execute();
    }

    /******** Clases para manejo de tareas en segundo plano ********/
    private class cAsyncGetVersionApp extends AsyncTask<Void, Void, double[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected double[] doInBackground(Void... voids) {
            return getVersionApp();
        }

        @Override
        protected void onPostExecute(double[] versionCodes) {
            super.onPostExecute(versionCodes);
            // Runs on the UI thread; with a null listener the result is dropped.
            if (setOnGetVersionAppListener != null)
                setOnGetVersionAppListener.OnGetVersionApp(mintRetCode, versionCodes);
        }

        /**
         * Kept on the task rather than as locals so the finally block can return whatever values
         * were set before it ran.
         */
        private double versionMinAndroid;
        private double versionMinIos;

        /******** Manejo del HttpPost ********/
        private double[] getVersionApp(){
            ArrayList<NameValuePair> postparameters2send = new ArrayList<NameValuePair>();

            JSONObject jdata;

            mintRetCode=999;
            // Both versions start at 999 so a null reply or a nonzero retCode still yields a full
            // array.
            versionMinAndroid = 999;
            versionMinIos = 999;
            try{

                //Parametros a enviar
                //Sin parametros

                //Parametros del POST
                jdata = post.getServerData(postparameters2send, mstrUrlConnect, mcontext);

                if(jdata!=null){
                    mintRetCode=jdata.getInt("retCode");	// Se guarda el codigo de error
                    // Si no hubo error
                    if(mintRetCode == 0){
                        // The versions arrive as strings and are parsed as doubles, so "2.1"
                        // becomes 2.1.
                        versionMinAndroid = Double.parseDouble(jdata.getString("version_min_android"));
                        versionMinIos = Double.parseDouble(jdata.getString("version_min_ios"));
                    }

                }
            }catch (JSONException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } finally{
                // Index 0 holds the Android minimum and index 1 the iOS minimum; listeners rely on
                // this order.
                return new double[]{versionMinAndroid, versionMinIos};
            }
        }

    }

    /********** Clases Listener para manejo de la informacion **********/
    public static abstract class OnGetVersionAppListener{
        /**
         * versionCodes always has two elements, in the order Android then iOS.
         */
        public abstract void OnGetVersionApp(int pintRetCode, double[] versionCodes);
    }
}
