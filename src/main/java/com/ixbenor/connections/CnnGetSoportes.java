/*
 * Fetches the support contacts for a user token from the server's get_soportes endpoint and hands
 * them to a listener as one flat list of ItemSoporte. The constructor builds the endpoint URL from
 * the application's server address. getSoportes then starts an AsyncTask: its background step
 * posts the token and parses the reply, and onPostExecute passes the return code and the list to
 * the listener on the UI thread. The return code does not travel in the task result; it passes
 * through the outer field mintRetCode, which is written in the background and read afterwards.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Soporte.ItemSoporte;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetSoportes {

    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Set by the last request: 0 or another server retCode when a reply arrived, 999 when no reply
     * came back or parsing failed.
     */
    private int mintRetCode;
    private Context mcontext;
    private AppAmersam mAppAmersam;
    private HttpPostAux post;
    /**
     * May be null, in which case results are silently dropped.
     */
    private OnGetSoportesListener setOnGetSoportesListener;

    public abstract static class OnGetSoportesListener {
        /**
         * The list is never null; it is empty when the request fails or the server returns a
         * nonzero code.
         */
        public abstract void OnGetSoportes(int pintRetCode, ArrayList<ItemSoporte> parrSoportes);
    }

    public CnnGetSoportes(Context context, OnGetSoportesListener pOnGetSoportesListener) {

        //Initialize Globals
        this.setOnGetSoportesListener = pOnGetSoportesListener;
        this.mcontext = context;
        this.mAppAmersam = (AppAmersam) context.getApplicationContext();
        this.mstrIpServer = ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();
        // The endpoint path is concatenated directly onto the configured server address.
        this.mstrUrlConnect = mstrIpServer + "/ws/get_soportes";

        Log.d("WEBSERVICE", this.mstrUrlConnect);

        //Instanciar Servicios WEB
        this.post = new HttpPostAux();
    }

    /**
     * Each call starts its own task, but every task writes the same mintRetCode field.
     */
    public void getSoportes(String pstrTokenUsuario) {
        cAsyncGetSoportes getSoportes = new cAsyncGetSoportes(pstrTokenUsuario);
        getSoportes.execute();
    }

    private class cAsyncGetSoportes extends AsyncTask<Void, Void, ArrayList<ItemSoporte>> {

        private String mstrTokenUsuario;

        public cAsyncGetSoportes(String pstrTokenUsuario){
            this.mstrTokenUsuario = pstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemSoporte> doInBackground(Void... voids) {
            return getSoportes(this.mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(ArrayList<ItemSoporte> result) {
            super.onPostExecute(result);
            if (setOnGetSoportesListener != null) {
                setOnGetSoportesListener.OnGetSoportes(mintRetCode, result);
            }
        }

        /**
         * The "soportes" value is an object keyed by category, each key holding an array of
         * entries. For example, {"A":[x,y],"B":[z]} yields three items: two tagged "A" and one
         * tagged "B", in the order names() lists the keys.
         */
        private ArrayList<ItemSoporte> getSoportes(String pstrTokenUsuario) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            ArrayList<ItemSoporte> arrSoportes = new ArrayList<>();
            final JSONObject serverData;
            JSONArray tagArray;
            final JSONObject jsonObjectSoportes;
            String strCategoria;
            // Default failure code, kept when getServerData returns null.
            mintRetCode = 999;
            try {
                try {
                    nameValuePairs.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                    serverData = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                    if (serverData != null) {
                        //Código de retorno
                        mintRetCode = serverData.getInt("retCode");
                        // Any nonzero retCode leaves the list empty.
                        if (mintRetCode == 0) {
                            jsonObjectSoportes = serverData.getJSONObject("soportes");
                            for (int h = 0; h < jsonObjectSoportes.length(); h++) {
                                strCategoria = jsonObjectSoportes.names().get(h).toString();
                                tagArray = jsonObjectSoportes.getJSONArray(strCategoria);
                                for (int i = 0; i < tagArray.length(); i++) {
                                    ItemSoporte itemSoporte;
                                    // Every entry must carry all five fields. If one is missing or
                                    // has the wrong type, a JSONException ends parsing with code
                                    // 999, but items already added stay in the returned list.
                                    itemSoporte = new ItemSoporte(
                                            tagArray.getJSONObject(i).getInt("id"),
                                            strCategoria,
                                            tagArray.getJSONObject(i).getString("descripcion"),
                                            tagArray.getJSONObject(i).getString("telefono"),
                                            tagArray.getJSONObject(i).getString("email"),
                                            tagArray.getJSONObject(i).getString("horario")
                                    );
                                    arrSoportes.add(itemSoporte);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    mintRetCode = 999;
                    e.printStackTrace();
                }
            } finally {
                // Returning from finally means a list is always handed back, and any exception
                // thrown in the try blocks is discarded.
                return arrSoportes;
            }
        }
    }

}
