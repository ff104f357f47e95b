/*
 * Requests the streets and user rates (tarifas) near a position from get_calles_tarifas and
 * delivers them, with an error description, to a listener. getCalles starts an AsyncTask. Its
 * background step posts the token, coordinates and radio, parses the "calles" and "tarifas" arrays
 * and packs both lists plus the description into one ArrayList of Object, because the task has a
 * single result type. onPostExecute unpacks that list by runtime type and calls the listener on
 * the main thread. mintRetCode lives in the outer object and is rewritten by each request.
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
public class CnnGetCalles {

    private AppAmersam mAppAmersam;

    private Context mcontext;

    private HttpPostAux post;
    private String mstrIpServer, mstrUrlConnect;

    private OnGetCallesListener setOnGetCallesListener;

    // Variable de error devuelta por el servidor
    private int mintRetCode;

    //region Constructor: Builder
    public CnnGetCalles(Context context, OnGetCallesListener onGetCallesListener) {
        // A null listener is allowed; the results are then parsed and discarded.
        setOnGetCallesListener = onGetCallesListener;

        mcontext = context;
        mAppAmersam = (AppAmersam) mcontext.getApplicationContext();

        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // The path is appended to the server address unchanged and carries its own leading slash.
        mstrUrlConnect = mstrIpServer + "/ws/get_calles_tarifas";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }
    //endregion

    //region Public Function
    public void getCalles(String strTokenUsuario, Double dblLatitud, Double dblLongitud, int intRadio) {

        // The task constructor stores the Double arguments into double fields, so a null latitude
        // or longitude throws NullPointerException here, on the calling thread, before any request
        // is sent.
        cAsyncGetCalles asyncgetUsuario = new cAsyncGetCalles(strTokenUsuario, dblLatitud, dblLongitud, intRadio);
        asyncgetUsuario.execute();
    }
    //endregion

    //region AsyncTask
    private class cAsyncGetCalles extends AsyncTask<Void, Void, ArrayList<Object>> {

        private String mstrTokenUsuario;
        private double mdblLatitud, mdblLongitud;
        private int mintRadio;

        public cAsyncGetCalles(String strToken, Double dblLatitud, Double dblLogitud, int intRadio) {

            this.mstrTokenUsuario = strToken;
            this.mdblLatitud = dblLatitud;
            this.mdblLongitud = dblLogitud;
            this.mintRadio = intRadio;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... uri) {

            return getCalles(this.mstrTokenUsuario, this.mdblLatitud, this.mdblLongitud, this.mintRadio);
        }

        @Override
        protected void onPostExecute(ArrayList<Object> listItems) {
            super.onPostExecute(listItems);

            // The packed list is only unpacked when there is a listener to receive it.
            if (setOnGetCallesListener != null) {

                ArrayList<ItemCalle> listItemCalles = new ArrayList<>();
                ArrayList<ItemTarifa> listItemTarifas = new ArrayList<>();
                String strDescripcion = "";

                // Items are sorted by their runtime type, so the packing order of streets and
                // rates does not matter. The only String packed is the description, which is why
                // it lands in strDescripcion.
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
                // On failure the lists can still hold entries parsed before the error, so the
                // listener must rely on the code to know whether they are complete.
                setOnGetCallesListener.OnGetCalles(mintRetCode, listItemCalles, listItemTarifas, strDescripcion);
            }
        }

        //region Call Server
        private ArrayList<Object> getCalles(String strToken, double dblLatitud, double dblLongitud, int intRadio) {

            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            JSONObject jsonObject = null;
            JSONArray jsonArrayStreets = null;
            JSONArray jsonArrayTarifas = null;

            ArrayList<Object> arrayLisAllObjects = new ArrayList<>();
            ArrayList<ItemCalle> mlistCalles = new ArrayList<>();
            ArrayList<ItemTarifa> mlistTarifas = new ArrayList<>();

            /**Este string manda descripcion de errores*/
            String strDescripcion = "";


            // 999 is kept when the reply is null or an error occurs before retCode is read.
            mintRetCode = 999;

            try {

                try {

                    pairs.add(new BasicNameValuePair("api_token", strToken));
                    pairs.add(new BasicNameValuePair("latitud", String.valueOf(dblLatitud)));
                    pairs.add(new BasicNameValuePair("longitud", String.valueOf(dblLongitud)));
                    // The radio parameter is sent as the fixed value 500.
                    pairs.add(new BasicNameValuePair("radio", String.valueOf(500)));

                    jsonObject = post.getServerData(pairs, mstrUrlConnect, mcontext);

                    if (jsonObject != null) {
                        mintRetCode = jsonObject.getInt("retCode");
                        if (mintRetCode == 0) {
                            //region "Calles"
                            jsonArrayStreets = jsonObject.getJSONArray("calles");
                            for (int i = 0; i < jsonArrayStreets.length(); i++) {
                                // The street's area flag is true only when "area" reads exactly
                                // "1". A missing key in any entry throws JSONException and stops
                                // parsing, keeping the streets added so far.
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
                                // new BigDecimal(double) keeps the exact binary value of the
                                // double, so a price of 1.1 is not stored as exactly 1.1.
                                // "resident" must be read as a boolean or the whole parse fails.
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
                                // Codes from 1 to 998 read the server's "descripcion". Code 999,
                                // negative codes and codes above 999 leave the description empty.
                                // For example, with code 5 and no "descripcion" key the exception
                                // is caught here and the localized R.string.error text is used,
                                // while the code stays 5 because this catch stops it from reaching
                                // the outer one.
                                if (mintRetCode < 999 && mintRetCode > 0) {
                                    strDescripcion = jsonObject.getString("descripcion");
                                }
                            } catch (Exception e) {
                                strDescripcion = mcontext.getResources().getString(R.string.error);
                            }

                        }
                    }


                } catch (JSONException e) {
                    // A parse error in either array ends up here and reports 999, but streets or
                    // rates already added are still packed below.
                    mintRetCode = 999;
                    e.printStackTrace();
                }
            } catch (Throwable t) {

            }

            // Packing order is streets, rates, then the description. The description is added on
            // every path, even as an empty string, so the listener never gets a null description.
            for (Object objItem : mlistCalles) {
                arrayLisAllObjects.add(objItem);
            }
            for (Object objItem : mlistTarifas) {
                arrayLisAllObjects.add(objItem);
            }
            arrayLisAllObjects.add(strDescripcion);

            return arrayLisAllObjects;
        }
        //endregion
    }
    //endregion

    //region Listeners
    public abstract static class OnGetCallesListener {
        /**
         * Called on the main thread. The lists are new objects built in onPostExecute for each
         * call.
         */
        public abstract void OnGetCalles(int intRetCode, ArrayList<ItemCalle> listStreets, ArrayList<ItemTarifa> listItemTarifas, String strDescripcion);
    }
    //endregion
}
