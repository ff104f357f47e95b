/*
 * Asks the server to start a recharge at a station by posting a form to the start_recharge
 * endpoint from a background task, then hands the outcome to a listener on the UI thread. The
 * constructor fixes the endpoint URL from the application's server address. Each iniciarRecarga
 * call launches a new task, which builds the form, parses the reply into an ItemInicioRecarga and
 * finally calls onSetInicioRecarga. The return code and error text pass from the worker thread to
 * that callback through two fields of the outer instance, and these are reset at the start of
 * every request.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.VehiculoElectrico.EstadoEstacion;
import com.ixbenor.objects.VehiculoElectrico.ItemInicioRecarga;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetInicioRecarga {

    /**
     * May be null, in which case the task still runs but its result is dropped.
     */
    private OnSetInicioRecargaListener setOnSetInicioRecargaListener;
    private HttpPostAux post;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Outcome of the latest request. It is 999 until a reply is parsed and then holds the server's
     * retCode. It is written on the worker thread in setIniciarRecarga and read in onPostExecute,
     * and every task started from this instance shares it.
     */
    private int mintRetCode;
    private AppAmersam mAppAmersam;
    /**
     * Holds the server's descripcion_error text when retCode is not "0"; otherwise it stays empty.
     */
    private String mstrErrorDescripcion;
    /**
     * Kept from the constructor only. The request itself is built from the arguments of
     * iniciarRecarga, so these stored values are never sent.
     */
    private String strMatricula;
    private String strIdCoche;
    private EstadoEstacion mEstadoEstacion;
    private String mstrDescVehiculo;
    private String mstrDescBrand;
    private String mstrDescModel;

    public CnnSetInicioRecarga(Context mcontext, OnSetInicioRecargaListener setOnSetInicioRecargaListener, EstadoEstacion mEstadoEstacion, String strMatricula, String strIdCoche, String mstrDescVehiculo, String mstrDescBrand, String mstrDescModel) {
        this.mcontext = mcontext;
        this.setOnSetInicioRecargaListener = setOnSetInicioRecargaListener;
        this.mEstadoEstacion = mEstadoEstacion;
        this.mstrDescVehiculo = mstrDescVehiculo;
        this.mstrDescBrand = mstrDescBrand;
        this.mstrDescModel = mstrDescModel;
        // The application object must be an AppAmersam or this cast throws ClassCastException. It
        // supplies the server address here, and the device token and version strings when each
        // request is built.
        this.mAppAmersam = (AppAmersam) mcontext.getApplicationContext();
        this.mstrIpServer = mAppAmersam.getServerIp();
        // The path is appended as-is with no separator added, so a server address ending in a
        // slash would produce a double slash.
        this.mstrUrlConnect = mstrIpServer + "/ws/start_recharge";
        Log.d("WEBSERVICE", mstrUrlConnect );
        this.strMatricula = strMatricula;
        this.strIdCoche = strIdCoche;
        this.post = new HttpPostAux();
    }

    /**
     * Creates and executes a fresh task on every call. Only the token, station, plate and car id
     * reach the request; the three description strings are carried into the task but never sent.
     */
    public void iniciarRecarga(String strToken, EstadoEstacion mEstadoEstacion, String strMatricula, String strIdCoche, String mstrDescVehiculo, String mstrDescBrand, String mstrDescModel) {
        cAsyncIniciarRecarga mTaskIniciarRecarga = new cAsyncIniciarRecarga(strToken, mEstadoEstacion, strMatricula, strIdCoche, mstrDescVehiculo, mstrDescBrand, mstrDescModel);
        mTaskIniciarRecarga.execute();
    }

    private class cAsyncIniciarRecarga extends AsyncTask<Void, Void, ItemInicioRecarga> {
        private String mstrTokenUsuario ;
        private EstadoEstacion mEstadoEstacion;
        private String mstrMatricula;
        private String mstrIdCoche;
        private String mstrDescVehiculo;
        private String mstrDescBrand;
        private String mstrDescModel;

        public cAsyncIniciarRecarga(String strTokenUsuario, EstadoEstacion mEstadoEstacion, String strMatricula, String strIdCoche, String mstrDescVehiculo, String mstrDescBrand, String mstrDescModel) {
            this.mstrTokenUsuario = strTokenUsuario;
            this.mEstadoEstacion = mEstadoEstacion;
            this.mstrMatricula = strMatricula;
            this.mstrIdCoche = strIdCoche;
            this.mstrDescVehiculo = mstrDescVehiculo;
            this.mstrDescBrand = mstrDescBrand;
            this.mstrDescModel = mstrDescModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemInicioRecarga doInBackground(Void... params) {
            // Runs on a worker thread and blocks there for the whole HTTP round trip.
            return setIniciarRecarga(mstrTokenUsuario,mEstadoEstacion, mstrMatricula, mstrIdCoche);
        }

        @Override
        protected void onPostExecute(ItemInicioRecarga mItemInicioRecarga) {
            super.onPostExecute(mItemInicioRecarga);
            // onPostExecute runs on the UI thread after doInBackground returns. The code and error
            // text come from the outer fields, and the item is null whenever the request failed.
            if (setOnSetInicioRecargaListener != null)
                setOnSetInicioRecargaListener.onSetInicioRecarga(mintRetCode, mItemInicioRecarga, mstrErrorDescripcion);
        }

        /**
         * Fills the form, posts it synchronously through HttpPostAux and parses the reply. With no
         * reply it keeps 999 and returns null. If retCode is "0" it builds the item from
         * stationState. For any other code it records that code with descripcion_error and returns
         * null. On any JSON or other error it resets the code to 999 and returns null.
         */
        private  ItemInicioRecarga setIniciarRecarga(String strTokenUsuario, EstadoEstacion mEstadoEstacion, String strMatricula, String mstrIdCoche) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Reset before each request so that a code or message from an earlier call on this
            // instance is not reported again.
            mintRetCode = 999;
            mstrErrorDescripcion = "";

            try {
                ItemInicioRecarga mItemInicio= null;
                try {

                    nameValuePairs.add(new BasicNameValuePair("api_token", strTokenUsuario));
                    // Numeric values are sent as their decimal text, produced by concatenating
                    // them with an empty string.
                    nameValuePairs.add(new BasicNameValuePair("idequip",     "" + mEstadoEstacion.getMintIdEstacion()));
                    nameValuePairs.add(new BasicNameValuePair("matricula", strMatricula));
                    nameValuePairs.add(new BasicNameValuePair("zonazul", "" + mEstadoEstacion.getMintZonaAzul()));
                    nameValuePairs.add(new BasicNameValuePair("id_coche", mstrIdCoche));
                    nameValuePairs.add(new BasicNameValuePair("id_ciudad", "" + mEstadoEstacion.getMintIdCiudad()));
                    nameValuePairs.add(new BasicNameValuePair("nombre_calle", mEstadoEstacion.getMstrNombreCalle()));
                    // The imei form field carries the application's device token.
                    nameValuePairs.add(new BasicNameValuePair("imei",        mAppAmersam.getDeviceToken()));
                    // The station position comes from its LatLong, with longitude and latitude
                    // sent as separate decimal strings.
                    nameValuePairs.add(new BasicNameValuePair("longitud",    "" + mEstadoEstacion.getLatLong().longitude));
                    nameValuePairs.add(new BasicNameValuePair("latitud",     "" + mEstadoEstacion.getLatLong().latitude));
                    // The operating-system id is always sent as the constant "1".
                    nameValuePairs.add(new BasicNameValuePair("id_so",       "1"));
                    nameValuePairs.add(new BasicNameValuePair("version_so",  mAppAmersam.getSistemaVersion()));
                    nameValuePairs.add(new BasicNameValuePair("app_version", mAppAmersam.getAppVersion()));

                    // Crear conexión
                    JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                    // Analizar los datos en formato JSON
                    if (jsonObject != null) {
                        // The code is first compared as text against "0". Only that exact match
                        // takes the success branch.
                        String ret = jsonObject.getString("retCode");
                        if (ret.equals("0")) {
                            // In the success branch the same key is read again as an int, which
                            // gives 0.
                            mintRetCode = jsonObject.getInt("retCode");
                            JSONObject statStationJson = jsonObject.getJSONObject("stationState");

                            // The station id comes from the station object used for the request,
                            // not from the reply.
                            int intIdEstacion = mEstadoEstacion.getMintIdEstacion();
                            int intIdEstat = statStationJson.getInt("id_estat");
                            String strEstat = statStationJson.getString("estat");
                            String strTempsRecarrega = statStationJson.getString("temps_recarrega");
                            String strConsum = statStationJson.getString("consum");
                            String strBateria = statStationJson.getString("bateria");
                            int intUltraRapid = statStationJson.getInt("ultrarapid");
                            int intZonaBlava = statStationJson.getInt("zonablava");
                            String strIdCarrerZb = statStationJson.getString("id_carrer_zb");

                            String strNom = statStationJson.getString("nom");
                            // An empty or whitespace-only id_carrer_zb becomes 0. For example, ""
                            // and "  " both give 0, while "12" gives 12. Non-numeric text throws
                            // NumberFormatException, and the outer Throwable handler turns that
                            // into code 999 and a null item.
                            int intIdCarrerZb = 0;
                            if (!strIdCarrerZb.isEmpty() && !strIdCarrerZb.trim().equals("")) {
                                intIdCarrerZb = Integer.parseInt(strIdCarrerZb);
                            }
                            double dblLongitud = statStationJson.getDouble("longitud");
                            double dblLatitud = statStationJson.getDouble("latitud");
                            String strNomCiutat = statStationJson.getString("nom_ciutat");
                            int intIdCiutat = statStationJson.getInt("id_ciutat");

                            // The plate and vehicle id are taken from the station object's own
                            // getters, not from the strMatricula and mstrIdCoche arguments.
                            mItemInicio = new ItemInicioRecarga(intIdEstacion,
                                    intIdEstat,
                                    strEstat,
                                    strTempsRecarrega,
                                    strConsum,
                                    strBateria,
                                    intUltraRapid,
                                    intZonaBlava,
                                    intIdCarrerZb,
                                    strNom,
                                    dblLongitud,
                                    dblLatitud,
                                    mEstadoEstacion.getMstrMatricula(),
                                    mEstadoEstacion.getMintIdVehiculo(),
                                    strNomCiutat,
                                    intIdCiutat);

                        } else {
                            // On a non-zero code no item is built, and the server's error text is
                            // kept for the listener.
                            mintRetCode = jsonObject.getInt("retCode");
                            mstrErrorDescripcion = jsonObject.getString("descripcion_error");
                        }
                    }

                    return mItemInicio;
                } catch (JSONException e) {
                    // A missing or mistyped key resets the code to 999 even if 0 was already
                    // recorded. This path therefore never reports success together with a null
                    // item.
                    mintRetCode = 999;
                    e.printStackTrace();
                }
                return null;
            } catch (Throwable t) {
                // Any other exception or error also reports 999. The error text keeps the empty
                // value it was reset to.
                mintRetCode = 999;
                return null;
            }
        }
    }

    /**
     * Implemented by callers. If set, it is invoked once per iniciarRecarga call on the UI thread.
     */
    public static abstract class OnSetInicioRecargaListener {
        public abstract void onSetInicioRecarga(int intRetCode, ItemInicioRecarga mItemInicioRecarga, String mstrErrorDescripcion);
    }
}
