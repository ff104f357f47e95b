/*
 * Asks the server for the parking entry of the user identified by an API token and an IMEI. It
 * gives the listener the result code together with that entry as an ItemZonaAzulEstacionamiento,
 * or null. getZonaAzulEstacionamiento starts a background task that posts both values and reads
 * retCode. When the code is 0 and the reply has an estacionamiento object, the task copies its
 * fields into a new item, using the application object to convert dates and coordinates. The
 * result code is an outer field written in the background and read in onPostExecute on the main
 * thread.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetZonaAzulEstacionamiento {

    private Context mcontext;
    /**
     * Set to 999 at the start of each call, so a null reply reports 999.
     */
    private int mintRetCode;

    private OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener;

    public static abstract class OnGetZonaAzulEstacionamientoListener{
        public abstract void OnGetZonaAzulEstacionamiento(int intRetCode, ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento);
    }

    private String mstrIpServer = "";
    private String mstrUrlConnect = "";
    private HttpPostAux post;

    private AppAmersam mAppAmersam;

    public CnnGetZonaAzulEstacionamiento(Context context,
                                         OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener){

        this.setOnGetZonaAzulEstacionamientoListener = setOnGetZonaAzulEstacionamientoListener;

        mcontext = context;

        // The application object also supplies stringToDate and parseDouble for the background
        // parse, so the context must belong to an AppAmersam application or this cast throws
        // ClassCastException.
        mAppAmersam = (AppAmersam)mcontext.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_zona_azul_estacionamiento";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getZonaAzulEstacionamiento(String mstrTokenUsuario, String mstrImei){
        new cAsyncGetZonaAzulEstacionamiento(mstrTokenUsuario, mstrImei).execute();
    }

    private class cAsyncGetZonaAzulEstacionamiento extends AsyncTask<Void, Void, ItemZonaAzulEstacionamiento>{

        private String mstrTokenUsuario;
        private String mstrImei;

        public cAsyncGetZonaAzulEstacionamiento(String mstrTokenUsuario, String mstrImei){
            this.mstrTokenUsuario = mstrTokenUsuario;
            this.mstrImei = mstrImei;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemZonaAzulEstacionamiento doInBackground(Void... voids) {
            return getZonaAzulEstacionamiento(mstrTokenUsuario, mstrImei);
        }

        @Override
        protected void onPostExecute(ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento) {
            super.onPostExecute(itemZonaAzulEstacionamiento);
            if(setOnGetZonaAzulEstacionamientoListener!=null){
                // Runs on the main thread and passes the item as returned, so the listener
                // receives null on every path except a complete parse.
                setOnGetZonaAzulEstacionamientoListener.OnGetZonaAzulEstacionamiento(mintRetCode, itemZonaAzulEstacionamiento);
            }
        }

        /**
         * Returns an item only for code 0 with a complete estacionamiento object; every other path
         * returns null. The listener gets null with code 0 when the object is missing or
         * incomplete, null with the server's code when that code is non-zero, and null with 999
         * for a null reply or an unreadable retCode.
         */
        private ItemZonaAzulEstacionamiento getZonaAzulEstacionamiento(String mstrTokenUsuario, String mstrImei){
            ArrayList<NameValuePair> arrayList = new ArrayList<>();
            JSONObject jsonObjectResult;

            try{
                arrayList.add(new BasicNameValuePair("api_token", mstrTokenUsuario));
                arrayList.add(new BasicNameValuePair("imei", mstrImei));
                mintRetCode = 999;
                jsonObjectResult = post.getServerData(arrayList, mstrUrlConnect, mcontext);
                if(jsonObjectResult!=null){
                    mintRetCode = jsonObjectResult.getInt("retCode");
                    if(mintRetCode==0){
                        if(jsonObjectResult.has("estacionamiento")){
                            // Any failure while copying a field, such as a missing key or a
                            // conversion error, is printed and falls through to return null while
                            // the code stays 0.
                            try{
                                JSONObject jsoEstacionamientoLibre = jsonObjectResult.getJSONObject("estacionamiento");
                                ItemZonaAzulEstacionamiento item = new ItemZonaAzulEstacionamiento();
                                item.setId(jsoEstacionamientoLibre.getInt("id"));
                                item.setVehiculoId(jsoEstacionamientoLibre.getInt("id_vehiculo"));
                                item.setMatricula(jsoEstacionamientoLibre.getString("matricula"));
                                item.setFechaHoraEntrada(mAppAmersam.stringToDate(jsoEstacionamientoLibre.getString("fecha_hora_entrada")));
                                item.setFechaHoraLimite(mAppAmersam.stringToDate(jsoEstacionamientoLibre.getString("fecha_hora_limite")));
                                item.setCalleId(jsoEstacionamientoLibre.getInt("id_calle"));
                                item.setCalleDescripcion(jsoEstacionamientoLibre.getString("calle_descripcion"));
                                item.setCiudadId(jsoEstacionamientoLibre.getInt("id_ciudad"));
                                item.setCiudadNombre(jsoEstacionamientoLibre.getString("ciudad_nombre"));
                                item.setLatitud(mAppAmersam.parseDouble(jsoEstacionamientoLibre.getString("latitud")));
                                item.setLongitud(mAppAmersam.parseDouble(jsoEstacionamientoLibre.getString("longitud")));
                                // Compared as text: only "0" gives false, so "1" and any other
                                // text give true.
                                item.setMblnElectrico((jsoEstacionamientoLibre.getString("electrico").equals("0")) ? false : true);
                                item.setMintEstacionId(jsoEstacionamientoLibre.getInt("id_estacion"));
                                return item;
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }catch(JSONException jsone){
                // Reached when retCode is missing or not an integer. Only JSONException is caught
                // at this level, while failures inside the estacionamiento parse are handled by
                // the inner catch.
                mintRetCode = 999;
                jsone.printStackTrace();
            }
            return  null;
        }
    }
}
