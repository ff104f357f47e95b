/*
 * Fetches the privacy policy, legal notice and terms of use for a user token and language from the
 * get_textos_legales endpoint and hands them to a listener as one ItemTextoLegal. The constructor
 * builds the URL. getTextosLegales starts an AsyncTask that posts the token and language in the
 * background. onPostExecute reports the shared mintRetCode together with the parsed item. The item
 * starts as one built with the no-argument constructor and is replaced only on a fully successful
 * parse, so the listener never gets null.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.TextoLegal.ItemTextoLegal;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetTextosLegales {

    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * 999 when no reply came back or parsing failed; otherwise the server's retCode.
     */
    private int mintRetCode;
    private Context mcontext;
    private AppAmersam mAppAmersam;
    private HttpPostAux post;
    private OnGetTextosLegalesListener setOnGetTextosLegalesListener;

    public abstract static class OnGetTextosLegalesListener {
        /**
         * The item is the default one whenever the code is not 0.
         */
        public abstract void OnGetTextosLegales(int pintRetCode, ItemTextoLegal itemTextoLegal);
    }

    public CnnGetTextosLegales(Context context, OnGetTextosLegalesListener pOnGetTextosLegalesListener) {

        //Initialize Globals
        this.setOnGetTextosLegalesListener = pOnGetTextosLegalesListener;
        this.mcontext = context;
        this.mAppAmersam = (AppAmersam) context.getApplicationContext();
        this.mstrIpServer = ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();
        this.mstrUrlConnect = mstrIpServer + "/ws/get_textos_legales";

        Log.d("WEBSERVICE", this.mstrUrlConnect);

        //Instanciar Servicios WEB
        this.post = new HttpPostAux();
    }

    /**
     * pstrIdioma is sent as the "lang" parameter; its accepted values are defined by the server.
     */
    public void getTextosLegales(String pstrTokenUsuario, String pstrIdioma) {
        cAsyncGetTextosLegales getTextosLegales = new cAsyncGetTextosLegales(pstrTokenUsuario, pstrIdioma);
        getTextosLegales.execute();
    }

    private class cAsyncGetTextosLegales extends AsyncTask<Void, Void, ItemTextoLegal> {

        private String mstrTokenUsuario;
        private String mstrIdioma;

        public cAsyncGetTextosLegales(String pstrTokenUsuario, String pstrIdioma){
            this.mstrTokenUsuario = pstrTokenUsuario;
            this.mstrIdioma = pstrIdioma;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemTextoLegal doInBackground(Void... voids) {
            return getTextosLegales(this.mstrTokenUsuario, this.mstrIdioma);
        }

        @Override
        protected void onPostExecute(ItemTextoLegal result) {
            super.onPostExecute(result);
            if (setOnGetTextosLegalesListener != null) {
                setOnGetTextosLegalesListener.OnGetTextosLegales(mintRetCode, result);
            }
        }

        private ItemTextoLegal getTextosLegales(String pstrTokenUsuario, String pstrIdioma) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The fallback instance returned on every failure path.
            ItemTextoLegal itemTextoLegal = new ItemTextoLegal();
            final JSONObject serverData;
            final JSONArray tagArray;
            // Remains 999 if getServerData returns null.
            mintRetCode = 999;
            try {
                try {
                    nameValuePairs.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                    nameValuePairs.add(new BasicNameValuePair("lang", pstrIdioma));
                    serverData = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);

                    if (serverData != null) {
                        //Código de retorno
                        mintRetCode = serverData.getInt("retCode");
                        if (mintRetCode == 0) {
                            // Only the first element of the array is read. An empty array throws
                            // JSONException, which leaves code 999 and the default item.
                            tagArray = serverData.getJSONArray("textos_legales");
                            // The three strings are read before the new item is assigned, so a
                            // missing key leaves the default item in place.
                            itemTextoLegal = new ItemTextoLegal(
                                    tagArray.getJSONObject(0).getString("politica_de_privacidad"),
                                    tagArray.getJSONObject(0).getString("aviso_legal"),
                                    tagArray.getJSONObject(0).getString("condiciones_de_uso")
                            );
                        }
                    }

                } catch (JSONException e) {
                    mintRetCode = 999;
                    e.printStackTrace();
                }
            } finally {
                // Returning from finally means an item is always returned and any exception from
                // the try blocks is discarded.
                return itemTextoLegal;
            }
        }
    }

}
