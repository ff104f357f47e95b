/*
 * Logs a user in by sending only an IMEI string, plus fixed system and version fields, to the
 * server's "/ws/login-fingerprint" endpoint off the main thread. The constructor resolves the URL
 * from the AppAmersam server address and prepares one HttpPostAux. Each login() call executes a
 * new cAsyncLogin. Its worker-thread login() posts the form and parses "retCode" and "token", and
 * onPostExecute passes both to the OnLoginListener.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnLoginFingerprint
{
    private OnLoginListener setOnLoginListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnLoginFingerprint(Context context, OnLoginListener onLoginListener)
    {
        setOnLoginListener = onLoginListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // Built once per instance; a later change of server address needs a new
        // CnnLoginFingerprint.
        mstrUrlConnect = mstrIpServer + "/ws/login-fingerprint";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * One task per call, since an AsyncTask cannot be executed twice; concurrent calls produce one
     * callback each.
     */
    public void login(String strImei)
    {
        cAsyncLogin cAsyncLogin = new cAsyncLogin(strImei);
        cAsyncLogin.execute();
    }

    public static abstract class OnLoginListener
    {
        public abstract void OnLogin(int retCode, String tokenUsuario);
    }

    private class cAsyncLogin extends AsyncTask<Void, Void, String>
    {
        private String mstrImei;
        /**
         * Filled in on the worker thread and read back in onPostExecute alongside the returned
         * token.
         */
        private int mintRetCode;

        public cAsyncLogin(String strImei)
        {
            mstrImei = strImei;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return login(mstrImei);
        }

        @Override
        protected void onPostExecute(String tokenUsuario)
        {
            super.onPostExecute(tokenUsuario);
            if (setOnLoginListener != null)
            {
                setOnLoginListener.OnLogin(mintRetCode, tokenUsuario);
            }
        }

        private String login(String imei)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            JSONObject jsonObject;
            String strTokenUsuario = "";

            // Reported unchanged when no JSON comes back or an exception occurs before "retCode"
            // is read.
            mintRetCode = 999;

            try
            {
                // The IMEI is the only identifying value in this request.
                parametros.add(new BasicNameValuePair("imei", imei));
                parametros.add(new BasicNameValuePair("sistema", "1"));
                parametros.add(new BasicNameValuePair("sistema_version", ((AppAmersam) mcontext.getApplicationContext()).getSistemaVersion()));
                parametros.add(new BasicNameValuePair("app_version", ((AppAmersam) mcontext.getApplicationContext()).getAppVersion()));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                if (jsonObject != null)
                {
                    // Example: {"retCode":0,"token":"t1"} reports (0, "t1"). A missing "token"
                    // throws after retCode is set, so the listener sees (0, "").
                    mintRetCode = jsonObject.getInt("retCode");
                    strTokenUsuario = jsonObject.getString("token");
                }
            }
            catch (JSONException e)
            {
                strTokenUsuario = "";
                e.printStackTrace();
            }
            catch (Throwable t)
            {
            }

            // Any non-JSON Throwable is caught with no action; the token stays empty.
            return strTokenUsuario;
        }
    }
}
