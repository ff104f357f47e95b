/*
 * Sends a user token to the server's "/ws/pay_off_debt" endpoint on a background AsyncTask and
 * reports the server's return code and message to an OnPayOffDebtListener. The constructor fixes
 * the URL from the AppAmersam server address and creates one HttpPostAux. Each payOffDebt() call
 * executes a new cAsyncPayOffDebt. Its worker-thread payOffDebt() writes the code and message into
 * fields of the outer instance, and its onPostExecute reads those fields back for the listener
 * instead of using the task's own return value.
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

public class CnnPayOffDebt
{
    private OnPayOffDebtListener setOnPayOffDebtListener;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    private HttpPostAux post;
    /**
     * Lives on the outer instance, so every task started from this object writes the same field.
     */
    private int mintRetCode;
    /**
     * Starts empty and is overwritten only when a reply is parsed, so a later call that gets no
     * answer reports 999 with the message kept from an earlier reply.
     */
    private String mstrMessage = "";

    public CnnPayOffDebt(Context context, OnPayOffDebtListener onPayOffDebtListener)
    {
        setOnPayOffDebtListener = onPayOffDebtListener;
        mcontext = context;
        mstrIpServer = ((AppAmersam) context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/pay_off_debt";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    public void payOffDebt(String strToken)
    {
        cAsyncPayOffDebt cAsyncPayOffDebt = new cAsyncPayOffDebt(strToken);
        cAsyncPayOffDebt.execute();
    }

    public static abstract class OnPayOffDebtListener
    {
        public abstract void OnPayOffDebt(int retCode, String message);
    }

    private class cAsyncPayOffDebt extends AsyncTask<Void, Void, Integer>
    {
        private String mstrTokenUsuario;

        public cAsyncPayOffDebt(String tokenusuario)
        {
            mstrTokenUsuario = tokenusuario;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return payOffDebt(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer intRetCode)
        {
            super.onPostExecute(intRetCode);
            if (setOnPayOffDebtListener != null)
            {
                // Uses the outer fields; intRetCode holds the same value, because payOffDebt()
                // returns mintRetCode.
                setOnPayOffDebtListener.OnPayOffDebt(mintRetCode, mstrMessage);
            }
        }

        private int payOffDebt(String tokenUsuario)
        {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            // Default for a missing answer or a failure.
            mintRetCode = 999;
            JSONObject jsonObject;

            try
            {
                parametros.add(new BasicNameValuePair("api_token", tokenUsuario));

                jsonObject = post.getServerData(parametros, mstrUrlConnect, mcontext);

                if (jsonObject != null)
                {
                    mintRetCode = jsonObject.getInt("retCode");

                    // Example: {"retCode":0,"message":"ok"} reports (0, "ok"). If "message" is
                    // missing, the catch below sets the code back to 999, even though retCode was
                    // parsed.
                    mstrMessage = jsonObject.getString("message");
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

            // Other Throwables are caught with no action, keeping the current code.
            return mintRetCode;
        }
    }
}
