/*
 * Ends a vehicle recharge at a station by posting to the server's "/ws/end_recharge" and reports
 * the outcome, including the final station state on success. The plate and car id are fixed at
 * construction. Each finalizarRecarga call supplies the token, the station and an optional stay id
 * to its own AsyncTask. The background request writes retCode, the finish flag and an error
 * description into fields of the outer object, and returns an ItemFinRecarga only for retCode 0.
 * onPostExecute passes all four to OnSetFinalizarRecargaListener on the UI thread.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.VehiculoElectrico.EstadoEstacion;
import com.ixbenor.objects.VehiculoElectrico.ItemFinRecarga;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetFinalizarRecarga {

    private String mstrUrlConnect;
    private String mstrIpServer;
    private Context mcontext;
    private HttpPostAux post;

    private EstadoEstacion mEstadoEstacion;
    private AppAmersam mAppAmersam;

    private OnSetFinalizarRecargaListener setOnFinalizarRecargaListener;
    /**
     * Outcome fields shared by the task and its onPostExecute. They are reset at the start of
     * every request, so an earlier call's values do not carry over.
     */
    private int mintRetCode;
    private boolean mboolFinish;
    private String mstrErrorDescripcion;
    private String strMatricula="";
    private String strIdCoche="";

    public CnnSetFinalizarRecarga(Context cnt, OnSetFinalizarRecargaListener setOnFinalizarRecargaListener, EstadoEstacion eEstacion,String strMatricula,String strIdCoche) {
        this.mcontext = cnt;
        this.setOnFinalizarRecargaListener = setOnFinalizarRecargaListener;
        this.mEstadoEstacion = eEstacion;

        mAppAmersam = (AppAmersam) cnt.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/end_recharge";
        Log.d("WEBSERVICE", mstrUrlConnect);
        this.strMatricula = strMatricula;
        this.strIdCoche = strIdCoche;
        post = new HttpPostAux();
    }

    /**
     * The station passed here, not the one given to the constructor, decides the idequip value
     * that is sent.
     */
    public void finalizarRecarga(String mstrTokenUsuario, EstadoEstacion eEstacion, String strIdEstancia) {
        new cAsyncFinalizarRecarga(mstrTokenUsuario,eEstacion,strIdEstancia).execute();
    }

    private class cAsyncFinalizarRecarga extends AsyncTask<Void, Void, ItemFinRecarga> {
        private String mstrTokenUsuario;
        private EstadoEstacion mEstadoEstacion;
        private String midEstancia;

        public cAsyncFinalizarRecarga(String mstrTokenUsuario, EstadoEstacion eEstacion, String strIdEstancia) {
            this.mstrTokenUsuario = mstrTokenUsuario;
            this.mEstadoEstacion = eEstacion;
            this.midEstancia = strIdEstancia;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemFinRecarga doInBackground(Void... params) {
            return setFinalizarRecarga(mstrTokenUsuario,mEstadoEstacion,midEstancia);
        }

        @Override
        protected void onPostExecute(ItemFinRecarga result) {
            super.onPostExecute(result);

            if (setOnFinalizarRecargaListener != null) {
                setOnFinalizarRecargaListener.onSetFinalizarRecarga(mintRetCode,result,mboolFinish,mstrErrorDescripcion);
            }
        }

        private ItemFinRecarga setFinalizarRecarga(String mstrTokenUsuario, EstadoEstacion eEstacion,String strIdEstancia) {
            // Defaults reported when no reply arrives: retCode 999, finish false and an empty
            // description.
            mintRetCode = 999;
            mboolFinish = false;
            mstrErrorDescripcion = "";

            // List of parameters
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            try {

                parms.add(new BasicNameValuePair("api_token",mstrTokenUsuario));
                parms.add(new BasicNameValuePair("matricula", strMatricula));
                parms.add(new BasicNameValuePair("imei", mAppAmersam.getDeviceToken()));
                parms.add(new BasicNameValuePair("idequip", "" + eEstacion.getMintIdEstacion()));
                parms.add(new BasicNameValuePair("idioma", mAppAmersam.getPerfilIdioma()));
                // Only an empty string skips the stay id. null is not equal to "", so it is still
                // added as a parameter.
                if (!Objects.equals(strIdEstancia, "")) {
                    parms.add(new BasicNameValuePair("id_estancia", strIdEstancia));
                }
                JSONObject jsonRoot         = post.getServerData(parms, mstrUrlConnect,mcontext);

                if(jsonRoot != null) {

                    mintRetCode = jsonRoot.getInt("retCode");                    
                    // Three outcomes. Code 0 parses "stationState" into the returned item. A
                    // positive code reads the finish flag and "descripcion_error". A negative code
                    // reads only the finish flag. The last two return null, so the listener gets a
                    // null item for every non-zero code.
                    if(mintRetCode == 0) {
                        JSONObject jsonStationState = jsonRoot.getJSONObject("stationState");
                        ItemFinRecarga mEstadoFinRecarga = new ItemFinRecarga(jsonStationState);
            			return mEstadoFinRecarga;
                    } else if(mintRetCode > 0) {
                    	mboolFinish = jsonRoot.getBoolean("finish");
                    	mstrErrorDescripcion = jsonRoot.getString("descripcion_error");
                    }else{
                        mboolFinish = jsonRoot.getBoolean("finish");
                    }
                }
             } catch (JSONException e) {
                // Values read before the failing key keep their setting; for example, finish may
                // already be true when "descripcion_error" is missing.
                mintRetCode = 999;
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Receives the retCode, the parsed end-of-recharge item (null unless retCode is 0), the
     * server's finish flag and its error description.
     */
    public abstract static class OnSetFinalizarRecargaListener {
        public abstract void onSetFinalizarRecarga(int intRetCode, ItemFinRecarga mItemFinRecarga, boolean intFinish, String mstrErrorDescripcion);
    }

}
