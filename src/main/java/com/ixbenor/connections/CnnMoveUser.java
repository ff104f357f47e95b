/*
 * Asks the server's "/ws/moveUser" endpoint to move the account identified by an email. When the
 * reply carries a new token, the code stores it in the AppAmersam application object and marks the
 * user as moved. The constructor fixes the URL and creates one HttpPostAux. Each moveUser() call
 * runs a new cAsyncMoveUser. The worker thread posts the form and updates the application state,
 * and only then does onPostExecute pass the return code to the OnMoveUserListener on the main
 * thread.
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

public class CnnMoveUser
{
    private OnMoveUserListener setOnMoveUserListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;

    public CnnMoveUser(Context context, OnMoveUserListener onMoveUserListener)
    {
        setOnMoveUserListener = onMoveUserListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        // Built once here; later server address changes need a new instance.
        mstrUrlConnect = mstrIpServer + "/ws/moveUser";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void moveUser(String strEmail)
    {
        cAsyncMoveUser cAsyncMoveUser = new cAsyncMoveUser(strEmail);
        // One task per call because an AsyncTask executes only once.
        cAsyncMoveUser.execute();
    }

    public static abstract class OnMoveUserListener
    {
        public abstract void OnMoveUser(int retCode);
    }

    private class cAsyncMoveUser extends AsyncTask<Void, Void, Integer>
    {
        private String email;

        public cAsyncMoveUser(String email)
        {
            this.email = email;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return moveUser(email);
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            if (setOnMoveUserListener != null)
            {
                // Receives the Integer that moveUser() returned, so no field is shared between the
                // threads here.
                setOnMoveUserListener.OnMoveUser(retCode);
            }
        }

        private Integer moveUser(String email)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            JSONObject jsonObject;
            // Returned as is when there is no answer or an exception precedes the "retCode" read.
            int mintRetCode = 999;

            try
            {
                Log.d("moveUser", "email: " + email);
                // The email is sent under the key "identifier".
                parametros.add(new BasicNameValuePair("identifier", email));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                if (jsonObject == null)
                {
                    // No JSON answer: code 999, and neither the token nor the moved flag is
                    // touched.
                    return mintRetCode;
                }

                // Read before "api_token", so when that key is missing the listener still gets the
                // server's code. The token is stored whenever "api_token" is present, whatever the
                // code.
                mintRetCode = jsonObject.getInt("retCode");

                // The user is flagged as moved only once the new login token is stored; a failure
                // answer has no "api_token", so the move is tried again at the next start.
                String apiToken = jsonObject.getString("api_token");
                ((AppAmersam) mcontext.getApplicationContext()).setLoginTokenUsuario(apiToken);
                ((AppAmersam) mcontext.getApplicationContext()).setUserMoved(true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Throwable t)
            {
            }

            // Any non-JSON Throwable is swallowed; the result is 999 or the code already parsed.
            return mintRetCode;
        }
    }
}
