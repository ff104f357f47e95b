/*
 * Asks the server to start a parking stay for a vehicle on a street. It sends the user's token and
 * IMEI, both the user's and the street's coordinates, the electric flag and a station id, plus OS
 * and app version. A background task posts the form through HttpPostAux and returns a two-element
 * string array of code and error text. On success it also writes the new stay's id, entry time and
 * limit time into outer-class fields. onPostExecute then gives the parsed code, the error text and
 * those three fields to the listener on the UI thread.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class CnnSetZonaAzulInicioEstacionamiento {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int                                         mintId;
    /**
     * These dates and mintId above are set only when the server answers code 0. After any other
     * outcome they keep what an earlier call on this instance left, or 0 and null on a fresh
     * instance.
     */
    private Date                                        mdatFechaHoraEntrada, mdatFechaHoraLimite;
    private AppAmersam                                  mAppAmersam;
    private Context                                     mcontext;
    private String                                      mstrIpServer, mstrUrlConnect;
    /**
     * May be null, in which case the call still reaches the server but nothing is reported back.
     */
    private OnSetZonaAzulInicioEstacionamientoListener  setOnSetZonaAzulInicioEstacionamientoListener;

    private HttpPostAux                 post;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public CnnSetZonaAzulInicioEstacionamiento(Context context, OnSetZonaAzulInicioEstacionamientoListener setListener) {

        setOnSetZonaAzulInicioEstacionamientoListener = setListener;
        mcontext = context;

        mAppAmersam = (AppAmersam) context.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();

        // Built once from the server address read at construction.
        mstrUrlConnect = mstrIpServer + "/ws/set_zona_azul_inicio_estacionamiento";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();

    }

    /**
     * Returns immediately; the ten values are stored in a new task and the outcome arrives only
     * through the listener.
     */
    public void setZonaAzulInicioEstacionamiento(String strTokenUsuario, String strImei, int intIdVehiculo,
                                                 int intIdCalle, double douLatitudUsuario, double douLongitudUsuario,
                                                 double douLatitudCalle, double douLongitudCalle, int intElectricidad,
                                                 int idEstacion) {

        new cAsyncSetZonaAzulInicioEstacionamiento(strTokenUsuario, strImei, intIdVehiculo,
                intIdCalle, douLatitudUsuario, douLongitudUsuario,
                douLatitudCalle, douLongitudCalle, intElectricidad, idEstacion).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class cAsyncSetZonaAzulInicioEstacionamiento extends AsyncTask<Void, Void, String[]> {

        ////////////////////////////////////////////////////////////////////////////////////////////

        private String      mstrTokenUsuario, mstrImei;
        private int         mintIdVehiculo, mintIdCalle;
        private double      mdouLatitudUsuario, mdouLongitudUsuario, mdouLatitudCalle, mdouLongitudCalle;

        private int mintElectrico;
        private int mintIdEstacion;

        public cAsyncSetZonaAzulInicioEstacionamiento(String strTokenUsuario, String strImei, int intIdVehiculo,
                                                      int intIdCalle, double douLatitudUsuario, double douLongitudUsuario,
                                                      double douLatitudCalle, double douLongitudCalle, int intElectrico,
                                                      int idEstacion) {

            mstrTokenUsuario = strTokenUsuario;
            mstrImei = strImei;
            mintIdVehiculo = intIdVehiculo;
            mintIdCalle = intIdCalle;
            mdouLatitudUsuario = douLatitudUsuario;
            mdouLongitudUsuario = douLongitudUsuario;
            mdouLatitudCalle = douLatitudCalle;
            mdouLongitudCalle = douLongitudCalle;

            mintElectrico = intElectrico;
            mintIdEstacion = idEstacion;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected void onPreExecute() {
            super.onPreExecute();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected String[] doInBackground(Void... params) {

            // Always yields a two-element array, because the worker method returns from its
            // finally block.
            return setZonaAzulInicioEstacionamiento (mstrTokenUsuario, mstrImei, mintIdVehiculo,
                    mintIdCalle, mdouLatitudUsuario, mdouLongitudUsuario,
                    mdouLatitudCalle, mdouLongitudCalle, mintElectrico, mintIdEstacion);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);

            if (setOnSetZonaAzulInicioEstacionamientoListener != null) {

                // result[0] is always a decimal integer string built from an int, so parseInt
                // succeeds. The id and dates come from the outer fields, not from the array.
                setOnSetZonaAzulInicioEstacionamientoListener.OnSetZonaAzulInicioEstacionamiento(
                        Integer.parseInt(result[0]), result[1], mintId, mdatFechaHoraEntrada,
                        mdatFechaHoraLimite);

            }

        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        private String[] setZonaAzulInicioEstacionamiento(String strTokenUsuario, String strImei,
                                                       int intIdVehiculo, int intIdCalle,
                                                       double douLatitudUsuario, double douLongitudUsuario,
                                                       double douLatitudCalle, double douLongitudCalle,
                                                       int intElectrico, int idEstacion) {

            JSONObject jdata=null;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Starts at 999 so that any path that never reads a server code reports failure.
            int intRetCode = 999;
            // Stays empty unless the server sends a nonzero code together with a
            // "descripcion_error" text.
            String strDescripcionError = "";

            try {
                nameValuePairs.add (new BasicNameValuePair("api_token", strTokenUsuario));
                nameValuePairs.add (new BasicNameValuePair("imei", strImei));
                // Numbers go as their String.valueOf text; for example, a latitude of 40.5 is sent
                // as "40.5".
                nameValuePairs.add (new BasicNameValuePair("id_vehiculo", String.valueOf(intIdVehiculo)));
                nameValuePairs.add (new BasicNameValuePair("id_calle", String.valueOf(intIdCalle)));
                nameValuePairs.add (new BasicNameValuePair("latitud_usuario", String.valueOf(douLatitudUsuario)));
                nameValuePairs.add (new BasicNameValuePair("longitud_usuario", String.valueOf(douLongitudUsuario)));
                nameValuePairs.add (new BasicNameValuePair("latitud_calle", String.valueOf(douLatitudCalle)));
                nameValuePairs.add (new BasicNameValuePair("longitud_calle", String.valueOf(douLongitudCalle)));

                nameValuePairs.add (new BasicNameValuePair("electrico", String.valueOf(intElectrico)));

                // Sent as the fixed value "1" on every call.
                nameValuePairs.add (new BasicNameValuePair("id_so", "1"));
                // OS and app version are read from the application object at send time.
                nameValuePairs.add (new BasicNameValuePair("version_so", ((AppAmersam)mcontext.getApplicationContext()).getSistemaVersion()));
                nameValuePairs.add (new BasicNameValuePair("app_version", ((AppAmersam)mcontext.getApplicationContext()).getAppVersion()));

                // Concatenation gives the same decimal text as String.valueOf; for example, 7
                // becomes "7".
                nameValuePairs.add (new BasicNameValuePair("id_estacion", ""+idEstacion));

                // Make Http call
                try{
                    // Any exception while posting, not only JSON ones, is logged here and leaves
                    // jdata null, which becomes code 999 below.
                    jdata = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                } catch(Exception e){
                    Log.e("jdata NULL", "Error in http connection: "+e.toString());
                }

                if (jdata!=null){

                    // A missing "retCode" throws JSONException, and intRetCode then stays 999.
                    intRetCode = jdata.getInt ("retCode");
                    if (intRetCode != 0) {
                        // Example: {"retCode":5,"descripcion_error":"x"} yields ["5","x"], and the
                        // listener receives 5 and "x" with the stay fields unchanged.
                        strDescripcionError = jdata.getString ("descripcion_error");
                    } else {
                        // On code 0 the "estacionamiento" object is required. If it or one of its
                        // keys is missing, the code stays 0, and any field assigned before the
                        // throw keeps its new value.
                        JSONObject jEstacionamiento = jdata.getJSONObject("estacionamiento");
                        mintId = jEstacionamiento.getInt("id");
                        mdatFechaHoraEntrada = mAppAmersam.stringToDate(jEstacionamiento.getString("fecha_hora_entrada"));
                        mdatFechaHoraLimite = mAppAmersam.stringToDate(jEstacionamiento.getString("fecha_hora_limite"));
                    }

                    Log.i("JSON respuesta: ", jdata.toString());

                } else {

                    // No parsed reply, from a network error or unparseable text, gives 999 with an
                    // empty message.
                    intRetCode = 999;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Because this return sits in finally, the array is built on every path from the
                // code and message reached so far, and no exception from the try goes past this
                // point.
                return new String[]{intRetCode+"",strDescripcionError};
            }

        }

    }



    // Interfaz para comunicar fin de proceso asincrono
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static abstract class OnSetZonaAzulInicioEstacionamientoListener {

        /**
         * result is the server code or 999, and descripcionError is empty unless the server gave
         * one. The id and dates are meaningful only when result is 0.
         */
        public abstract void OnSetZonaAzulInicioEstacionamiento(int result, String descripcionError,
                                                                int intId, Date datFechaHoraEntrada,
                                                                Date datFechaHoraLimite);

    }


}
