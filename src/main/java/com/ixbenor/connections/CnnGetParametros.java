/*
 * Downloads the list of parameters from the get_parametros web service and passes them to a
 * listener on the UI thread. The constructor fixes the endpoint from the application's server IP;
 * getParametros then launches a new AsyncTask that posts the api_token with the shared
 * HttpPostAux. The task copies each element of the reply's parametros array into an ItemParametro,
 * records the return code on the outer instance, and reports code and list together. The code is
 * the server's retCode, or 999 if nothing usable came back or the JSON was malformed.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Parametros.ItemParametro;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Clase para obtener todos los parametros
public class CnnGetParametros {
    /**
     * Optional; with null the parameters are fetched but never delivered.
     */
    private OnGetParametrosListener setOnGetParametrosListener = null;
    private AppAmersam  mAppAmersam;

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    /**
     * Lives on the outer object, so all tasks of one instance share it; the background step writes
     * it and onPostExecute reads it.
     */
    private int mintRetCode;

    private HttpPostAux post;

    public CnnGetParametros(Context context, OnGetParametrosListener onGetParametrosListener) {
        setOnGetParametrosListener = onGetParametrosListener;

        mcontext = context;
        mAppAmersam = (AppAmersam) context.getApplicationContext();
        // Reads the same application context again; the cast must succeed, or the constructor
        // throws ClassCastException.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // Computed once, so a server IP changed later is not seen by this instance.
        mstrUrlConnect = mstrIpServer+"/ws/get_parametros";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    /**
     * A new task per call, since an AsyncTask cannot be executed more than once; start it from the
     * main thread.
     */
    public void getParametros(String strTokenUsuario ) {
        new cAsyncGetParametros(strTokenUsuario).execute();
    }


    //Nuestro AsyncTask
    private class cAsyncGetParametros extends AsyncTask<Void, Void, ArrayList<ItemParametro>> {
        private String mstrTokenUsuario;

        public cAsyncGetParametros(String strTokenUsuario) {
            this.mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemParametro> doInBackground(Void... params) {
            // Runs off the UI thread, where the network request is made.
            return getParametros(mstrTokenUsuario );
        }

        @Override
        protected void onPostExecute(ArrayList<ItemParametro> resultado) {
            super.onPostExecute(resultado);
            //Si hay listener se lo paso
            if(setOnGetParametrosListener != null){
                // Called on the UI thread with a list that is never null; it is empty when the
                // code is not 0.
                setOnGetParametrosListener.OnGetParametros(mintRetCode, resultado);
            }
        }


        //Pide los parametros al webservice
        private ArrayList<ItemParametro> getParametros( String strTokenUsuario ) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            ArrayList<ItemParametro> listParametros = new ArrayList<ItemParametro>();
            // Starts at 999, so a request that never reads retCode still reports failure.
            mintRetCode = 999;

            try{
                //-- Parameters ---------------------------------------------------------------------------//
                nameValuePairs.add(new BasicNameValuePair("api_token", strTokenUsuario));


                //-- Connection Server --------------------------------------------------------------------//
                JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if(jsonObject!= null){
                    // Any nonzero code, such as 2, returns an empty list with that code.
                    mintRetCode = jsonObject.getInt("retCode");
                    if(mintRetCode == 0){
                        // Read only for code 0; a missing parametros key throws JSONException and
                        // turns the code back into 999.
                        JSONArray jsonParametros = jsonObject.getJSONArray("parametros");
                        // Each element needs an integer id and string nombre and valor; an empty
                        // array gives an empty list with code 0.
                        for(int x=0; x< jsonParametros.length(); x++){
                            //------------------------------------------------------------------------------------------------------
                            //Creamos un objeto para guardar los datos que vienen del webService
                            ItemParametro parametro = new ItemParametro(
                                    jsonParametros.getJSONObject(x).getInt("id"),
                                    jsonParametros.getJSONObject(x).getString("nombre"),
                                    jsonParametros.getJSONObject(x).getString("valor")
                            );

                            listParametros.add(parametro);
                            //------------------------------------------------------------------------------------------------------
                        }
                    }
                }

            } catch (JSONException ex) {
                // Parameters added before the failing element remain in the returned list.
                mintRetCode = 999;
                ex.printStackTrace();
            } catch (Throwable ex){ /*no hay conexion*/};

            // Always a list, whether the request succeeded, was rejected or failed.
            return listParametros;
        }

    }

    //Interface de nuestro cliente local, para que los programadores puedan realizar sus acciones
    public abstract static class OnGetParametrosListener {
        /**
         * Delivers the return code alongside the list; callers should check it before using the
         * parameters.
         */
        public abstract void OnGetParametros(int retCode, ArrayList<ItemParametro> ArrayParametros);
    }
}
