/*
 * Requests a password recovery for an email by posting it to the server's "/ws/recuperar_password"
 * endpoint off the main thread. It then reports the server's return code to an
 * OnRecuperarPasswordListener. The constructor fixes the URL from the AppAmersam server address
 * and creates one HttpPostAux. Each recuperarPassword() call runs a new cAsyncRecuperarPassword.
 * Its worker-thread recuperarPassword() returns the code, and onPostExecute passes that returned
 * value to the listener.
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

public class CnnRecuperarPassword
{
    private OnRecuperarPasswordListener setOnRecuperarPasswordListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnRecuperarPassword(Context context, OnRecuperarPasswordListener onRecuperarPasswordListener)
    {
        setOnRecuperarPasswordListener = onRecuperarPasswordListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // Computed once per instance from the server address available at construction.
        mstrUrlConnect = mstrIpServer + "/ws/recuperar_password";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    public void recuperarPassword(String strEmail)
    {
        cAsyncRecuperarPassword cAsyncRecuperarPassword = new cAsyncRecuperarPassword(strEmail);
        // A new task for every call, since an AsyncTask can run only once; each call yields its
        // own callback.
        cAsyncRecuperarPassword.execute();
    }

    public static abstract class OnRecuperarPasswordListener
    {
        public abstract void OnRecuperarPassword(int retCode);
    }

    private class cAsyncRecuperarPassword extends AsyncTask<Void, Void, Integer>
    {
        private String mstrEmail;
        private int mintRetCode;

        public cAsyncRecuperarPassword(String strEmail)
        {
            mstrEmail = strEmail;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return recuperarPassword(mstrEmail);
        }

        @Override
        protected void onPostExecute(Integer intRetCode)
        {
            super.onPostExecute(intRetCode);
            if (setOnRecuperarPasswordListener != null)
            {
                // Uses the value that doInBackground returned, not a shared field.
                setOnRecuperarPasswordListener.OnRecuperarPassword(intRetCode);
            }
        }

        private int recuperarPassword(String email)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            // Stays 999 when the post returns null.
            mintRetCode = 999;
            JSONObject jsonObject;

            try
            {
                parametros.add(new BasicNameValuePair("email", email));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                if (jsonObject != null)
                {
                    // Example: {"retCode":0} reports 0. A reply without "retCode" throws and falls
                    // to the catch, which reports 999.
                    mintRetCode = jsonObject.getInt("retCode");
                }
            }
            catch (JSONException e)
            {
                mintRetCode = 999;
                e.printStackTrace();
            }
            catch (Throwable t)
            {
            }

            // Any other Throwable is caught silently, and the method still returns the current
            // code.
            return mintRetCode;
        }
    }

}
