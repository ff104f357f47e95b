/*
 * Logs a user in through a Google account by posting its email, account id and id token to the
 * server's "/ws/login-google" endpoint on a background AsyncTask. The result goes to an
 * OnLoginGoogleListener. The constructor fixes the URL from the AppAmersam server address and
 * creates the HttpPostAux that every request of this instance uses. Each login() call runs a new
 * cAsyncLogin, whose login() posts the form and parses the reply, and whose onPostExecute passes
 * the stored code and returned token to the listener. Unlike the email login, the token is read
 * only when the server's code is 0.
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

public class CnnLoginGoogle
{
    private OnLoginGoogleListener setOnLoginListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnLoginGoogle(Context context, OnLoginGoogleListener onLoginListener)
    {
        setOnLoginListener = onLoginListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // Computed once, so a server address changed afterwards does not affect this instance.
        mstrUrlConnect = mstrIpServer + "/ws/login-google";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    public void login(String strEmail, String strIdAccount, String strIdToken)
    {
        // A fresh task per call, as an AsyncTask runs only once; overlapping calls each post and
        // call back.
        cAsyncLogin cAsyncLogin = new cAsyncLogin(strEmail, strIdAccount, strIdToken);
        cAsyncLogin.execute();
    }

    public static abstract class OnLoginGoogleListener
    {
        public abstract void OnLogin(int retCode, String tokenUsuario);
    }

    private class cAsyncLogin extends AsyncTask<Void, Void, String>
    {
        private String mstrEmail;
        private String mstrIdAccount;
        private String mstrIdToken;
        /**
         * Set on the worker thread and read in onPostExecute, so the code reaches the listener
         * with the token.
         */
        private int mintRetCode;

        public cAsyncLogin(String strEmail, String strIdAccount, String strIdToken)
        {
            mstrEmail = strEmail;
            mstrIdAccount = strIdAccount;
            mstrIdToken = strIdToken;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return login(mstrEmail, mstrIdAccount, mstrIdToken);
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

        private String login(String email, String idAccount, String idToken)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            JSONObject jsonObject;
            String strTokenUsuario = "";

            // Kept as the reported code when the post returns null or fails before "retCode" is
            // parsed.
            mintRetCode = 999;

            try
            {
                parametros.add(new BasicNameValuePair("email", email));
                parametros.add(new BasicNameValuePair("id_account", idAccount));
                parametros.add(new BasicNameValuePair("id_token", idToken));
                parametros.add(new BasicNameValuePair("sistema", "1"));
                parametros.add(new BasicNameValuePair("sistema_version", ((AppAmersam) mcontext.getApplicationContext()).getSistemaVersion()));
                parametros.add(new BasicNameValuePair("app_version", ((AppAmersam) mcontext.getApplicationContext()).getAppVersion()));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                // No answer: returns at once with an empty token and code 999.
                if (jsonObject == null)
                {
                    return strTokenUsuario;
                }

                mintRetCode = jsonObject.getInt("retCode");

                // Example: {"retCode":0,"token":"g1"} reports (0, "g1"). {"retCode":2} reports (2,
                // "") without looking for a token, so a failure reply needs no "token" key.
                if (mintRetCode == 0) //success
                {
                    strTokenUsuario = jsonObject.getString("token");
                }
            }
            catch (JSONException e)
            {
                // Reached if "retCode" is missing, or if the code is 0 but "token" is missing; in
                // the second case the listener gets (0, "").
                strTokenUsuario = "";
                e.printStackTrace();
            }
            catch (Throwable t)
            {
            }

            // Other Throwables are caught silently and end here with an empty token.
            return strTokenUsuario;
        }
    }
}
