/*
 * Fetches a pair of strings, "params" and "signature", from the server's encrypt_data endpoint for
 * a user token and passes them to a listener. getPasarela starts a one-shot AsyncTask. Its
 * background step posts the token through HttpPostAux and parses the reply. onPostExecute then
 * hands the outer mintRetCode and the parsed ItemPasarela to the listener on the main thread.
 * mintRetCode belongs to the outer object and is rewritten by every request, so overlapping
 * requests on one instance read whichever value was written last.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Pasarela.ItemPasarela;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conexion con el servidor para obtener los datos de la pasarela
 */
public class CnnEncryptData {

    /**
     * Result of the latest request: 0 on success, the server's own code when it answers otherwise,
     * and 999 when there is no reply or the reply cannot be parsed.
     */
    private int mintRetCode;

    private HttpPostAux post;

    private AppAmersam mAppAmersam;

    private Context mcontext;
    private OnGetPasarelaListener setOnGetPasarelaListener;

    private String mstrIpServer, mstrUrlConnect;


    /**
     * Contructor
     *
     * @param context
     */
    public CnnEncryptData(Context context, OnGetPasarelaListener setOnGetPasarelaListener) {
        this.setOnGetPasarelaListener = setOnGetPasarelaListener;

        mcontext = context;
        mAppAmersam = (AppAmersam) mcontext.getApplicationContext();

        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // The path is appended to the server address as-is and brings its own leading slash.
        mstrUrlConnect = mstrIpServer + "/ws/encrypt_data";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getPasarela(String strTokenUsuario) {

        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        cAsyncGetPasarela asyncgetUsuario = new cAsyncGetPasarela(strTokenUsuario);
        asyncgetUsuario.execute();
    }

    //region Async Task
    private class cAsyncGetPasarela extends AsyncTask<Void, Void, ItemPasarela> {

        private String mstrTokenUsuario;

        public cAsyncGetPasarela(String stToken) {
            this.mstrTokenUsuario = stToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemPasarela doInBackground(Void... uri) {
            return getPasarela(this.mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(ItemPasarela itemPasarela) {
            super.onPostExecute(itemPasarela);

            if (setOnGetPasarelaListener != null) {
                // Whenever retCode is not 0 the listener still receives the default ItemPasarela
                // built at the start of the request, so callers must check the code before using
                // the item.
                setOnGetPasarelaListener.OnGetPasarela(mintRetCode, itemPasarela);
            }

        }

        /**
         * Obtiene la pasarela
         */
        private ItemPasarela getPasarela(String stToken) {

            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            JSONObject jsonObject = null;
            JSONArray UsuariosArray = null;
            ItemPasarela itemPasarela = new ItemPasarela("+", "*");
            // Starting at 999 means that a null reply, or an error thrown before retCode is read,
            // still reports failure.
            mintRetCode = 999;

            try {

                try {

                    pairs.add(new BasicNameValuePair("api_token", stToken));


                    jsonObject = post.getServerData(pairs, mstrUrlConnect, mcontext);

                    if (jsonObject != null) {
                        mintRetCode = jsonObject.getInt("retCode");
                        if (mintRetCode == 0) {
                            UsuariosArray = jsonObject.getJSONArray("encryptData");
                            // Only the first element of encryptData is read. An empty array or a
                            // missing key throws JSONException, which sets the code back to 999
                            // and keeps the default item.
                            itemPasarela = new ItemPasarela(UsuariosArray.getJSONObject(0).getString("params"), UsuariosArray.getJSONObject(0).getString("signature"));
                        }
                    }


                } catch (JSONException e) {
                    mintRetCode = 999;
                    e.printStackTrace();
                }
            } catch (Throwable t) {

            }

            return itemPasarela;
        }
    }
    //endregion

    public abstract static class OnGetPasarelaListener {
        public abstract void OnGetPasarela(int intRetCode, ItemPasarela itemPasarela);
    }
}
