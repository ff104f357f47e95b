/*
 * Downloads brands, each with an id, a name and a country, from the get_brands endpoint for a user
 * token and delivers them to a listener. getBrands starts an AsyncTask whose background step posts
 * the token, fills mlistBrands and returns the result code. onPostExecute passes the outer
 * mintRetCode and mlistBrands to the listener on the main thread. Both fields are shared by every
 * request on the instance, so a new request should not start before the previous one has reported
 * back.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Vehiculo.ItemBrand;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conexion con el servidor
 */
public class CnnGetBrands {

    private Context mcontext;

    private HttpPostAux post;
    private String mstrIpServer, mstrUrlConnect;
    private OnGetBrandsListener setOnGetBrandsListener;

    // Variable de error devuelta por el servidor
    private int mintRetCode;

    /**
     * Parsed brands are appended to this list, which is replaced by a new empty list at the start
     * of each request.
     */
    private ArrayList<ItemBrand> mlistBrands = new ArrayList<>();

    //region Constructor: Builder
    public CnnGetBrands(Context context, OnGetBrandsListener onGetBrandsListener) {
        setOnGetBrandsListener = onGetBrandsListener;

        mcontext = context;

        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_brands";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getBrands(String strTokenUsuario) {

        cAsyncGetBrands asyncgetUsuario = new cAsyncGetBrands(strTokenUsuario);
        // A fresh task is needed per call because an AsyncTask runs only once.
        asyncgetUsuario.execute();
    }
    //endregion

    //region AsyncTask
    private class cAsyncGetBrands extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;

        public cAsyncGetBrands(String stToken) {
            this.mstrTokenUsuario = stToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... uri) {
            return getBrands(this.mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer intRetCode) {
            super.onPostExecute(intRetCode);

            if (setOnGetBrandsListener != null) {
                // The listener is handed the list object itself. A later request assigns a new
                // list to the field instead of clearing this one, so a list already delivered is
                // left untouched.
                setOnGetBrandsListener.OnGetBrands(mintRetCode, mlistBrands);
            }

        }

        //region Call Server
        private int getBrands(String stToken) {

            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            JSONObject jsonObject = null;
            JSONArray jsonArrayBrands = null;

            // Replacing the list keeps brands from an earlier request out of this result.
            mlistBrands = new ArrayList<>();

            // The code stays 999 if the reply is null or an error is thrown before retCode is
            // read.
            mintRetCode = 999;

            try {

                try {

                    pairs.add(new BasicNameValuePair("api_token", stToken));

                    jsonObject = post.getServerData(pairs, mstrUrlConnect, mcontext);

                    if (jsonObject != null) {
                        mintRetCode = jsonObject.getInt("retCode");
                        if (mintRetCode == 0) {
                            // region "BrandS"
                            jsonArrayBrands = jsonObject.getJSONArray("brands");
                            for (int i = 0; i < jsonArrayBrands.length(); i++) {
                                // Each entry needs an int "id" and string "name" and "country".
                                // If, say, the third of five entries lacks "country", the
                                // JSONException leaves two brands in the list while the code
                                // becomes 999, so the code, not the list size, tells success.
                                mlistBrands.add(new ItemBrand(jsonArrayBrands.getJSONObject(i).getInt("id"), jsonArrayBrands.getJSONObject(i).getString("name"), jsonArrayBrands.getJSONObject(i).getString("country")));
                            }
                            //endregion
                        }
                    }


                } catch (JSONException e) {
                    // The listener receives 999 together with whatever brands were added before
                    // the failure.
                    mintRetCode = 999;
                    e.printStackTrace();
                }

            } catch (Throwable t) {

            }
            // The returned value equals the field, and onPostExecute reads the field.
            return mintRetCode;
        }
        //endregion
    }
    //endregion

    //region Listeners
    public abstract static class OnGetBrandsListener {
        /**
         * Called on the main thread with the same code and list that the request produced.
         */
        public abstract void OnGetBrands(int intRetCode, ArrayList<ItemBrand> listBrands);
    }
    //endregion
}
