/*
 * Saves one vehicle through the server's set_vehiculo endpoint on a background task and reports
 * the integer retCode plus an optional server message to a listener. setVehiculos copies its
 * arguments into a new task. In doInBackground the task posts the vehicle's fields through the
 * shared HttpPostAux and reads retCode and, for codes 0 and 3, a text field. That text is stored
 * in a field of the outer object, and onPostExecute reads it back on the UI thread. The worker
 * thread and the UI thread therefore share that field.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetVehiculos {

    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    /**
     * This is written by the worker thread and read in onPostExecute. It is only ever assigned,
     * never cleared, so a reply without the expected key leaves the text from an earlier request
     * in place.
     */
    private String message;

    private HttpPostAux post;

    private OnSetVehiculosListener setOnSetVehiculosListener;

    public CnnSetVehiculos(Context pcontext, OnSetVehiculosListener pListener) {
        setOnSetVehiculosListener = pListener;
        mcontext = pcontext;
        // The application object must be AppAmersam or this constructor throws ClassCastException.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/set_vehiculo";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * Starts the request and returns before it completes. A null pitmVehiculo makes the first
     * getter throw inside the task, and the listener then receives 999.
     */
    public void setVehiculos(String pstrTokenUsuario,  String pstrEmail, String pstrPassword, ItemVehiculo pitmVehiculo) {
        cAsyncSetVehiculos casync = new cAsyncSetVehiculos(pstrTokenUsuario, pstrEmail, pstrPassword, pitmVehiculo);
        casync.execute();
    }


    private class cAsyncSetVehiculos extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;
        private String mstrEmail;
        private String mstrPassword;
        private ItemVehiculo mitmVehiculo;

        public cAsyncSetVehiculos(String pstrTokenUsuario, String pstrEmail, String pstrPassword, ItemVehiculo pitmVehiculo) {
            mstrTokenUsuario = pstrTokenUsuario;
            mstrEmail = pstrEmail;
            mstrPassword = pstrPassword;
            mitmVehiculo = pitmVehiculo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs off the UI thread; the returned code is handed to onPostExecute.
            return setVehiculos(mstrTokenUsuario, mstrEmail, mstrPassword, mitmVehiculo);
        }

        @Override
        protected void onPostExecute(Integer pintRetCode) {
            super.onPostExecute(pintRetCode);
            // UI-thread callback. If no listener was supplied, neither the code nor the message
            // reaches anyone.
            if (setOnSetVehiculosListener != null) {
                setOnSetVehiculosListener.OnSetVehiculos(pintRetCode, message);
            }
        }

        /**
         * Returns 999 unless a non-null reply has an integer retCode. A JSONException is printed
         * and falls through to the final 999, and any other Throwable returns 999 immediately.
         */
        private Integer setVehiculos(String pstrTokenUsuario,  String pstrEmail, String pstrPassword, ItemVehiculo pitmVehiculo) {
            JSONObject jsonData;
            int intRetCode = 999;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            try {

                params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                // The id is sent as decimal text, so a value of 12 is posted as "12".
                params.add(new BasicNameValuePair("id", pitmVehiculo.getId() + ""));
                params.add(new BasicNameValuePair("descripcion", pitmVehiculo.getDescripcion()));
                params.add(new BasicNameValuePair("matricula", pitmVehiculo.getMatricula()));
                params.add(new BasicNameValuePair("id_pais", String.valueOf(pitmVehiculo.getPais())));
                // The flags defecto, electrico and parking are each sent as "1" or "0".
                params.add(new BasicNameValuePair("defecto", pitmVehiculo.getDefecto() ? "1" : "0"));
                params.add(new BasicNameValuePair("electrico", pitmVehiculo.isMblnElectrico() ? "1" : "0"));
                params.add(new BasicNameValuePair("id_brand", pitmVehiculo.getMintBrand() + ""));
                params.add(new BasicNameValuePair("id_model", pitmVehiculo.getMintModel() + ""));
                params.add(new BasicNameValuePair("color", pitmVehiculo.getMstrColor()));
                params.add(new BasicNameValuePair("parking", pitmVehiculo.isParking() ? "1" : "0"));

                jsonData = post.getServerData(params, mstrUrlConnect, mcontext);
                // When the reply is null the code stays 999, so the two checks below short-circuit
                // before calling has on a null object.
                if (jsonData != null)
                    intRetCode = jsonData.getInt("retCode");
                // Only code 0 with a message key, or code 3 with descripcion_error, sets the text.
                // For example, {"retCode":3,"descripcion_error":"x"} leads to the callback (3,
                // "x"), while {"retCode":1} leaves message unchanged.
                if(intRetCode == 0 && jsonData.has("message")){
                    message =   jsonData.getString("message");
                }
                if(intRetCode == 3 && jsonData.has("descripcion_error")){
                    message =   jsonData.getString("descripcion_error");
                }

                return intRetCode;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                return intRetCode;
            }
            return intRetCode;
        }

    }


    /**
     * Subclasses receive the code together with the last stored server text, which may be null if
     * no reply has ever supplied one.
     */
    public static abstract class OnSetVehiculosListener {
        public abstract void OnSetVehiculos(int pintRetCode, String message);
    }
}
