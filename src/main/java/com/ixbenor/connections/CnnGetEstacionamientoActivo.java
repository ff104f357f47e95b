/*
 * Asks the server whether the user has an active street parking session and reports it to a
 * listener. Each call starts a new AsyncTask that posts the token, the device IMEI and the current
 * time, together with the default time zone's raw offset. On code 0 the background step fills an
 * ItemZonaAzulEstacionamiento from the estacionamiento object and stores the server time
 * difference in the application. onPostExecute ignores the task's boolean result and gives the
 * listener the shared mintRetCode and itmZonaAzulEstacionamiento fields.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstacionamientoActivo
{

    private AppAmersam mAppAmersam;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * Written by the background step and read by onPostExecute.
     */
    private int mintRetCode;
    /**
     * Replaced with an empty item at the start of each request, so it stays empty whenever the
     * code is not 0.
     */
    private ItemZonaAzulEstacionamiento itmZonaAzulEstacionamiento;

    private HttpPostAux post;

    private OnGetEstacionamientoActivoListener setOnGetEstacionamientoActivoListener;
    public abstract static class OnGetEstacionamientoActivoListener
    {
        public abstract void OnGetEstacionamientoActivo(int intRetCode, ItemZonaAzulEstacionamiento itmZonaAzulEstacionamiento);
    }

    public CnnGetEstacionamientoActivo(Context context, OnGetEstacionamientoActivoListener callback)
    {
        setOnGetEstacionamientoActivoListener = callback;

        mAppAmersam                 = (AppAmersam) context.getApplicationContext();
        mcontext                    = context;
        mstrIpServer                = ((AppAmersam)context.getApplicationContext()).getServerIp();

        mstrUrlConnect              = mstrIpServer +  "/ws/get_estacionamiento_activo";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post                        = new HttpPostAux();
    }


    /**
     * Starts a new task on each call; strImei is sent as given.
     */
    public void getEstacionamientoActivo(String strTokenUsuario, String strImei)
    {
        new cAsyncGetEstacionamientoActivo(strTokenUsuario, strImei).execute();
    }

    private class cAsyncGetEstacionamientoActivo extends AsyncTask<Void, Void, Boolean>
    {
        private String mstrTokenUsuario;
        private String mstrImei;

        public cAsyncGetEstacionamientoActivo(String strToken, String strImei)
        {
            super();
            this.mstrTokenUsuario = strToken;
            this.mstrImei = strImei;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return getEstacionamientoActivo(mstrTokenUsuario, mstrImei);
        }

        protected void onPostExecute(Boolean ret)
        {
            super.onPostExecute(ret);

            if(setOnGetEstacionamientoActivoListener != null)
                setOnGetEstacionamientoActivoListener.OnGetEstacionamientoActivo(mintRetCode, itmZonaAzulEstacionamiento);

        }

        private boolean getEstacionamientoActivo(String strToken, String strImei)
        {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            mintRetCode                     = 999;
            itmZonaAzulEstacionamiento      = new ItemZonaAzulEstacionamiento();

            try
            {
                params.add(new BasicNameValuePair("api_token", strToken));
                params.add(new BasicNameValuePair("imei", strImei));

                TimeZone tz = TimeZone.getDefault();
                // time is whole seconds since the epoch. timezone is the raw offset in
                // milliseconds without daylight saving, so UTC+1 sends 3600000.
                long time                       = new Date().getTime() / 1000;
                params.add(new BasicNameValuePair("time", "" + time));
                params.add(new BasicNameValuePair("timezone", "" + tz.getRawOffset()));

                Log.d("PARAMS: ", "imei:      " + strImei);
                Log.d("PARAMS: ", "time:      " + time);
                Log.d("PARAMS: ", "timezone:  " + tz.getRawOffset());

                JSONObject resultado = post.getServerData(params, mstrUrlConnect, mcontext);
                // With no answer the method returns while mintRetCode is still 999.
                if(resultado == null) return false;

                mintRetCode = resultado.getInt("retCode");

                // A code of 1 returns false and any other non-zero code returns true.
                // onPostExecute does not use this value, so the listener sees only the code.
                if(mintRetCode != 0)
                {
                    if(mintRetCode == 1)
                    {
                        return false;
                    }
                    return true;
                }

                JSONObject jsonEstacionamiento = resultado.getJSONObject("estacionamiento");
                itmZonaAzulEstacionamiento.setId(jsonEstacionamiento.getInt("id"));
                itmZonaAzulEstacionamiento.setVehiculoId(jsonEstacionamiento.getInt("id_vehiculo"));
                itmZonaAzulEstacionamiento.setMatricula(jsonEstacionamiento.getString("matricula"));
                itmZonaAzulEstacionamiento.setFechaHoraEntrada(mAppAmersam.stringToDate(jsonEstacionamiento.getString("fecha_hora_entrada")));
                itmZonaAzulEstacionamiento.setFechaHoraLimite(mAppAmersam.stringToDate(jsonEstacionamiento.getString("fecha_hora_limite")));
                itmZonaAzulEstacionamiento.setCalleId(jsonEstacionamiento.getInt("id_calle"));
                itmZonaAzulEstacionamiento.setCalleDescripcion(jsonEstacionamiento.getString("calle_descripcion"));
                itmZonaAzulEstacionamiento.setCiudadId(jsonEstacionamiento.getInt("id_ciudad"));
                itmZonaAzulEstacionamiento.setCiudadNombre(jsonEstacionamiento.getString("ciudad_nombre"));
                // Coordinates arrive as strings and go through the application's parseDouble
                // helper.
                itmZonaAzulEstacionamiento.setLatitud(mAppAmersam.parseDouble(jsonEstacionamiento.getString("latitud")));
                itmZonaAzulEstacionamiento.setLongitud(mAppAmersam.parseDouble(jsonEstacionamiento.getString("longitud")));
                // electrico is false only for the exact string "0"; any other value, such as "1"
                // or "", gives true.
                itmZonaAzulEstacionamiento.setMblnElectrico(jsonEstacionamiento.getString("electrico").equals("0") ? false : true);
                itmZonaAzulEstacionamiento.setMintEstacionId(jsonEstacionamiento.getInt("id_estacion"));

                try
                {
                    // time_diff is optional. A missing or non-integer value is printed and
                    // skipped, so the setter is not called.
                    mAppAmersam.setDiferenciaSegundosServidors(resultado.getInt("time_diff"));
                }
                catch (Exception e){e.printStackTrace();}

                return true;

            }
            catch (JSONException e)
            {
                // A JSONException reports 999 and resets the item, so no half-filled data reaches
                // the listener.
                mintRetCode = 999;
                itmZonaAzulEstacionamiento = new ItemZonaAzulEstacionamiento();
                e.printStackTrace();
            }
            catch (Throwable e)
            {
                // Antes de recibir retCode 0 se devuelve false; al leer el estacionamiento, true
                return mintRetCode == 0;
            }

            // Reached only after a JSONException, so this true always goes with code 999.
            return true;

        }

    }

}
