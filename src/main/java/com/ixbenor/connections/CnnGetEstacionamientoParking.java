/*
 * Fetches the user's parking stays in progress from the server's get_parking_stays endpoint on a
 * background AsyncTask and hands them to a listener on the main thread. The constructor builds the
 * endpoint URL once from the server address kept by the application object.
 * getParkingEstacionamiento starts a task that posts the token, turns the "stays" array into
 * ItemParkingEstacionamiento objects, and stores the return code in a field of the outer instance.
 * onPostExecute reads that field and passes it to the listener with the list. The list is non-null
 * only when the reply has retCode 0 and every stay parses.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the list of parking stays that the user has in course
 */
public class CnnGetEstacionamientoParking {
    private Context mcontext;
    private AppAmersam mAppAmersam;
    /**
     * May be null, in which case finished results are dropped without notice.
     */
    private OnGetEstacionamientoParkingListener setOnGetEstacionamientoParkingListener;
    /**
     * Set to 999 if the server returns null, as for a server error;
     * a fresh instance starts at 0.
     */
    private int mintRetCode; //999 indica error des de servidor. 0 sync correcta

    private String mstrIpServer;
    /**
     * Server address S gives S + "/ws/get_parking_stays"; it is fixed at construction, so a later
     * change of server address is not picked up by this instance.
     */
    private String mstrUrlConnect;

    /**
     * One poster serves every task started from this instance.
     */
    private HttpPostAux post;

    /**
     * Callback fired when there is information related to the call.
     */
    static public abstract class OnGetEstacionamientoParkingListener {
        public abstract void OnGetEstacionamientoParking(int intRetCodde, ArrayList<ItemParkingEstacionamiento> aParking);
    }

    public CnnGetEstacionamientoParking(Context mContext, OnGetEstacionamientoParkingListener setOnEstacionamientoListener){
        this.setOnGetEstacionamientoParkingListener = setOnEstacionamientoListener;
        mcontext = mContext;
        // The application context must be an AppAmersam, or this cast throws ClassCastException.
        mAppAmersam = (AppAmersam)mContext.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_parking_stays";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post=new HttpPostAux();
    }

    /**
     * Returns at once; each call runs a new task, and the result arrives later through the
     * listener.
     */
    public void getParkingEstacionamiento(String strUsrToken){
        cAsyncGetParkingEstacionamiento taskGetParkingEstacionamiento = new cAsyncGetParkingEstacionamiento(strUsrToken);
        taskGetParkingEstacionamiento.execute();
    }

    private class cAsyncGetParkingEstacionamiento extends AsyncTask<Object, Object, ArrayList<ItemParkingEstacionamiento>>{
        private String usrToken;
        public cAsyncGetParkingEstacionamiento(String strUsrToken){
            usrToken= strUsrToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemParkingEstacionamiento> doInBackground(Object... arg0) {
            // Runs on a worker thread, so the blocking network call below stays off the main
            // thread.
            return getParkingEstacionamiento(usrToken);
        }

        @Override
        protected void onPostExecute(ArrayList<ItemParkingEstacionamiento> data) {
            super.onPostExecute(data);
            if (setOnGetEstacionamientoParkingListener!=null){
                // The code comes from the outer field written in doInBackground, so tasks running
                // together on one instance share it.
                setOnGetEstacionamientoParkingListener.OnGetEstacionamientoParking(mintRetCode, data);
            }
        }

        private ArrayList<ItemParkingEstacionamiento> getParkingEstacionamiento(String strUsrToken){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            ArrayList<ItemParkingEstacionamiento> aParking = null;

            try {
                // The token travels as the form parameter "api_token".
                nameValuePairs.add(new BasicNameValuePair("api_token", strUsrToken));
                JSONObject jObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                // A null reply counts as a server error and gives code 999 with a null list.
                if (jObject!=null){
                    mintRetCode = jObject.getInt("retCode");

                    // Any nonzero retCode leaves aParking null, so the listener gets that code and
                    // no list.
                    if (mintRetCode ==0){
                        aParking = new ArrayList<ItemParkingEstacionamiento>();
                        // A missing key or a wrongly typed field here or in the loop throws
                        // JSONException, which the catch below handles.
                        JSONArray JSONArrayParking = jObject.getJSONArray("stays");
                        for (int i=0;i<JSONArrayParking.length();i++) {
                            JSONObject jStay = (JSONObject) JSONArrayParking.get(i);
                            ItemParkingEstacionamiento mEstacionamiento = new ItemParkingEstacionamiento();
                            mEstacionamiento.setId(jStay.getInt("id"));
                            mEstacionamiento.setUserId(jStay.getInt("id_usuario"));
                            mEstacionamiento.setCarId(jStay.getInt("id_vehiculo"));
                            mEstacionamiento.setPlate(jStay.getString("matricula"));
                            // The entry time string is turned into a date by the application's
                            // stringToDate.
                            mEstacionamiento.setEnterDate(mAppAmersam.stringToDate(jStay.getString("fecha_hora_entrada")));
                            mEstacionamiento.setParkingId(jStay.getInt("id_parking"));
                            mEstacionamiento.setParkingDesc(jStay.getString("parking"));
                            mEstacionamiento.setLat(jStay.getString("lat"));
                            mEstacionamiento.setLon(jStay.getString("lon"));
                            aParking.add(mEstacionamiento);
                        }
                    }
                } else {
                    mintRetCode = 999;
                }

            } catch (JSONException e) {
                // Any parse failure throws away stays already read: with three stays where the
                // third has no "lat", the result is code 999 and null, not two items.
                mintRetCode = 999;
                e.printStackTrace();
                aParking = null;
            }
            return aParking;
        }
    }
}
