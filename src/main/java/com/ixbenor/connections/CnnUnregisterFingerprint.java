/*
 * Tells the server to drop the fingerprint login for the given user token and device IMEI. The
 * public method starts a background task, which posts both values through HttpPostAux and reduces
 * the reply to its integer "retCode". That code goes to the listener on the UI thread. Every
 * failure, whether network, parse or other exception, maps to 999.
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

/**
 * Servicio clase para realizar el UnregisterFingerprint
 */
////////////////////////////////////////////////////////////////////////////////////////////////////

public class CnnUnregisterFingerprint {

    private Context mcontext;
    private HttpPostAux post;

    private String mstrIpServer, mstrUrlConnect;
    private OnUnregisterFingerprintListener setOnUnregisterFingerprintListener;

    public CnnUnregisterFingerprint(Context context,
                                    OnUnregisterFingerprintListener setListener) {

        setOnUnregisterFingerprintListener = setListener;

        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // The endpoint URL is fixed at construction from the server address read then.
        mstrUrlConnect = mstrIpServer + "/ws/unregister-fingerprint";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();

    }

    public void unregisterFingerprint(String strTokenUsuario,
                                      String strImei) {

        // Non-blocking; the outcome arrives only through the listener.
        new cAsyncUnregisterFingerprint(strTokenUsuario, strImei).execute();

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class cAsyncUnregisterFingerprint extends AsyncTask<Void, Void, Integer> {

        ////////////////////////////////////////////////////////////////////////////////////////////

        private String mstrTokenUsuario;
        private String mstrImei;

        public cAsyncUnregisterFingerprint(String strTokenUsuario, String strImei) {
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrImei = strImei;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected void onPreExecute() {

            super.onPreExecute();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected Integer doInBackground(Void... params) {

            return unregisterFingerprint(mstrTokenUsuario, mstrImei);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // With no listener the result is dropped; the server call has still happened.
            if (setOnUnregisterFingerprintListener != null) {
                setOnUnregisterFingerprintListener.OnUnregisterFingerprint(result);
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        private Integer unregisterFingerprint(String strTokenUsuario, String strImei) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The default 999 is kept when the server gives no parsed reply.
            int mintRetCode = 999;

            try {

                // The token itself is never written to the log; only a placeholder is.
                Log.d("UnregisterFingerprint", "token: ***");
                Log.d("UnregisterFingerprint", "imei: " + strImei);

                nameValuePairs.add(new BasicNameValuePair("api_token", strTokenUsuario));
                nameValuePairs.add(new BasicNameValuePair("imei", strImei));

                JSONObject jdata = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);

                // Only the "retCode" field is read; any other content of the reply is ignored.
                if (jdata != null) {
                    mintRetCode = jdata.getInt("retCode");
                }

                return mintRetCode;

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without an integer "retCode" lands here and still reports 999.
                return mintRetCode;
            } catch (Throwable e) {
                // Any other error also becomes 999, so the listener always receives a number.
                return 999;
            }
        }
    }

    // Interfaz para comunicar fin de proceso asincrono
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static abstract class OnUnregisterFingerprintListener {

        /**
         * result is the server's code, or 999 when the call or the parse failed.
         */
        public abstract void OnUnregisterFingerprint(int result);

    }
}
