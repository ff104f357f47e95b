/*
 * Loads the list of active towns from the server's towns endpoint with a GET request that has no
 * parameters, then reports the return code, the towns and a message to a listener. The background
 * step packs the towns and a single message String into one list of Objects. onPostExecute splits
 * that list back apart by type before calling the listener. The return code is shared through the
 * outer field mintRetCode.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetTownsActives {

    private String ipServer;
    private String urlConnect;
    /**
     * 998 when no reply came back, 999 when parsing failed, otherwise the server's retCode.
     */
    private int mintRetCode;
    private Context context;
    private AppAmersam appAmersam;
    private HttpPostAux post;
    private OnGetTownsActivesListener onGetTownsActivesListener;

    public abstract static class OnGetTownsActivesListener {
        /**
         * The message is an empty string unless the else branch of getTownsActives sets it.
         */
        public abstract void OnGetTownsActivesListener(int pintRetCode, ArrayList<ItemCiudadActiva> parrTowns, String mensajeError);
    }

    public CnnGetTownsActives(Context context, OnGetTownsActivesListener pOnGetTownsActivesListener){

        //Initialize Globals
        this.onGetTownsActivesListener = pOnGetTownsActivesListener;
        this.context = context;
        this.appAmersam = (AppAmersam)context.getApplicationContext();
        this.ipServer = ((AppAmersam)this.context.getApplicationContext()).getServerIp();
        this.urlConnect = ipServer + "/ws/towns";

        Log.d("WEBSERVICE", this.urlConnect);

        //Instanciar Servicios WEB
        this.post = new HttpPostAux();
    }

    /**
     * Each call starts a new task; concurrent tasks overwrite the same mintRetCode.
     */
    public void getTownsActives() {

        AsyncGetTownsActives getTownsActives = new AsyncGetTownsActives();
        getTownsActives.execute();

    }

    /**
     * The result list holds ItemCiudadActiva objects followed by one message String, which onPostExecute
     * splits apart again.
     */
    private class AsyncGetTownsActives extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            return getTownsActives();
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);

            if(onGetTownsActivesListener != null) {

                final ArrayList<ItemCiudadActiva> arrTowns = new ArrayList<>();
                String mensaje = "";
                // Null elements and other types are skipped. Because only one String is ever
                // added, mensaje receives that single trailing element.
                for (Object o : result) {
                    if (o != null) {
                        if (o instanceof ItemCiudadActiva) {
                            final ItemCiudadActiva townActive = (ItemCiudadActiva) o;
                            arrTowns.add(townActive);
                        } else if (o instanceof String) {
                            mensaje = (String) o;
                        }
                    }
                }
                onGetTownsActivesListener.OnGetTownsActivesListener(mintRetCode, arrTowns, mensaje);

            }

        }

        private ArrayList<Object> getTownsActives(){

            ArrayList<ItemCiudadActiva> arrTownActive = new ArrayList<>();
            ArrayList<Object> arrReturn = new ArrayList<>();
            JSONObject serverData;
            JSONArray tagArray;
            String mensaje = "";
            // 998 marks "no reply" so it stays distinct from the 999 set for JSON errors.
            mintRetCode = 998;
            try {
                // Uses the overload that takes a method, with no form parameters.
                serverData = post.getServerData(null, urlConnect, HttpPostAux.Method.GET, context);
                if(serverData != null) {
                    //Código de retorno
                    mintRetCode = serverData.getInt("retCode");
                    if (mintRetCode == 0) {
                        // The town entries sit under the key "0", and each needs an integer "id"
                        // and a string "nombre".
                        tagArray = serverData.getJSONArray("0");
                        //Lista de ciudades
                        for (int i = 0; i < tagArray.length(); i++) {
                            arrTownActive.add(
                                    new ItemCiudadActiva(tagArray.getJSONObject(i).getInt("id"),
                                            tagArray.getJSONObject(i).getString("nombre")));
                        }
                    }
                } else {
                    // Reached only when no reply arrived. mintRetCode is still 998 at that point,
                    // so the range check fails and mensaje stays empty.
                    try {
                        // Accepts only codes from 1 to 997.
                        if (mintRetCode < 998 && mintRetCode > 0) {
                            mensaje = serverData.getString("descripcion");
                        }
                    } catch (Exception e) {
                        mensaje = context.getResources().getString(R.string.error);
                    }
                }
            } catch (JSONException e) {
                mintRetCode = 999;
                e.printStackTrace();
            } finally {
                // Runs even after a JSON error. Towns parsed before the error are kept, and the
                // message is always appended last, which onPostExecute relies on.
                for (ItemCiudadActiva itemTownActive : arrTownActive) {
                    arrReturn.add(itemTownActive);
                }
                arrReturn.add(mensaje);
                return arrReturn;
            }

        }

    }

}
