/*
 * Sends the user's API token and device IMEI to the server's end-of-parking endpoint and turns the
 * reply into a stay record for a listener. The public method starts a background task, whose
 * worker thread posts the form through HttpPostAux and parses the "estancia" object. The result
 * then reaches the listener on the UI thread. The numeric return code travels separately, in an
 * outer-class field that the worker writes and onPostExecute reads. A null item means no stay was
 * built, and the code gives the server's own value, or 999 for no parsed reply or a parse failure.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.ixbenor.objects.ZonaAzulEstancia.StayZoneDiscount;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class CnnSetZonaAzulFinEstacionamiento {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int                                         mintRetCode;
    private AppAmersam                                  mAppAmersam;
    private Context                                     mcontext;
    private String                                      mstrIpServer, mstrUrlConnect;
    /**
     * Optional receiver; when it is null the request still runs but its outcome is discarded.
     */
    private OnSetZonaAzulFinEstacionamientoListener     setOnSetZonaAzulFinEstacionamientoListener;

    private HttpPostAux                 post;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public CnnSetZonaAzulFinEstacionamiento(Context context, OnSetZonaAzulFinEstacionamientoListener setListener) {

        setOnSetZonaAzulFinEstacionamientoListener = setListener;
        mcontext = context;

        // The application object must be an AppAmersam or this cast throws; it supplies the server
        // base address here and the date parser later.
        mAppAmersam = (AppAmersam) context.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();

        // The URL is fixed once here, so a server address changed afterwards only affects new
        // instances.
        mstrUrlConnect = mstrIpServer + "/ws/set_zona_azul_fin_estacionamiento";

        Log.d("WEBSERVICE", mstrUrlConnect);

        // One HttpPostAux per instance; it keeps the response stream and text as fields, so every
        // task started from this instance goes through it.
        post = new HttpPostAux();

    }

    /**
     * Returns at once; each call launches a new task, and the listener is called later with that
     * task's code and item.
     */
    public void setZonaAzulFinEstacionamiento(String strTokenUsuario, String strImei) {

        new cAsyncSetZonaAzulFinEstacionamiento(strTokenUsuario, strImei).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class cAsyncSetZonaAzulFinEstacionamiento extends AsyncTask<Void, Void, ItemZonaAzulEstancia> {

        ////////////////////////////////////////////////////////////////////////////////////////////

        private String      mstrTokenUsuario, mstrImei;

        public cAsyncSetZonaAzulFinEstacionamiento(String strTokenUsuario, String strImei) {

            mstrTokenUsuario = strTokenUsuario;
            mstrImei = strImei;

        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected void onPreExecute() {
            super.onPreExecute();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected ItemZonaAzulEstancia doInBackground(Void... params) {

            ItemZonaAzulEstancia item = setZonaAzulFinEstacionamiento (mstrTokenUsuario, mstrImei);

            return item;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        protected void onPostExecute(ItemZonaAzulEstancia result) {

            super.onPostExecute(result);

            // mintRetCode here is what the worker set: 0 (with or without a stay), the server's
            // nonzero code, or 999.
            if (setOnSetZonaAzulFinEstacionamientoListener != null) {

                setOnSetZonaAzulFinEstacionamientoListener.OnSetZonaAzulFinEstacionamiento(mintRetCode, result);

            }

        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        JSONObject jdata=null;

        /**
         * Builds the form, posts it and maps the reply field by field. Each getInt or getString
         * throws JSONException when its key is missing or has the wrong type, so one absent field
         * discards the whole stay.
         */
        private ItemZonaAzulEstancia setZonaAzulFinEstacionamiento(String strTokenUsuario, String strImei) {

            JSONObject  jChildI;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            try {
                nameValuePairs.add (new BasicNameValuePair("api_token", strTokenUsuario));
                nameValuePairs.add (new BasicNameValuePair("imei", strImei));

                jdata = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);

                if (jdata!=null) {

                    // getInt throws if "retCode" is absent, and the JSONException handler below
                    // turns that into 999.
                    mintRetCode = jdata.getInt ("retCode");
                    if (mintRetCode == 0) {
                        // A success code without an "estancia" object returns null but leaves the
                        // code at 0, so listeners must check the item as well as the code.
                        if (jdata.has("estancia")) {
                            jChildI = jdata.getJSONObject("estancia");
                        } else
                            return null;
                    } else {

                        // Example: a reply {"retCode":3} ends here, and the listener receives 3
                        // and a null item.
                        return null;

                    }

                } else {

                    // No parsed reply at all, whether from a network failure or unparseable text,
                    // is reported as 999.
                    mintRetCode = 999;
                    return null;

                }

                ItemZonaAzulEstancia itemEstancia = new ItemZonaAzulEstancia();

                itemEstancia.setId(jChildI.getInt("id"));
                itemEstancia.setVehiculoId(jChildI.getInt("id_vehiculo"));
                itemEstancia.setVehiculoDescripcion(jChildI.getString("vehiculo"));
                itemEstancia.setVehiculoBrand(jChildI.getString("marca"));
                itemEstancia.setVehiculoModel(jChildI.getString("modelo"));
                itemEstancia.setMinutos(jChildI.getString("minutos"));
                itemEstancia.setMatricula(jChildI.getString("matricula"));
                // Dates go through the application's parser, whose handling of malformed text is
                // defined there.
                itemEstancia.setFechaHoraEntrada(mAppAmersam.stringToDate(jChildI.getString("fecha_hora_entrada")));
                itemEstancia.setFechaHoraSalida(mAppAmersam.stringToDate(jChildI.getString("fecha_hora_salida")));
                // Amounts arrive as strings and go through BigDecimal to keep exact decimals; a
                // non-numeric string throws NumberFormatException, which is handled below as
                // code 999.
                itemEstancia.setTotal (new BigDecimal(jChildI.getString("total")));
                itemEstancia.setTotalEuros (new BigDecimal(jChildI.getString("total_euros")));
                itemEstancia.setTotalPuntos (new BigDecimal(jChildI.getString("total_puntos")));
                itemEstancia.setTotalCargaElectrica (new BigDecimal(jChildI.getString("total_electrico")));
                itemEstancia.setCalleId(jChildI.getInt("id_calle"));
                itemEstancia.setCalleDescripcion(jChildI.getString("calle_descripcion"));
                itemEstancia.setCiudad(jChildI.getString("ciudad_nombre"));
                // Only the exact string "0" means not electric; for example "1" gives true and "0"
                // gives false.
                itemEstancia.setElectrico(!jChildI.getString("electrico").equals("0"));
                itemEstancia.setConsumo(jChildI.getString("consumo_electrico"));
                itemEstancia.setTiempoRecarga(jChildI.getString("tiempo_recarga"));

                // The discount is optional: a missing key skips it, and a malformed one is only
                // logged, so the stay is still returned without it.
                if(jChildI.has("zone_discount")){
                    try {
                        JSONObject jsonZoneDiscount = jChildI.getJSONObject("zone_discount");
                        itemEstancia.setZoneDiscount(new StayZoneDiscount(jsonZoneDiscount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return itemEstancia;

            } catch (JSONException e) {
                // Any JSON error, including a missing field inside the stay, drops the item and
                // sets 999 even when the server answered 0.
                mintRetCode = 999;
                e.printStackTrace();
                return null;
            } catch (NumberFormatException e) {
                mintRetCode = 999;
                e.printStackTrace();
                return null;
            }

        }

    }



    // Interfaz para comunicar fin de proceso asincrono
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static abstract class OnSetZonaAzulFinEstacionamientoListener {

        /**
         * retCode is the server code or 999; item is non-null only when the full stay parsed.
         */
        public abstract void OnSetZonaAzulFinEstacionamiento(int retCode, ItemZonaAzulEstancia item);

    }


}
