/*
 * Asks the server for the current state of one station and hands the parsed result to a listener.
 * The constructor builds the endpoint address from the server address held by the application
 * object. getEstado then starts a background task whose worker method posts the user token and
 * station id and turns the JSON reply into an EstadoEstacion. The worker records its outcome in
 * the shared mintRetCode field, 0 on success and 999 on any failure. onPostExecute reads that
 * field on the main thread and passes it to the listener together with the object, or null.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.VehiculoElectrico.EstadoEstacion;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstadoEstacionId {
    private Context mcontext;
    private AppAmersam mAppAmersam;
    private String mstrUrlConnect;
    private String mstrIpServer;

    private HttpPostAux post;
    /**
     * A single result code shared by every task this instance starts; getEstadoEstacionId writes
     * it on the background thread, and onPostExecute reads it, which runs only after
     * doInBackground has returned.
     */
    private int mintRetCode;
    private OnGetEstadoEstacionIdListener setOnGetEstadoEstacionIdListener;

    public CnnGetEstadoEstacionId(Context context, OnGetEstadoEstacionIdListener listener) {
        mcontext = context;
        setOnGetEstadoEstacionIdListener = listener;

        mAppAmersam = (AppAmersam) mcontext.getApplicationContext();

        // Leo la ip del servidor.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();

        // Ruta del servicio.
        mstrUrlConnect = mstrIpServer + "/ws/get_station_state";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    /**
     * Each call builds a new task because an AsyncTask can be executed only once; the call returns
     * at once and the outcome arrives later through the listener.
     */
    public void getEstado(String strTokenUsuario, String strIdEstacion) {
        new cAsyncGetEstado(strTokenUsuario, strIdEstacion).execute();
    }

    private class cAsyncGetEstado extends AsyncTask<Void, Void, EstadoEstacion> {
        private String mstrTokenUsuario;
        private String mstrIdEstacion;

        public cAsyncGetEstado(String strTokenUsuario, String strIdEstacion) {
            mstrTokenUsuario = strTokenUsuario;
            mstrIdEstacion = strIdEstacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EstadoEstacion doInBackground(Void... params) {
            return getEstadoEstacionId(
                    mstrTokenUsuario,
                    mstrIdEstacion
            );
        }

        @Override
        protected void onPostExecute(EstadoEstacion newValue) {
            super.onPostExecute(newValue);

            // With no listener the parsed state is simply dropped.
            if (setOnGetEstadoEstacionIdListener != null) {
                setOnGetEstadoEstacionIdListener.OnGetEstadoId(mintRetCode, newValue);
            }
        }
    }

    private EstadoEstacion getEstadoEstacionId(String strTokenUsuario, String strIdEstacion) {
        List<NameValuePair> lstNameValuePair = new ArrayList<NameValuePair>();
        EstadoEstacion objEstado = null;
        // Preset to failure so that the early return on a null reply still reports 999.
        mintRetCode = 999;

        try {
            lstNameValuePair.add(new BasicNameValuePair("api_token", strTokenUsuario));
            lstNameValuePair.add(new BasicNameValuePair("idequip", strIdEstacion));

            JSONObject jsonArrayEstadoEstaciones = post.getServerData(lstNameValuePair, mstrUrlConnect, mcontext);

            // A null reply ends the request here with code 999 and a null result.
            if (jsonArrayEstadoEstaciones == null)
                return objEstado;

            JSONObject jsonArrayData = jsonArrayEstadoEstaciones.getJSONObject("stationState");
            // The equipment id comes from the top-level object, while every other field is read
            // from the nested stationState object.
            int intIdEquip = jsonArrayEstadoEstaciones.getInt("id");
            int intIdEstat = jsonArrayData.getInt("id_estat");
            String strEstat = jsonArrayData.getString("estat");
            String strTempsRecarrega = jsonArrayData.getString("temps_recarrega");
            String strConsum = jsonArrayData.getString("consum");
            String strBateria = jsonArrayData.getString("bateria");
            int intUltrarapid = jsonArrayData.getInt("ultrarapid");
            int intZonaBlava = jsonArrayData.getInt("zonablava");
            String strIdCarrerZb = jsonArrayData.getString("id_carrer_zb");
            String strNom = jsonArrayData.getString("nom");
            int intIdCarrerZb;
            // The street id is parsed only for blue-zone stations with a non-blank value;
            // otherwise it becomes 0. A non-numeric value here throws NumberFormatException, which
            // is handled below as a failure.
            if ((intZonaBlava == 1) && (!strIdCarrerZb.isEmpty()) && (!strIdCarrerZb.trim().equals("")))
                intIdCarrerZb = Integer.parseInt(strIdCarrerZb);
            else
                intIdCarrerZb = 0;

            // Cojo la longitud y la latitud.
            double dblLongitud = jsonArrayData.getDouble("longitud");
            double dblLatitud = jsonArrayData.getDouble("latitud");
            String strNombreCiudad = jsonArrayData.getString("nom_ciutat");
            int intIdCiudad = jsonArrayData.getInt("id_ciutat");


            objEstado = new EstadoEstacion(intIdEquip,
                    intIdEstat,
                    strEstat,
                    strTempsRecarrega,
                    strConsum,
                    strBateria,
                    intUltrarapid,
                    intZonaBlava,
                    intIdCarrerZb,
                    strNom,
                    dblLongitud,
                    dblLatitud,
                    "",
                    0,
                    strNombreCiudad,
                    intIdCiudad);

            // Reached only when every key above was present with a usable type; a missing or
            // mistyped key throws before the object is built, so a failure always returns null
            // with 999.
            mintRetCode = 0;

        } catch (JSONException e) {
            mintRetCode = 999;
            e.printStackTrace();
        } catch (NumberFormatException e) {
            mintRetCode = 999;
            e.printStackTrace();
        }

        return objEstado;
    }

    /**
     * Callback that receives the code, 0 or 999, and the state, which is null whenever the code is
     * 999.
     */
    public static abstract class OnGetEstadoEstacionIdListener {
        public abstract void OnGetEstadoId(int intRetCode, EstadoEstacion newValue);
    }
}
