/*
 * Requests the streets and user rates for a city id from get_calles_tarifas_manual and delivers
 * them, with an error description, to a listener. It follows the same sequence as the
 * position-based request: getCalles starts an AsyncTask, the background step posts the token and
 * city id and packs the parsed streets, rates and description into one ArrayList of Object, and
 * onPostExecute separates them by type before calling the listener on the main thread. The outer
 * mintRetCode carries the result code from the background step to onPostExecute and is overwritten
 * by each request on the same instance.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Calle.ItemCalle;
import com.ixbenor.objects.Calle.ItemTarifa;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conexion con el servidor
 */
public class CnnGetCallesManual {

    private AppAmersam mAppAmersam;

    private Context mcontext;

    private HttpPostAux post;
    private String mstrIpServer, mstrUrlConnect;

    private OnGetCallesManualListener setOnGetCallesManualListener;

    // Variable de error devuelta por el servidor
    private int mintRetCode;

    //region Constructor: Builder
    public CnnGetCallesManual(Context context, OnGetCallesManualListener onGetCallesManualListener) {
        // The listener may be null, in which case the parsed results are dropped.
        setOnGetCallesManualListener = onGetCallesManualListener;

        mcontext = context;
        mAppAmersam = (AppAmersam) mcontext.getApplicationContext();

        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_calles_tarifas_manual";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }
    //endregion

    //region Public Function
    public void getCalles(String strTokenUsuario, int intIdCity) {

        // Each call needs its own task because an AsyncTask instance cannot be executed twice.
        cAsyncGetCalles asyncgetUsuario = new cAsyncGetCalles(strTokenUsuario, intIdCity);
        asyncgetUsuario.execute();
    }
    //endregion

    //region AsyncTask
    private class cAsyncGetCalles extends AsyncTask<Void, Void, ArrayList<Object>> {

        private String mstrTokenUsuario;
        private double mdblLatitud, mdblLongitud;
        private int mintIdCiudad;

        public cAsyncGetCalles(String strToken, int intIdCiudad) {

            this.mstrTokenUsuario = strToken;
            this.mintIdCiudad = intIdCiudad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... uri) {

            return getCalles(this.mstrTokenUsuario, this.mintIdCiudad);
        }

        @Override
        protected void onPostExecute(ArrayList<Object> listItems) {
            super.onPostExecute(listItems);

            // The combined list is unpacked only when a listener exists to receive it.
            if (setOnGetCallesManualListener != null) {
                ArrayList<ItemCalle> listItemCalles = new ArrayList<>();
                ArrayList<ItemTarifa> listItemTarifas = new ArrayList<>();
                String strDescripcion = "";

                // Sorting goes by runtime type. Null entries are skipped, and the single String in
                // the list is the description.
                for (Object objItem : listItems) {
                    if (objItem != null) {
                        if (objItem instanceof ItemCalle) {
                            listItemCalles.add((ItemCalle) objItem);
                        } else if (objItem instanceof ItemTarifa) {
                            listItemTarifas.add((ItemTarifa) objItem);
                        } else if (objItem instanceof String) {
                            strDescripcion = (String) objItem;
                        }
                    }
                }

                // Even with a failure code the lists may contain entries parsed before the error,
                // so callers should trust the lists only when the code is 0.
                setOnGetCallesManualListener.OnGetCallesManual(mintRetCode, listItemCalles, listItemTarifas, strDescripcion);
            }
        }

        //region Call Server
        private ArrayList<Object> getCalles(String strToken, int intIdCiudad) {

            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            JSONObject jsonObject = null;
            JSONArray jsonArrayStreets = null;
            JSONArray jsonArrayTarifas = null;

            ArrayList<Object> arrayLisAllObjects = new ArrayList<>();
            ArrayList<ItemCalle> mlistCalles = new ArrayList<>();
            ArrayList<ItemTarifa> mlistTarifas = new ArrayList<>();

            /**Este string manda descripcion de errores*/
            String strDescripcion = "";


            // The failure code 999 is kept if the reply is null or an exception occurs before
            // retCode is set.
            mintRetCode = 999;

            try {

                try {

                    pairs.add(new BasicNameValuePair("api_token", strToken));
                    // The city id is sent as its decimal text; for example 12 becomes "12".
                    pairs.add(new BasicNameValuePair("id_ciudad", String.valueOf(intIdCiudad)));

                    jsonObject = post.getServerData(pairs, mstrUrlConnect, mcontext);

                    if (jsonObject != null) {
                        mintRetCode = jsonObject.getInt("retCode");
                        if (mintRetCode == 0) {
                            //region "Calles"
                            jsonArrayStreets = jsonObject.getJSONArray("calles");
                            for (int i = 0; i < jsonArrayStreets.length(); i++) {
                                // A street's area flag is true only for the exact string "1". Any
                                // missing or mistyped key raises JSONException and ends parsing,
                                // keeping the streets already added.
                                mlistCalles.add(new ItemCalle(jsonArrayStreets.getJSONObject(i).getInt("id"),
                                        jsonArrayStreets.getJSONObject(i).getString("descripcion"),
                                        jsonArrayStreets.getJSONObject(i).getString("descripcion_app"),
                                        jsonArrayStreets.getJSONObject(i).getString("area").equals("1"),
                                        jsonArrayStreets.getJSONObject(i).getDouble("latitud"),
                                        jsonArrayStreets.getJSONObject(i).getDouble("longitud"),
                                        jsonArrayStreets.getJSONObject(i).getInt("id_ciudad"),
                                        jsonArrayStreets.getJSONObject(i).getString("ciudad_nombre"),
                                        jsonArrayStreets.getJSONObject(i).getInt("zona_id"),
                                        jsonArrayStreets.getJSONObject(i).getString("zona_descripcion"),
                                        jsonArrayStreets.getJSONObject(i).getString("zona_info"),
                                        jsonArrayStreets.getJSONObject(i).getString("zona_color")
                                ));
                            }
                            //endregion

                            //region "Her todas las tarifas del usuario"
                            jsonArrayTarifas = jsonObject.getJSONArray("tarifas");
                            for (int i = 0; i < jsonArrayTarifas.length(); i++) {
                                // The price goes through a double before BigDecimal, so it keeps
                                // the double's exact binary value rather than the decimal text
                                // sent by the server.
                                mlistTarifas.add(new ItemTarifa(jsonArrayTarifas.getJSONObject(i).getString("matricula"),
                                        jsonArrayTarifas.getJSONObject(i).getString("zona"),
                                        jsonArrayTarifas.getJSONObject(i).getString("ciudad"),
                                        jsonArrayTarifas.getJSONObject(i).getString("tarifa"),
                                        jsonArrayTarifas.getJSONObject(i).getString("tiempo_maximo"),
                                        new BigDecimal(jsonArrayTarifas.getJSONObject(i).getDouble("precio_hora")),
                                        jsonArrayTarifas.getJSONObject(i).getBoolean("resident")
                                ));
                            }
                            //endregion
                        } else {
                            try {
                                // Only codes 1 through 998 carry a server description. Code 999 or
                                // any code outside that range leaves it empty. If "descripcion" is
                                // missing, for example with code 7, the catch below supplies the
                                // localized error text and the code remains 7.
                                if (mintRetCode < 999 && mintRetCode > 0) {
                                    strDescripcion = jsonObject.getString("descripcion");
                                }
                            } catch (Exception e) {
                                strDescripcion = mcontext.getResources().getString(R.string.error);
                            }

                        }
                    }


                } catch (JSONException e) {
                    // Reached by parse errors in the arrays or in retCode itself. The code becomes
                    // 999, but items already parsed are still returned.
                    mintRetCode = 999;
                    e.printStackTrace();
                }
            } catch (Throwable t) {

            }

            for (Object objItem : mlistCalles) {
                arrayLisAllObjects.add(objItem);
            }
            for (Object objItem : mlistTarifas) {
                arrayLisAllObjects.add(objItem);
            }
            // The description is appended last on every path, so it is never null when the
            // listener receives it.
            arrayLisAllObjects.add(strDescripcion);

            return arrayLisAllObjects;
        }
        //endregion
    }
    //endregion

    //region Listeners
    public abstract static class OnGetCallesManualListener {
        /**
         * Invoked on the main thread with the result code, new street and rate lists, and the
         * description, which is empty unless the server reported an error code from 1 to 998.
         */
        public abstract void OnGetCallesManual(int intRetCode, ArrayList<ItemCalle> listStreets, ArrayList<ItemTarifa> listItemTarifas, String strDescripcion);
    }
    //endregion
}
