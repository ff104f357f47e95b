/*
 * Fetches the current state of one charging station from get_station_state and delivers it as an
 * EstadoEstacion to a listener. A plate and a vehicle id given to the constructor are not sent to
 * the server; they are copied into every result. getEstado starts an AsyncTask that posts the
 * token and station id, reads the top-level "id" and the nested "stationState" object, and builds
 * the state. The return code lives in an instance field that starts each run at 999 and becomes 0
 * only after the state is fully built, and onPostExecute hands that code and the state, possibly
 * null, to the listener.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.VehiculoElectrico.EstadoEstacion;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstadoEstacion {

    private Context mcontext;
    private AppAmersam mAppAmersam;
    private OnGetEstadoEstacionListener setOnGetEstadoEstacionListener;
    private int mintRetCode; //999 indica error des de servidor. 0 sync correcta
    /**
     * Together with mintIdVehiculo, this is copied into each EstadoEstacion built by this
     * instance.
     */
    private String mstrMatricula;
    private int mintIdVehiculo;

    private String mstrIpServer;
    private String mstrUrlConnect;

    private HttpPostAux post;

    /**
     * Callback fired when there is information related to the call.
     */
    static public abstract class OnGetEstadoEstacionListener {
        public abstract void OnGetEstacion(int intRetCodde, EstadoEstacion aEstado);
    }

    public CnnGetEstadoEstacion(Context mContext, OnGetEstadoEstacionListener setOnEstadoEstacionListener, String strMatricula, int intIdVehiculo){
        this.setOnGetEstadoEstacionListener = setOnEstadoEstacionListener;
        mcontext = mContext;
        mAppAmersam = (AppAmersam)mContext.getApplicationContext();
        mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_station_state";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post=new HttpPostAux();
        mstrMatricula = strMatricula;
        mintIdVehiculo = intIdVehiculo;
    }

    /**
     * Non-blocking; the station id is posted as "idequip" next to the token.
     */
    public void getEstado(String strUsrToken, String strIdEstacion){
        cAsyncGetEstado taskgetEstado = new cAsyncGetEstado(strUsrToken, strIdEstacion);
        taskgetEstado.execute();
    }

    private class cAsyncGetEstado extends AsyncTask<Void, Void, EstadoEstacion>{
        private String mstrTokenUsuario;
        private String mstrIdEstacion;
        public cAsyncGetEstado(String strUsrToken, String strIdEstacion){
            mstrTokenUsuario= strUsrToken;
            mstrIdEstacion = strIdEstacion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EstadoEstacion doInBackground(Void... arg0) {
            return getEstadoEstacion(mstrTokenUsuario, mstrIdEstacion);
        }

        @Override
        protected void onPostExecute(EstadoEstacion data) {
            super.onPostExecute(data);
            if (setOnGetEstadoEstacionListener!=null){
                // The state is null whenever the code is 999.
                setOnGetEstadoEstacionListener.OnGetEstacion(mintRetCode, data);
            }
        }

        private EstadoEstacion getEstadoEstacion(String strUsrToken, String strIdEstacion){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            EstadoEstacion mEstado = null;
            // Preset so that a null reply or any exception gives 999 with a null state.
            mintRetCode = 999;

            try {
                nameValuePairs.add(new BasicNameValuePair("api_token", strUsrToken));
                nameValuePairs.add(new BasicNameValuePair("idequip", strIdEstacion));
                JSONObject jObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if (jObject!=null){
                    // The station id comes from the top-level "id", and every other value comes
                    // from this nested object.
                    JSONObject jStationState = jObject.getJSONObject("stationState");

                    int intIdEstacion = jObject.getInt("id");
                    int intIdEstado = jStationState.getInt("id_estat");
                    String strEstado = jStationState.getString("estat");
                    String strTiempoCarga = jStationState.getString("temps_recarrega");
                    String strConsumo = jStationState.getString("consum");
                    String strBateria = jStationState.getString("bateria");
                    int intUltraRapido = jStationState.getInt("ultrarapid");
                    int intZonaAzul = jStationState.getInt("zonablava");
                    String strIdCalle = jStationState.getString("id_carrer_zb");
                    String strNombre = jStationState.getString("nom");
                    // The street id is kept only when zonablava is 1 and the text is not blank:
                    // with zonablava 1, "15" stays "15"; with zonablava 0, "15" becomes "0".
                    if (intZonaAzul==1 && !strIdCalle.isEmpty() && !strIdCalle.trim().equals("")){
                        // Parsing and printing again normalises the text ("007" becomes "7");
                        // non-numeric text throws NumberFormatException, which the Throwable
                        // branch catches, leaving a null state and code 999.
                        strIdCalle = Integer.parseInt(strIdCalle) + "";
                    }else{
                        strIdCalle = 0 + "";
                    }
                    double doubleLong = jStationState.getDouble("longitud");
                    double doubleLat = jStationState.getDouble("latitud");
                    String strNombreCiudad = jStationState.getString("nom_ciutat");
                    int intIdCiudad = jStationState.getInt("id_ciutat");

                    // The normalised street id is parsed back to int here; the plate and vehicle
                    // id come from the constructor.
                    mEstado = new EstadoEstacion(intIdEstacion, intIdEstado, strEstado, strTiempoCarga, strConsumo, strBateria,
                    intUltraRapido, intZonaAzul, Integer.parseInt(strIdCalle), strNombre, doubleLong, doubleLat, mstrMatricula, mintIdVehiculo,
                            strNombreCiudad, intIdCiudad);
                    // Success depends only on every field parsing; no retCode is read from this
                    // reply.
                    mintRetCode = 0;
                }

            } catch (JSONException e) {
                // Any missing or mistyped field discards the whole state.
                mintRetCode = 999;
                e.printStackTrace();
            } catch (Throwable e) {
                // Any other error (e.g. a non-numeric street id) leaves the error code set
            }
            return mEstado;
        }
    }
}
