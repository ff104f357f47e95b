/*
 * Logs a user in with email and password by posting a form to the server's "/ws/login" endpoint
 * off the main thread, then reporting the result through an OnLoginListener. The constructor
 * builds the URL from the server address held by the AppAmersam application object and creates one
 * HttpPostAux, which every request of this instance uses. Each login() call runs a new
 * cAsyncLogin. Its doInBackground posts the form, and its onPostExecute passes the parsed return
 * code and token to the listener on the main thread.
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

public class CnnLogin
{
    private OnLoginListener setOnLoginListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnLogin(Context context, OnLoginListener onLoginListener)
    {
        setOnLoginListener = onLoginListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // Computed once, so a server address changed later in the application object does not
        // reach an instance that already exists.
        mstrUrlConnect = mstrIpServer + "/ws/login";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * Starts a new task on every call, because an AsyncTask can run only once; overlapping calls
     * are not merged, and each one ends in its own callback.
     */
    public void login(String strEmail, String strPassword)
    {
        cAsyncLogin cAsyncLogin = new cAsyncLogin(strEmail, strPassword);
        cAsyncLogin.execute();
    }

    public static abstract class OnLoginListener
    {
        public abstract void OnLogin(int retCode, String tokenUsuario);
    }

    private class cAsyncLogin extends AsyncTask<Void, Void, String>
    {
        private String mstrEmail;
        private String mstrPassword;
        /**
         * Written by login() on the worker thread and read in onPostExecute, so the code travels
         * next to the token that the task returns.
         */
        private int mintRetCode;

        public cAsyncLogin(String strEmail, String strPassword)
        {
            mstrEmail = strEmail;
            mstrPassword = strPassword;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return login(mstrEmail, mstrPassword);
        }

        @Override
        protected void onPostExecute(String tokenUsuario)
        {
            super.onPostExecute(tokenUsuario);
            // With no listener, the result is simply dropped.
            if (setOnLoginListener != null)
            {
                setOnLoginListener.OnLogin(mintRetCode, tokenUsuario);
            }
        }

        private String login(String email, String password)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            JSONObject jsonObject;
            String strTokenUsuario = "";

            mintRetCode = 999;

            try
            {
                parametros.add(new BasicNameValuePair("email", email));
                parametros.add(new BasicNameValuePair("password", password));
                parametros.add(new BasicNameValuePair("sistema", "1"));
                parametros.add(new BasicNameValuePair("sistema_version", ((AppAmersam) mcontext.getApplicationContext()).getSistemaVersion()));
                parametros.add(new BasicNameValuePair("app_version", ((AppAmersam) mcontext.getApplicationContext()).getAppVersion()));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                if (jsonObject != null)
                {
                    // Example: {"retCode":0,"token":"abc"} reports (0, "abc"). If the "token" key
                    // is missing, getString throws after retCode was stored, so the listener gets
                    // (0, "").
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

            // Any other Throwable is caught without action, so the code stays at 999 or at
            // whatever was parsed before the failure.
            return strTokenUsuario;
        }
    }
}
