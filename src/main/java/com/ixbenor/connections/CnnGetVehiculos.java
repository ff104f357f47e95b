/*
 * Fetches the vehicles registered to the user behind an API token and hands them, with the
 * server's result code, to a listener. getVehiculos starts a background task that posts the token
 * and checks retCode; when it is 0, the task turns each entry of the vehiculos array into an
 * ItemVehiculo. The code and the list live in outer fields that the background step writes and
 * onPostExecute reads on the main thread, so tasks started from the same instance share them.
 * Entry fields split into required ones, whose absence aborts the parse, and optional ones that
 * fall back to 0 or an empty string.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetVehiculos {

    private Context mcontext;
    /**
     * Stays 999 unless the reply carries a readable retCode, and the vehicle list is filled only
     * when that code is 0.
     */
    private int mintRetCode;

    private OnGetVehiculosListener setOnGetVehiculosListener;

    /**
     * Holds the vehicles of the latest request; each request starts from a fresh list.
     */
    private ArrayList<ItemVehiculo> mlistVehiculos = new ArrayList<>();

    public static abstract class OnGetVehiculosListener{
        public abstract void OnGetVehiculos(int intRetCode, ArrayList<ItemVehiculo> listVehiculos);
    }

    private String mstrIpServer = "";
    private String mstrUrlConnect = "";
    private HttpPostAux post;

    public CnnGetVehiculos(Context context,
                           OnGetVehiculosListener setOnGetVehiculosListener){
        this.setOnGetVehiculosListener = setOnGetVehiculosListener;

        this.mcontext = context;

        mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_vehiculos";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getVehiculos(String mstrTokenUsuario){
        new cAsyncGetVehiculos(mstrTokenUsuario).execute();
    }

    private class cAsyncGetVehiculos extends AsyncTask<Void, Void, Integer>{

        private String mstrTokenUsuario;

        public cAsyncGetVehiculos(String mstrTokenUsuario){
            this.mstrTokenUsuario = mstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return getVehiculos(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Reads the fields rather than the task result; both hold the same code, and the list
            // can be partial when the code is 999.
            if(setOnGetVehiculosListener!=null){
                setOnGetVehiculosListener.OnGetVehiculos(mintRetCode, mlistVehiculos);
            }
        }

        private int getVehiculos(String strToken){
            ArrayList<NameValuePair> arrayList = new ArrayList<>();
            JSONObject jsonObject;
            JSONArray jsonArray;

            mintRetCode = 999;
            // Assigns a new list rather than clearing the old one, so a list already handed to a
            // listener by an earlier request is left as it was.
            mlistVehiculos = new ArrayList<>();

            try{
                arrayList.add(new BasicNameValuePair("api_token", strToken));
                jsonObject = post.getServerData(arrayList, mstrUrlConnect, mcontext);
                if(jsonObject!=null){
                    mintRetCode = jsonObject.getInt("retCode");
                    if(mintRetCode==0){
                        // A missing vehiculos key throws and ends with code 999 and an empty list.
                        // An empty array keeps code 0 with an empty list.
                        jsonArray = jsonObject.getJSONArray("vehiculos");
                        for(int i = 0; i < jsonArray.length(); i++){
                            int idBrand, idModel;
                            String strMarca, strModelo, strColor, strEtiqueta, strResidente, strQr;
                            // Each optional field has its own catch, so a missing or mistyped
                            // value only falls back to 0 or an empty string for that field and the
                            // vehicle is still added.
                            try{
                                idBrand = jsonArray.getJSONObject(i).getInt("id_brand");
                            }catch(Exception e){
                                idBrand = 0;
                                e.printStackTrace();
                            }

                            try{
                                idModel = jsonArray.getJSONObject(i).getInt("id_model");
                            }catch(Exception e){
                                idModel = 0;
                                e.printStackTrace();
                            }

                            try{
                                strMarca = jsonArray.getJSONObject(i).getString("brand");
                            }catch(Exception e){
                                strMarca = "";
                                e.printStackTrace();
                            }

                            try{
                                strModelo = jsonArray.getJSONObject(i).getString("model");
                            }catch(Exception e){
                                strModelo = "";
                                e.printStackTrace();
                            }

                            try{
                                strColor = jsonArray.getJSONObject(i).getString("color");
                            }catch(Exception e){
                                strColor = "";
                                e.printStackTrace();
                            }

                            try{
                                strEtiqueta = jsonArray.getJSONObject(i).getString("label");
                            }catch(Exception e){
                                strEtiqueta = "";
                                e.printStackTrace();
                            }

                            try{
                                strResidente = jsonArray.getJSONObject(i).getString("resident");
                            }catch(Exception e){
                                strResidente = "";
                                e.printStackTrace();
                            }

                            try{
                                strQr = jsonArray.getJSONObject(i).getString("qr");
                                // a JSON null comes back as the text "null"
                                if ("null".equals(strQr)){
                                    strQr = "";
                                }
                            }catch(Exception e){
                                strQr = "";
                                e.printStackTrace();
                            }

                            // These fields have no local catch. If any is missing in one entry,
                            // the outer catch sets 999 and the loop stops, keeping the vehicles
                            // already added. With three entries where the second lacks
                            // matricula_vehiculo, the listener gets 999 and one vehicle. The three
                            // flags map 0 to false and any other number to true, so defecto 2
                            // gives true.
                            mlistVehiculos.add(new ItemVehiculo(
                                    jsonArray.getJSONObject(i).getInt("id"),
                                    jsonArray.getJSONObject(i).getString("descripcion_vehiculo"),
                                    jsonArray.getJSONObject(i).getString("matricula_vehiculo"),
                                    jsonArray.getJSONObject(i).getInt("id_pais"),
                                    (jsonArray.getJSONObject(i).getInt("defecto")==0) ? false : true,
                                    (jsonArray.getJSONObject(i).getInt("electrico")==0) ? false : true,
                                    (jsonArray.getJSONObject(i).getInt("parking")==0) ? false : true,
                                    idBrand, idModel, strMarca, strModelo, strColor, strEtiqueta, strResidente, strQr
                            ));
                        }
                    }
                }
            }catch(JSONException jex){
                // Other throwables are swallowed below without touching the code, which keeps
                // whatever value was assigned last.
                mintRetCode = 999;
                jex.printStackTrace();
            }catch(Throwable t){
            }
            return  mintRetCode;
        }

    }

}
