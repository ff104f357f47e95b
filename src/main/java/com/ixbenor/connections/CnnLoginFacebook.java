/*
 * Logs a user in through a Facebook account by posting the account's email, id, token and name to
 * the server's "/ws/login-facebook" endpoint on a background AsyncTask. The answer reaches an
 * OnLoginFacebookListener as a return code and a user token. The constructor fixes the URL from
 * the server address in the AppAmersam application object and creates the HttpPostAux that every
 * request of this instance uses. login() only captures the four values in a new cAsyncLogin and
 * executes it. The task's login() builds and posts the form, and onPostExecute delivers the code
 * the task stored together with the token it returned.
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

public class CnnLoginFacebook
{
    /**
     * May be null, in which case the task still runs but its result is not delivered.
     */
    private OnLoginFacebookListener setOnLoginListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnLoginFacebook(Context context, OnLoginFacebookListener onLoginListener)
    {
        setOnLoginListener = onLoginListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // Fixed at construction, so the instance keeps this URL even if the server address changes
        // later.
        mstrUrlConnect = mstrIpServer + "/ws/login-facebook";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * A new task is needed per call because an AsyncTask executes only once; repeated calls each
     * post separately and call back separately.
     */
    public void login(String strEmail, String strIdAccount, String strIdToken, String strName)
    {
        cAsyncLogin cAsyncLogin = new cAsyncLogin(strEmail, strIdAccount, strIdToken, strName);
        cAsyncLogin.execute();
    }

    public static abstract class OnLoginFacebookListener
    {
        public abstract void OnLogin(int retCode, String tokenUsuario);
    }

    private class cAsyncLogin extends AsyncTask<Void, Void, String>
    {
        private String mstrEmail;
        private String mstrIdAccount;
        private String mstrIdToken;
        private String mstrName;
        /**
         * Shared between the worker and main threads of one task: set during the post, read in
         * onPostExecute.
         */
        private int mintRetCode;

        public cAsyncLogin(String strEmail, String strIdAccount, String strIdToken, String strName)
        {
            mstrEmail = strEmail;
            mstrIdAccount = strIdAccount;
            mstrIdToken = strIdToken;
            mstrName = strName;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return login(mstrEmail, mstrIdAccount, mstrIdToken, mstrName);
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

        private String login(String email, String idAccount, String idToken, String name)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            JSONObject jsonObject;
            String strTokenUsuario = "";

            // Stays 999 when the post yields null or throws before "retCode" is parsed.
            mintRetCode = 999;

            try
            {
                parametros.add(new BasicNameValuePair("email", email));
                parametros.add(new BasicNameValuePair("id_account", idAccount));
                parametros.add(new BasicNameValuePair("id_token", idToken));
                parametros.add(new BasicNameValuePair("name", name));
                // "sistema" is always sent as "1". The two version strings are fetched from the
                // application object on each request.
                parametros.add(new BasicNameValuePair("sistema", "1"));
                parametros.add(new BasicNameValuePair("sistema_version", ((AppAmersam) mcontext.getApplicationContext()).getSistemaVersion()));
                parametros.add(new BasicNameValuePair("app_version", ((AppAmersam) mcontext.getApplicationContext()).getAppVersion()));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                if (jsonObject != null)
                {
                    // Example: {"retCode":0,"token":"xyz"} gives (0, "xyz"). If "token" is absent,
                    // the JSONException comes after retCode was set, giving (0, "").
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

            // Other Throwables are caught silently, so the listener still receives a result: an
            // empty token, and 999 unless retCode was already read.
            return strTokenUsuario;
        }
    }
}
