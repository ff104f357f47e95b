/*
 * Asks the server's generar_qrs endpoint to produce QR records for a user and device, then
 * delivers them to a listener. getQrs starts a new background task that posts the token, the IMEI
 * and the requested amount, and converts each entry of the "qrs" array into an ItemQr. As in the
 * other connections, the retCode is kept in the outer field mintRetCode, written in the background
 * and read in onPostExecute on the UI thread. The listener gets that code with a non-null list
 * that may be empty.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Qr.ItemQr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetQrs {
    private int mintRetCode;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    private OnGetQrsListener setOnGetQrsListener;
    private AppAmersam mAppAmersam;

    public CnnGetQrs(Context pContext, OnGetQrsListener psetOnGetQrsListener) {

        setOnGetQrsListener = psetOnGetQrsListener;
        mcontext = pContext;
        mAppAmersam = (AppAmersam) pContext.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        // The server address from AppAmersam is read once, when the instance is built.
        mstrUrlConnect = mstrIpServer + "/ws/generar_qrs";

        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * Returns immediately; a new task is needed per call because an AsyncTask runs only once.
     */
    public void getQrs(String pstrTokenUsuario, String pstrImei, int pintCantidad){
        cAsyncGetQrs lcAsyncGetQrs = new cAsyncGetQrs(pstrTokenUsuario, pstrImei, pintCantidad);
        lcAsyncGetQrs.execute();
    }

    private class cAsyncGetQrs extends AsyncTask<Void, Void, ArrayList<ItemQr>> {
        private String mstrTokenUsuario;
        private String mstrImei;
        private int mintCantidad;
        public cAsyncGetQrs(String pstrTokenUsuario, String pstrImei, int pintCantidad) {
            mstrTokenUsuario = pstrTokenUsuario;
            mstrImei = pstrImei;
            mintCantidad = pintCantidad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemQr> doInBackground(Void... voids) {
            return getQrs(mstrTokenUsuario, mstrImei, mintCantidad);
        }

        @Override
        protected void onPostExecute(ArrayList<ItemQr> listQrs) {
            super.onPostExecute(listQrs);
            // Runs on the UI thread; a null listener means the result is dropped.
            if (setOnGetQrsListener != null)
                setOnGetQrsListener.OnGetQrs(mintRetCode, listQrs);
        }

        private ArrayList<ItemQr> getQrs(String pstrTokenUsuario, String pstrImei, int pintCantidad){
            ArrayList<NameValuePair> postparameters2send = new ArrayList<NameValuePair>();
            ArrayList<ItemQr> listQrs = new ArrayList<ItemQr>();
            // 999 stays as the reported code when getServerData returns null.
            mintRetCode=999;
            JSONObject jdata;
            JSONArray jArray;

            try{
                //Parametros a enviar
                postparameters2send.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                postparameters2send.add(new BasicNameValuePair("imei", pstrImei));
                // The amount is sent as its decimal text, so 5 becomes "5".
                postparameters2send.add(new BasicNameValuePair("cantidad", String.valueOf(pintCantidad)));

                //Parametros del POST
                jdata = post.getServerData(postparameters2send, mstrUrlConnect, mcontext);

                if(jdata!=null){
                    mintRetCode=jdata.getInt("retCode");	// Se guarda el codigo de error
                    // Si no hubo error
                    if(mintRetCode == 0){
                        // When retCode is 0 the "qrs" array is required: without it getJSONArray
                        // throws JSONException, giving 999 and an empty list.
                        jArray = jdata.getJSONArray("qrs");
                        // "entrada" is turned into a boolean by comparing its integer value with
                        // zero, so "1" gives true and "0" gives false.
                        for (int x = 0; x < jArray.length(); x++)
                            listQrs.add(new ItemQr(0, jArray.getJSONObject(x).getString("id_qr"),
                                                      mAppAmersam.stringToDate(jArray.getJSONObject(x).getString("fecha_hora_generacion")),
                                                      mAppAmersam.parseInt(jArray.getJSONObject(x).getString("entrada")) != 0,
                                                      mAppAmersam.stringToDate(jArray.getJSONObject(x).getString("fecha_hora_entrada")),
                                                      jArray.getJSONObject(x).getString("parking_descripcion"),
                                                      mAppAmersam.parseInt(jArray.getJSONObject(x).getString("id_parking"))
                                        ));
                     }
                }
            }catch (JSONException e) {
                // Only JSONException is caught here; QRs added before a failing entry remain in
                // the returned list.
                mintRetCode = 999;
                e.printStackTrace();
            } finally{
                return listQrs;
            }
        }

    }

    /********** Clases Listener para manejo de la informacion **********/
    public static abstract class OnGetQrsListener {
        /**
         * Called on the UI thread with the last retCode and a list that is never null.
         */
        public abstract void OnGetQrs(int pintRetCode, ArrayList<ItemQr> plistQrs);
    }
}
