/*
 * Fetches the promotions the server reports as valid for a user and hands them to a listener.
 * getPromociones starts a new background task, which posts the api_token to the
 * get_promociones_validas endpoint and turns each entry of the "promociones" array into an
 * ItemPromocion. The server's retCode travels back through the outer field mintRetCode, which the
 * background step writes and onPostExecute reads on the UI thread. The listener always receives
 * both the code and a non-null list, so callers must check the code, since the list can be empty
 * or only partly filled.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Promocion.ItemPromocion;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetPromociones {
    private int mintRetCode;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    /**
     * onPostExecute calls this only when it is non-null, so with a null listener the request still
     * runs but its result is dropped.
     */
    private OnGetPromocionesListener setOnGetPromocionesListener;
    private AppAmersam mAppAmersam;

    public CnnGetPromociones(Context pContext, OnGetPromocionesListener pmySetOnGetPromocionesListener){

        setOnGetPromocionesListener = pmySetOnGetPromocionesListener;
        mcontext = pContext;
        // The application object must be an AppAmersam or this cast throws ClassCastException; it
        // supplies the server address and the date and integer parsing helpers used for each
        // promotion.
        mAppAmersam = (AppAmersam)  pContext.getApplicationContext();
        // Se obtiene la IP del servidor que se almacena en la Clase Global
        mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
        // The address is read once here, so an instance keeps posting to the address that was
        // stored when it was built.
        mstrUrlConnect = mstrIpServer + "/ws/get_promociones_validas";

        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * A new task is created per call because an AsyncTask instance can be executed only once; the
     * method returns at once and the result arrives later through the listener.
     */
    public void getPromociones(String pstrTokenUsuario){
        cAsyncgetPromociones lcAsyncgetPromociones= new cAsyncgetPromociones(pstrTokenUsuario);
        lcAsyncgetPromociones.execute();
    }

    /******** Clases para manejo de tareas en segundo plano ********/
    /*
     * Tarea asincrona para consultar el servicio web
     *
     * cAsyncgetPromociones
     *
     */
    private class cAsyncgetPromociones extends AsyncTask<Void, Void, ArrayList<ItemPromocion>> {

        private String mstrTokenUsuario;

        public cAsyncgetPromociones(String pstrTokenUsuario){
            mstrTokenUsuario = pstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemPromocion> doInBackground(Void... voids) {
            return getPromociones(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(ArrayList<ItemPromocion> listPromociones) {
            super.onPostExecute(listPromociones);
            if (setOnGetPromocionesListener != null)
                setOnGetPromocionesListener.OnGetPromociones(mintRetCode, listPromociones);
        }

        /******** Manejo del HttpPost ********/
        private ArrayList<ItemPromocion> getPromociones(String pstrTokenUsuario){
            ArrayList<NameValuePair> postparameters2send = new ArrayList<NameValuePair>();
            ArrayList<ItemPromocion> lListPromociones= new ArrayList<ItemPromocion>();
            // Preset so that a null reply from getServerData reaches the listener as 999 with an
            // empty list.
            mintRetCode=999;
            JSONObject jdata;
            JSONArray jArray;

            try{
                //Parametros a enviar
                postparameters2send.add(new BasicNameValuePair("api_token", pstrTokenUsuario));

                //Parametros del POST
                jdata = post.getServerData(postparameters2send, mstrUrlConnect, mcontext);

                if(jdata!=null){
                    mintRetCode=jdata.getInt("retCode");	// Se guarda el codigo de error
                    // Si no hubo error
                    if(mintRetCode == 0) {
                        // A retCode of 0 without a "promociones" key is not an error here: the
                        // listener gets an empty list with code 0.
                        if (jdata.has("promociones")) {
                            jArray = jdata.getJSONArray("promociones");
                            // Each field is read as a string and then converted; "valor" and
                            // "importe" go through BigDecimal(String), so text such as "12.50"
                            // keeps its scale exactly, while malformed text throws
                            // NumberFormatException, which is caught below.
                            for (int x = 0; x < jArray.length(); x++){

                                lListPromociones.add(new ItemPromocion(jArray.getJSONObject(x).getInt("id"),
                                                                       jArray.getJSONObject(x).getString("descripcion"),
                                                                       mAppAmersam.stringToDate(jArray.getJSONObject(x).getString("fecha_inicial")),
                                                                       mAppAmersam.stringToDate(jArray.getJSONObject(x).getString("fecha_final")),
                                                                       mAppAmersam.parseInt(jArray.getJSONObject(x).getString("periodo")),
                                                                       mAppAmersam.parseInt(jArray.getJSONObject(x).getString("cantidad")),
                                                                       mAppAmersam.parseInt(jArray.getJSONObject(x).getString("tipo_promocion")),
                                                                       new BigDecimal(jArray.getJSONObject(x).getString("valor")),
                                                                       mAppAmersam.parseInt(jArray.getJSONObject(x).getString("tipo_importe")),
                                                                       new BigDecimal(jArray.getJSONObject(x).getString("importe"))));
                            }
                        }
                    }
                }
            }catch (JSONException e) {
                // Entries converted before the failing one stay in the list, so the listener can
                // receive a partial list together with 999.
                mintRetCode = 999;
                e.printStackTrace();
            } catch (NumberFormatException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } finally{
                // Returning from finally hides any other exception thrown in the try, and the
                // list is returned with whatever retCode was last set.
                return lListPromociones;
            }
        }

    }

    /********** Clases Listener para manejo de la informacion **********/
    public static abstract class OnGetPromocionesListener {
        /**
         * Invoked on the UI thread from onPostExecute; the list is never null.
         */
        public abstract void OnGetPromociones(int pintRetCode, ArrayList<ItemPromocion> plistPromciones);
    }
}
