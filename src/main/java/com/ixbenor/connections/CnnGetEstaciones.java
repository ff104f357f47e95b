/*
 * Downloads the list of electric charging stations from get_electric_stations_app and groups them
 * by group name for a listener. A background AsyncTask posts the token, builds an ItemEstacion
 * from each element of the "estaciones" array, and puts it into the group in mListEstaciones whose
 * name matches, creating the group if there is none. The task returns the return code, and
 * onPostExecute passes it to the listener together with the shared group list. That list belongs
 * to the instance and nothing clears it, so it keeps its contents between calls.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Estacion.ItemEstacion;
import com.ixbenor.objects.Estacion.ItemGrupoEstaciones;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstaciones {

    private Context mcontext;
    private OnGetEstacionesListener setOnGetEstacionesListener;
    private int mintRetCode; //999 indica error des de servidor. 0 sync correcta

    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Filled on the worker thread and read in onPostExecute; calling getEstaciones twice on one
     * instance adds each station again to the groups already present.
     */
    private ArrayList<ItemGrupoEstaciones> mListEstaciones = new ArrayList<ItemGrupoEstaciones>();


    private HttpPostAux post;

    /**
     * Callback fired when there is information related to the call.
     */
    static public abstract class OnGetEstacionesListener {
        public abstract void OnGetEstaciones(int intRetCodde, ArrayList<ItemGrupoEstaciones> aEstaciones);
    }

    public CnnGetEstaciones(Context mContext, OnGetEstacionesListener setOnEstacionesListener){
        this.setOnGetEstacionesListener = setOnEstacionesListener;
        mcontext = mContext;
        // The application context must be an AppAmersam, or this cast throws ClassCastException.
        mstrIpServer = ((AppAmersam)mContext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_electric_stations_app";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post=new HttpPostAux();
    }

    public void getEstaciones(String strUsrToken){
        cAsyncGetEstaciones taskGetEstaciones = new cAsyncGetEstaciones(strUsrToken);
        taskGetEstaciones.execute();
    }

    private class cAsyncGetEstaciones extends AsyncTask<Void, Void, Integer>{
        private String mstrTokenUsuario;
        public cAsyncGetEstaciones(String strUsrToken){
            mstrTokenUsuario= strUsrToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // The int code is boxed into an Integer, and onPostExecute passes it on unchanged.
            return getEstaciones(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer data) {
            super.onPostExecute(data);
            if (setOnGetEstacionesListener!=null){
                // The list goes out whatever the code is, so after a failure it may hold stations
                // parsed before the error, or stations left over from an earlier call.
                setOnGetEstacionesListener.OnGetEstaciones(data, mListEstaciones);
            }
        }

        private int getEstaciones(String strUsrToken){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Preset to 999, so a null reply is reported as a server error.
            mintRetCode = 999;

            try {
                nameValuePairs.add(new BasicNameValuePair("api_token", strUsrToken));
                JSONObject jObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if (jObject!=null){
                    mintRetCode = jObject.getInt("retCode");

                    if (mintRetCode ==0){
                        JSONArray aEstaciones = jObject.getJSONArray("estaciones");
                        if (aEstaciones!=null){
                            for (int j = 0; j < aEstaciones.length(); j++) {
                                // Optional fields get defaults: an empty error text, and -1 for a
                                // missing street id.
                                String error_comunicacio = "";
                                int id_carrer_zb = -1;
                                if (aEstaciones.getJSONObject(j).has("error_comunicacio")){
                                    error_comunicacio = aEstaciones.getJSONObject(j).getString("error_comunicacio");
                                }
                                if (aEstaciones.getJSONObject(j).has("id_carrer_zb")){
                                    try{
                                        // A present but non-numeric id_carrer_zb falls back to -1
                                        // and does not abort the whole list.
                                        id_carrer_zb = aEstaciones.getJSONObject(j).getInt("id_carrer_zb");
                                    }catch (Exception e){
                                        //Si se informa no numerico
                                        id_carrer_zb = -1;
                                    }
                                }
                                // id, nom, endoll, estat, ultrarapid, zonablava, latitud, longitud
                                // and nom_carrer are required; a missing one throws JSONException
                                // (code 999). A flag is true only when its string form is exactly
                                // "1". id_ciutat defaults to 0 and nom_ciutat to "".
                                ItemEstacion mEstacion = new ItemEstacion(
                                        aEstaciones.getJSONObject(j).getInt("id"),
                                        aEstaciones.getJSONObject(j).getString("nom"),
                                        aEstaciones.getJSONObject(j).getInt("endoll"),
                                        aEstaciones.getJSONObject(j).getInt("estat"),
                                        error_comunicacio,
                                        aEstaciones.getJSONObject(j).getString("ultrarapid").equals("1")?true:false,
                                        aEstaciones.getJSONObject(j).getString("zonablava").equals("1")?true:false,
                                        id_carrer_zb,
                                        aEstaciones.getJSONObject(j).getDouble("latitud"),
                                        aEstaciones.getJSONObject(j).getDouble("longitud"),
                                        aEstaciones.getJSONObject(j).getString("nom_carrer"),
                                        aEstaciones.getJSONObject(j).has("id_ciutat")?aEstaciones.getJSONObject(j).getInt("id_ciutat"):0,
                                        aEstaciones.getJSONObject(j).has("nom_ciutat")?aEstaciones.getJSONObject(j).getString("nom_ciutat"):""
                                );

                                // A linear search by group name keeps groups in order of first
                                // appearance: stations A (group X), B (Y) and C (X) give [X: A, C]
                                // and [Y: B].
                                boolean bDadaInsertada = false;
                                for (int z=0; z<mListEstaciones.size();z++){
                                    if (mListEstaciones.get(z).getName().equals(mEstacion.getNombreGrupo())){
                                        mListEstaciones.get(z).addEstacion(mEstacion);
                                        bDadaInsertada = true;
                                    }
                                }
                                if (!bDadaInsertada){
                                    mListEstaciones.add(new ItemGrupoEstaciones(mEstacion.getNombreGrupo(),mEstacion));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Groups built before the failing element stay in mListEstaciones.
                mintRetCode = 999;
                e.printStackTrace();
            } catch (Throwable e) {
                // Any other error is ignored; the last return code is reported
            }

            // For example, when retCode was 0 and a later element throws something other than
            // JSONException, the listener gets 0 with a partial list.
            return mintRetCode;
        }
    }
}
