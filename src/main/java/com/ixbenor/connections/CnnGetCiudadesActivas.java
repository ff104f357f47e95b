/*
 * Asks the server for the list of active towns on a background AsyncTask and hands the result to a
 * listener on the UI thread. The constructor builds the endpoint URL from the application's server
 * address, and each getCiudadesActivas call starts a new task that posts the user token. The
 * background step packs the parsed towns and one trailing error string into a mixed list, and
 * onPostExecute sorts that list back out by type before calling the listener. The return code
 * travels separately through the shared mintRetCode field, which is written in the background and
 * read afterwards.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetCiudadesActivas
{
    private AppAmersam mAppAmersam;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Shared by every task this instance starts: the background step sets it and onPostExecute
     * passes it on.
     */
    private int mintRetCode;

    private HttpPostAux post;

    private OnGetCiudadesActivasListener setOnGetCiudadesActivasListener;
    public abstract static class OnGetCiudadesActivasListener
    {
        /**
         * Called on the UI thread with the code, the towns read from the answer and the error
         * text, which is empty when no description was read.
         */
        public abstract void OnGetCiudadesActivas(int intRetCode, ArrayList<ItemCiudadActiva> listaCiudadesActivas, String strMensaje);
    }

    public CnnGetCiudadesActivas(Context context, OnGetCiudadesActivasListener callback)
    {
        setOnGetCiudadesActivasListener = callback;

        mcontext                    = context;
        mAppAmersam                 = (AppAmersam) context.getApplicationContext();
        mstrIpServer                = mAppAmersam.getServerIp();

        mstrUrlConnect              = mstrIpServer + "/ws/get_active_towns";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post                        = new HttpPostAux();

    }


    public void getCiudadesActivas(String strTokenUsuario)
    {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        new cAsyncGetCiudadesActivas(strTokenUsuario).execute();
    }

    private class cAsyncGetCiudadesActivas extends AsyncTask<Void, Void, ArrayList<Object>>
    {
        private String mstrTokenUsuario;

        public cAsyncGetCiudadesActivas(String strToken)
        {
            super();
            this.mstrTokenUsuario = strToken;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params)
        {
            return getCiudadesActivas(mstrTokenUsuario);
        }

        protected void onPostExecute(ArrayList<Object> param)
        {
            super.onPostExecute(param);

            if(setOnGetCiudadesActivasListener != null)
            {
                ArrayList<ItemCiudadActiva> listaCiudadesActivas  = new ArrayList<ItemCiudadActiva>();
                String strMensajeError                  = "";
                // The list holds towns followed by one error string. The loop splits them by type,
                // so null entries and any other types are skipped.
                for(Object obj : param)
                {
                    if(obj != null)
                    {
                        if(obj instanceof ItemCiudadActiva)
                        {
                            ItemCiudadActiva m = (ItemCiudadActiva) obj;
                            listaCiudadesActivas.add(m);
                        }

                        else if(obj instanceof String)
                        {
                            strMensajeError = (String) obj;
                        }
                    }
                }

                setOnGetCiudadesActivasListener.OnGetCiudadesActivas(mintRetCode, listaCiudadesActivas, strMensajeError);
            }

        }

        private ArrayList<Object> getCiudadesActivas(String strToken)
        {

            ArrayList<NameValuePair> params     = new ArrayList<NameValuePair>();
            ArrayList<ItemCiudadActiva> listaCiudadesActivas  = new ArrayList<ItemCiudadActiva>();
            ArrayList<Object> listaRetorno      = new ArrayList<Object>();
            String strError                     = "";
            // 998 remains when the server gives no answer, since only a non-null answer overwrites
            // it. The JSONException handler turns it into 999.
            mintRetCode = 998;

            try
            {
                params.add(new BasicNameValuePair("api_token", strToken));
                JSONObject resultado = post.getServerData(params, mstrUrlConnect, mcontext);
                if (resultado != null)
                {
                    mintRetCode = resultado.getInt("retCode");
                    if (mintRetCode == 0)
                    {
                        // Towns sit in an array under the key "0", each with an integer id and a
                        // nombre. For example, [{"id":3,"nombre":"X"}] yields one
                        // ItemCiudadActiva(3, "X").
                        JSONArray jsonArry = resultado.getJSONArray("0");
                        for (int i = 0; i < jsonArry.length(); i++)
                            listaCiudadesActivas.add(new ItemCiudadActiva(jsonArry.getJSONObject(i).getInt("id"), jsonArry.getJSONObject(i).getString("nombre")));
                    }
                }
                if (resultado != null){
                    // Runs when the server responded; the description is read only for codes
                    // between 0 and 998, otherwise strError stays empty here.
                    try{
                        // If descripcion is missing, the localized generic error string is used
                        // instead. For example, retCode 5 reads descripcion, while retCode 0
                        // leaves strError empty.
                        if (mintRetCode < 998 && mintRetCode > 0)
                            strError =  resultado.getString("descripcion");
                    }catch (Exception e){strError = mcontext.getResources().getString(R.string.error);}
                }

            }
            catch (JSONException e) {mintRetCode = 999; e.printStackTrace();}
            finally {
                // The finally block builds the result even after a JSONException, so the listener
                // still gets any towns parsed before the failure plus the error string. Returning
                // from finally also discards any other exception thrown above.
                for (Object obj : listaCiudadesActivas) listaRetorno.add(obj);
                listaRetorno.add(strError);
                return listaRetorno;
            }
        }
    }

}
