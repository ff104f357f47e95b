/*
 * Fetches the user's current parking stays from the server on a background AsyncTask and mirrors
 * them into the local QR stay table. In the answer, each value that is itself an object describes
 * one stay. Every such stay is reformatted, matched against locally stored vehicles for brand and
 * model, and saved through the DAO, and the StayManager is marked as having a QR parking stay in
 * progress. The listener then receives the code from the shared mintRetCode field and the list
 * returned by the background step.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.StayManager;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.ixbenor.objects.Parking.ItemParking;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetCurrentStays
{
    private AppAmersam mAppAmersam;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Set to 999 before the request and to 0 once any answer arrives; onPostExecute reads it.
     */
    private int mintRetCode;

    private HttpPostAux post;

    private OnGetCurrentParkingsListener setOnGetCurrentParkingsListener;
    public abstract static class OnGetCurrentParkingsListener
    {
        public abstract void OnGetCurrentParkings(int intRetCode, ArrayList<ItemParking> listaCurrentParkings);
    }

    public CnnGetCurrentStays(Context context, OnGetCurrentParkingsListener callback)
    {
        setOnGetCurrentParkingsListener = callback;

        mcontext                    = context;
        mAppAmersam                 = (AppAmersam) mcontext.getApplicationContext();
        mstrIpServer                = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();

        mstrUrlConnect              = mstrIpServer + "/ws/get_estacionamiento_parking_activo";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post                        = new HttpPostAux();
    }


    /**
     * Starts a new task on each call, since an AsyncTask instance runs only once.
     */
    public void GetCurrentParkings(String strTokenUsuario)
    {
        new cAsyncGetParkings(strTokenUsuario).execute();
    }

    private class cAsyncGetParkings extends AsyncTask<Void, Void, ArrayList<ItemParking>>
    {
        private String mstrTokenUsuario;

        public cAsyncGetParkings(String strToken)
        {
            super();
            this.mstrTokenUsuario = strToken;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ItemParking> doInBackground(Void... params)
        {
            return GetCurrentParkings(mstrTokenUsuario);
        }

        protected void onPostExecute(ArrayList<ItemParking> listaParkings)
        {
            super.onPostExecute(listaParkings);
            if(setOnGetCurrentParkingsListener != null)
                setOnGetCurrentParkingsListener.OnGetCurrentParkings(mintRetCode, listaParkings);
        }

        private ArrayList<ItemParking> GetCurrentParkings(String strToken)
        {

            ArrayList<NameValuePair> params     = new ArrayList<NameValuePair>();
            ArrayList<ItemParking> listaParkings  = new ArrayList<ItemParking>();

            mintRetCode = 999;

            try
            {
                params.add(new BasicNameValuePair("api_token", strToken));
                JSONObject resultado = post.getServerData(params, mstrUrlConnect, mcontext);
                Log.d("sincronizarEstancias", "CURRENT PARKING STAYS:: " + resultado);
                if(resultado != null)
                {
                    // The local table is cleared only once the server has answered, and is then
                    // filled again from the answer; a failed request keeps the stored stays.
                    DAO dao = new DAO(mAppAmersam);
                    dao.openDB();
                    dao.getDaoQrStayParking().deleteTableQrStayParking();
                    dao.closeDB();
                    // Any non-null answer counts as success, whatever fields it holds. A later
                    // JSONException resets the code to 999.
                    mintRetCode = 0;
                    // Keys are walked in the order JSONObject gives. Only values that are
                    // JSONObjects are treated as stays, so scalar fields at the top level are
                    // skipped.
                    Iterator<String> iter = resultado.keys();
                    while (iter.hasNext())
                    {
                        String key = iter.next();
                        if(resultado.get(key) instanceof JSONObject)
                        {
                            int mid_log           = ((JSONObject) resultado.get(key)).getInt("id");
                            String p_identifier   = ((JSONObject) resultado.get(key)).getString("vehicle_qr");
                            String p_plate_number = ((JSONObject) resultado.get(key)).getString("entry_identification_number");

                            String fecha_parking = ((JSONObject) resultado.get(key)).getString("entry_date");
                            // The value is split on the space into date and time, and the date
                            // parts are reversed; for example, "Y-M-D h" becomes date "D-M-Y" and
                            // time "h". A value with no space or fewer than three dash parts
                            // throws an exception that is not a JSONException, and the return in
                            // finally discards it, leaving the code at 0.
                            String[] fechaHord = fecha_parking.split(" ");
                            String fecha = fechaHord[0]; // fecha
                            String hora = fechaHord[1]; // hora
                            String[] fechaSplit = fecha.split("-");

                            fecha = fechaSplit[2] + "-" + fechaSplit[1] + "-" + fechaSplit[0];

                            // City and description come from the nested parking object. A missing
                            // key throws a JSONException, which ends processing with code 999
                            // after any stays already saved.
                            String ciudad     = ((JSONObject) resultado.get(key)).getJSONObject("parking").getString("city");
                            String field_desc = ((JSONObject) resultado.get(key)).getJSONObject("parking").getString("descripcion");

                            // Guardar estancia en la bd
                            try
                            {
                                // A fresh DAO is opened for each stay. A failure while saving is
                                // logged, and the loop moves on to the next key.
                                DAO _dao = new DAO(mAppAmersam);
                                _dao.openDB();

                                String mstrBrand = "";
                                String mstrModel = "";
                                try
                                {
                                    // Brand and model come from the stored vehicle whose plate
                                    // equals entry_identification_number. With duplicate plates
                                    // the last match wins, and with no match both stay empty.
                                    for(ItemVehiculo item : _dao.Vehiculos().getVehiculos())
                                    {
                                        if(item.getMatricula().equals(p_plate_number))
                                        {
                                            mstrBrand = item.getMstrBrand();
                                            mstrModel = item.getMstrModel();
                                        }
                                    }
                                }
                                catch (Exception e) { Log.d("Error", "Error saving qr " + e.getMessage()); }

                                // Only the id, city, plate, brand, model, QR identifier, date,
                                // time and description come from the answer; the other constructor
                                // arguments are fixed values.
                                ItemQrStayParking itmQrStayParking  = new ItemQrStayParking(mid_log, ciudad, 0, 0, "", "", "", 1, p_plate_number,
                                        mstrBrand, mstrModel, "", "", p_identifier, "", "", "", fecha, hora, "", "", field_desc);

                                // The in-progress flag is set each time a stay reaches this point,
                                // before it is written to the table.
                                StayManager.getInstance().setStayQrParkingInProgress(mcontext, true);
                                _dao.getDaoQrStayParking().saveDataInTableQrStayParking(itmQrStayParking);


                                _dao.closeDB();

                            }catch (Exception e){Log.d("Error", "Error " + e.getMessage());}

                            if(resultado.length() == 0){
                                DAO _dao = new DAO(mAppAmersam);
                                _dao.openDB();
                                _dao.getDaoQrStayParking().deleteTableQrStayParking();
                                _dao.closeDB();
                            }

                        }
                    }
                }
            }
            catch (JSONException e) {Log.d("Error", "Error: "+ e.getMessage()); mintRetCode = 999; e.printStackTrace();}
            finally
            {
                // Returning from finally hands back the list even after an exception, with the
                // code at 0 or 999.
                return listaParkings;
            }
        }
    }

}
