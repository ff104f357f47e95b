/*
 * Registers the device's push sender id with the server's set_sender_id endpoint on a background
 * task and reports the integer retCode to a listener. Each setSenderId call starts a new task.
 * From doInBackground, the task posts the token, IMEI and sender id plus device and version
 * details read from AppAmersam. A non-null reply can also set the brand-sent flag in AppAmersam,
 * which is state shared with the rest of the app. The callback carries only the code.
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

public class CnnSetSenderId {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;

    private HttpPostAux post;

    private OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener;

    public CnnSetSenderId(Context pcontext, OnSetFirebaseSenderIdListener pListener) {
        setOnSetFirebaseSenderIdListener = pListener;
        mcontext = pcontext;
        // Requires the application object to be AppAmersam; the same cast is repeated for each
        // device field in the request.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/set_sender_id";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * Returns immediately. The code reaches OnSetFirebaseSenderId once the task finishes.
     */
    public void setSenderId(String pstrTokenUsuario, String pstrImei, String pstrSenderId) {

        cAsyncSetSenderId casync = new cAsyncSetSenderId(pstrTokenUsuario, pstrImei, pstrSenderId);
        casync.execute();
    }


    private class cAsyncSetSenderId extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrImei;
        private String mstrSenderId;

        public cAsyncSetSenderId(String pstrTokenUsuario, String pstrImei, String pstrSenderId) {
            mstrTokenUsuario = pstrTokenUsuario;
            mstrImei = pstrImei;
            mstrSenderId = pstrSenderId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return setSenderId(mstrTokenUsuario, mstrImei, mstrSenderId);
        }

        @Override
        protected void onPostExecute(Integer pintRetCode) {
            super.onPostExecute(pintRetCode);
            // Runs on the UI thread after doInBackground. Without a listener the code is
            // discarded, but the flag set during the request stays set.
            if (setOnSetFirebaseSenderIdListener != null) {
                setOnSetFirebaseSenderIdListener.OnSetFirebaseSenderId(pintRetCode);
            }
        }

        /**
         * The result stays 999 unless a non-null reply supplies an integer retCode. A
         * JSONException is printed and falls through to 999, and any other Throwable returns 999
         * at once.
         */
        private Integer setSenderId(String pstrTokenUsuario, String pstrImei, String pstrSenderId) {
            JSONObject jsonData;
            int intRetCode = 999;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            try {
                Log.d("setSenderId", "imei: " + pstrImei);
                Log.d("setSenderId", "sender_id: " + pstrSenderId);

                params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                params.add(new BasicNameValuePair("imei", pstrImei));
                params.add(new BasicNameValuePair("sender_id", pstrSenderId));
                // Brand, model, system version and app version are read from AppAmersam when the
                // request is built, not when this object is constructed.
                params.add(new BasicNameValuePair("brand", ((AppAmersam) mcontext.getApplicationContext()).getBrand()));
                params.add(new BasicNameValuePair("model", ((AppAmersam) mcontext.getApplicationContext()).getModel()));
                // These two fields are sent as the fixed text "1" on every request.
                params.add(new BasicNameValuePair("id_sistema", "1"));
                params.add(new BasicNameValuePair("firebase", "1"));
                params.add(new BasicNameValuePair("sistema_version", ((AppAmersam) mcontext.getApplicationContext()).getSistemaVersion()));
                params.add(new BasicNameValuePair("app_version", ((AppAmersam) mcontext.getApplicationContext()).getAppVersion()));

                // Blocking network call, allowed here only because the method runs on the task's
                // worker thread.
                jsonData = post.getServerData(params, mstrUrlConnect, mcontext);
                if (jsonData != null) {
                    // If retCode is missing, getInt throws before the flag below is touched, so a
                    // malformed reply never marks the brand as sent.
                    intRetCode = jsonData.getInt("retCode");
                    // The flag is set for any non-null reply with a numeric retCode, even a
                    // non-zero one, as long as the sender id is not the empty string. A null
                    // sender id also passes this test, because "".equals(null) is false.
                    if (!"".equals(pstrSenderId)) {
                        ((AppAmersam) mcontext.getApplicationContext()).setBrandSended(true);
                    }
                }
                return intRetCode;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                return intRetCode;
            }
            return intRetCode;
        }

    }


    /**
     * The listener receives only the integer code and never any reply text.
     */
    public static abstract class OnSetFirebaseSenderIdListener {
        public abstract void OnSetFirebaseSenderId(int pintRetCode);

    }
}
