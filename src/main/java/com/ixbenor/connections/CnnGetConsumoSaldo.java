/*
 * Fetches the user's consumption and balance totals from the server on a background AsyncTask and
 * reports them to a listener on the UI thread. Each getConsumoSaldo call starts a new task that
 * posts the user token. The task parses the answer into its own fields and returns a code, and
 * onPostExecute passes the code and those fields to the listener. When the request fails before
 * parsing, the numeric fields stay at zero and the string fields at null.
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

public class CnnGetConsumoSaldo
{
    private AppAmersam mAppAmersam;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;

    private HttpPostAux post;

    private OnGetConsumoSaldoListener setOnGetConsumoSaldoListener;
    public abstract static class OnGetConsumoSaldoListener
    {
        /**
         * The code is 0 on success, the server's own retCode when that is not 0, and 999 when
         * there is no answer or a JSONException occurs.
         */
        public abstract void OnGetConsumoSaldo(int intRetCode, double dblTotalConsumo, double dblTotalSaldo, int mesActual, int anoActual, String saldo, String mFecha);
    }

    public CnnGetConsumoSaldo(Context context, OnGetConsumoSaldoListener callback)
    {
        setOnGetConsumoSaldoListener = callback;

        mcontext                    = context;
        mAppAmersam                 = (AppAmersam) mcontext.getApplicationContext();
        mstrIpServer                = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();

        mstrUrlConnect              = mstrIpServer + "/ws/get_consumo_saldo";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post                        = new HttpPostAux();
    }


    public void getConsumoSaldo(String strTokenUsuario)
    {
        new cAsyncGetConsumoSaldo(strTokenUsuario).execute();
    }

    private class cAsyncGetConsumoSaldo extends AsyncTask<Void, Void, Integer>
    {
        private String mstrTokenUsuario;
        private double totalConsumo;
        private double totalSaldo;
        private String mSaldo;
        private String mFecha;
        private int mesActual;
        private int anoActual;

        public cAsyncGetConsumoSaldo(String strToken)
        {
            super();
            this.mstrTokenUsuario = strToken;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return getConsumoSaldo(mstrTokenUsuario);
        }

        protected void onPostExecute(Integer ret)
        {
            super.onPostExecute(ret);
            if(setOnGetConsumoSaldoListener != null)
                setOnGetConsumoSaldoListener.OnGetConsumoSaldo(ret, totalConsumo, totalSaldo, mesActual, anoActual, mSaldo, mFecha);
        }

        private int getConsumoSaldo(String strToken)
        {
            ArrayList<NameValuePair> params     = new ArrayList<NameValuePair>();
            totalConsumo    = 0;
            totalSaldo      = 0;
            // Starts at 999 so that a failure before retCode is read reports the generic error
            // code.
            int intRetCode  = 999;

            try
            {
                params.add(new BasicNameValuePair("api_token", strToken));
                JSONObject resultado = post.getServerData(params, mstrUrlConnect, mcontext);
                if(resultado == null) return 999;
                intRetCode = resultado.getInt("retCode");
                // Any non-zero code returns at once, leaving the totals at zero and the month,
                // year and string fields at their defaults.
                if(intRetCode != 0) return intRetCode;
                // Totals arrive as strings and are parsed here; for example, "12.50" becomes 12.5.
                // Month and year are likewise sent as strings and parsed as integers.
                totalConsumo = Double.parseDouble(resultado.getString("total_consumo"));
                totalSaldo = Double.parseDouble(resultado.getString("total_saldo"));
                mesActual = Integer.parseInt(resultado.getString("mes_actual"));
                anoActual = Integer.parseInt(resultado.getString("ano_actual"));
                mSaldo = resultado.getString("reg_saldo");
                mFecha = resultado.getString("reg_fecha_caducidad");
            }
            catch (JSONException e) {intRetCode = 999; e.printStackTrace();}
            finally
            {
                // Returning from finally gives the caller intRetCode even when an exception other
                // than JSONException is thrown, because the return discards it. The code then
                // holds whatever value it had reached.
                return intRetCode;
            }
        }
    }

}
