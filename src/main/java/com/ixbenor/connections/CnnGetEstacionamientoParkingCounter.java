/*
 * Asks the server's get_count_parking endpoint for the number of the user's parking stays, working
 * off the main thread, and reports it to a listener. The constructor fixes the URL from the
 * application's server address. getEstacionamientoParkingCounter starts an AsyncTask that posts
 * the token, reads "retCode" and, when it is 0, "count" into a CounterParkingEstacionamiento. The
 * return code is stored in an instance field that onPostExecute passes to the listener with the
 * counter, which is null on any error.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ParkingEstacionamiento.CounterParkingEstacionamiento;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the number of total parking stays that the user has
 */
public class CnnGetEstacionamientoParkingCounter {

    private Context mcontext;
    private AppAmersam mAppAmersam;
    /**
     * May be null; then onPostExecute does nothing with the result.
     */
    private OnGetEstacionamientoParkingCounterListener setOnGetEstacionamientoParkingCounterListener;
    /**
     * Set to 999 when the server gives no answer.
     */
    private int mintRetCode; //999 indica error des de servidor. 0 sync correcta

    private String mstrIpServer;
    private String mstrUrlConnect;

    private HttpPostAux post;

    /**
     * Callback fired when there is information related to the call.
     */
    static public abstract class OnGetEstacionamientoParkingCounterListener {
        public abstract void OnGetEstacionamientoParkingCounterListener(int intRetCodde, CounterParkingEstacionamiento counterEstacionamiento);
    }

    public CnnGetEstacionamientoParkingCounter(Context mContext, OnGetEstacionamientoParkingCounterListener setOnEstacionamientoListener){
        this.setOnGetEstacionamientoParkingCounterListener = setOnEstacionamientoListener;
        mcontext = mContext;
        mAppAmersam = (AppAmersam)mContext.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        // Fixed at construction from the server address, e.g. S + "/ws/get_count_parking".
        mstrUrlConnect = mstrIpServer + "/ws/get_count_parking";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post=new HttpPostAux();
    }

    /**
     * Non-blocking; each call runs its own task, and all of them share the return-code field.
     */
    public void getEstacionamientoParkingCounter(String strUsrToken){
        cAsyncGetParkingEstacionamientoCount taskGetParkingEstacionamiento = new cAsyncGetParkingEstacionamientoCount(strUsrToken);
        taskGetParkingEstacionamiento.execute();
    }

    private class cAsyncGetParkingEstacionamientoCount extends AsyncTask<Object, Object, CounterParkingEstacionamiento>{
        private String usrToken;
        public cAsyncGetParkingEstacionamientoCount(String strUsrToken){
            usrToken= strUsrToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CounterParkingEstacionamiento doInBackground(Object... arg0) {
            return getParkingEstacionamientoCount(usrToken);
        }

        @Override
        protected void onPostExecute(CounterParkingEstacionamiento data) {
            super.onPostExecute(data);
            if (setOnGetEstacionamientoParkingCounterListener!=null){
                // The counter is non-null only when retCode was 0 and "count" parsed.
                setOnGetEstacionamientoParkingCounterListener.OnGetEstacionamientoParkingCounterListener(mintRetCode, data);
            }
        }

        private CounterParkingEstacionamiento getParkingEstacionamientoCount(String strUsrToken){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            CounterParkingEstacionamiento count = null;

            try {
                nameValuePairs.add(new BasicNameValuePair("api_token", strUsrToken));
                // A blocking POST, allowed here because it runs on the task's worker thread.
                JSONObject jObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if (jObject!=null){
                    // A missing or non-numeric retCode throws JSONException, which maps to 999.
                    mintRetCode = jObject.getInt("retCode");

                    if (mintRetCode ==0){
                        count = new CounterParkingEstacionamiento();
                        // "count" is read only on success, so an error reply need not carry it.
                        count.setCount(jObject.getInt("count"));
                    }
                } else {
                    mintRetCode = 999;
                }

            } catch (JSONException e) {
                // A parse failure reports 999 with no counter, even if the server sent a usable
                // retCode.
                mintRetCode = 999;
                e.printStackTrace();
                count = null;
            }
            return count;
        }
    }
}
