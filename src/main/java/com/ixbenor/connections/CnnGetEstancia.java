/*
 * Fetches one stay record by its id from the server and delivers it to a listener. getEstancia
 * starts a background task whose worker posts the user token and stay id, then takes the result
 * code from the reply itself rather than deciding it locally. Only when that code is 0 is the
 * nested estancia object copied into an ItemZonaAzulEstancia, with dates converted through the
 * application object's stringToDate. The code lands in the shared mintRetCode field, which
 * onPostExecute passes to the listener on the main thread with the stay or null.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstancia {
    private Context mcontext;
    private AppAmersam mAppAmersam;
    private String mstrUrlConnect;
    private String mstrIpServer;

    private HttpPostAux post;
    /**
     * Shared by all tasks of this instance; it is set on the background thread and read in
     * onPostExecute.
     */
    private int mintRetCode;
    private OnGetEstanciaListener setOnGetEstanciaListener;

    public CnnGetEstancia(Context context, OnGetEstanciaListener listener)
    {
        setOnGetEstanciaListener = listener;
        mcontext = context;

        mAppAmersam = (AppAmersam) mcontext.getApplicationContext();

        // Leo la ip del servidor.
        mstrIpServer = mAppAmersam.getServerIp();

        mstrUrlConnect = mstrIpServer + "/ws/get_estancia";
        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();

    }

    /**
     * Starts a fresh task for each call; the int id is later sent as its decimal string, so 42
     * becomes "42".
     */
    public void getEstancia(String strTokenUsuario, int intIdEstancia) {
        new cAsyncGetEstancia(strTokenUsuario, intIdEstancia).execute();
    }

    private class cAsyncGetEstancia extends AsyncTask<Void, Void, ItemZonaAzulEstancia> {
        private String mstrTokenUsuario;
        private int mintIdEstada;

        public cAsyncGetEstancia(String strTokenUsuario, int intIdEstancia) {
            mstrTokenUsuario = strTokenUsuario;
            mintIdEstada = intIdEstancia;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemZonaAzulEstancia doInBackground(Void... params) {
            return getEstancia(mstrTokenUsuario, mintIdEstada);
        }

        @Override
        protected void onPostExecute(ItemZonaAzulEstancia result) {
            super.onPostExecute(result);
            if (setOnGetEstanciaListener != null)
                setOnGetEstanciaListener.OnGetEstancia(mintRetCode, result);
        }

        /**
         * Runs on the background thread and writes the outer mintRetCode field.
         */
        private ItemZonaAzulEstancia getEstancia(String strTokenUsuario, int intIdEstancia)
        {
            List<NameValuePair> lstNameValuePair = new ArrayList<NameValuePair>();
            ItemZonaAzulEstancia newEstancia = null;
            // Stays 999 when the reply is null, because the early return below skips the retCode
            // read.
            mintRetCode = 999;

            try {
                //Añado los parámetros para pasar mediante POST.
                lstNameValuePair.add(new BasicNameValuePair("api_token",strTokenUsuario));
                lstNameValuePair.add(new BasicNameValuePair("id_estancia",String.valueOf(intIdEstancia)));

                //Llamada al servidor.
                JSONObject jsonArrayEstancia = post.getServerData(lstNameValuePair, mstrUrlConnect, mcontext);

                if (jsonArrayEstancia == null)
                    return newEstancia;

                // The server's own code replaces 999; any non-zero value, for example 3, reaches
                // the listener unchanged with a null stay.
                mintRetCode = jsonArrayEstancia.getInt("retCode");

                if (mintRetCode == 0) {
                    JSONObject jsonEstancia = jsonArrayEstancia.getJSONObject("estancia");

                    newEstancia = new ItemZonaAzulEstancia();
                    newEstancia.setId(jsonEstancia.getInt("id"));
                    newEstancia.setMatricula(jsonEstancia.getString("matricula"));
                    newEstancia.setFechaHoraEntrada(mAppAmersam.stringToDate(jsonEstancia.getString("fecha_hora_entrada")));
                    newEstancia.setFechaHoraSalida(mAppAmersam.stringToDate(jsonEstancia.getString("fecha_hora_salida")));
                    newEstancia.setCalleId(jsonEstancia.getInt("id_calle"));
                    newEstancia.setCalleDescripcion(jsonEstancia.getString("descripcion_calle"));
                    newEstancia.setCiudad(jsonEstancia.getString("ciudad_nombre"));
                    // BigDecimal.valueOf goes through Double.toString, so 1.5 becomes exactly 1.5
                    // instead of the long binary expansion that new BigDecimal(double) would give.
                    newEstancia.setTotal(BigDecimal.valueOf(jsonEstancia.getDouble("total")));
                    newEstancia.setTotalEuros(BigDecimal.valueOf(jsonEstancia.getDouble("total_euros")));
                    newEstancia.setTotalPuntos(BigDecimal.valueOf(jsonEstancia.getDouble("total_puntos")));
                    // Any value other than the string "0" counts as electric, so "1" and an empty
                    // string both give true.
                    newEstancia.setElectrico(!jsonEstancia.getString("electrico").equals("0"));
                    newEstancia.setConsumo(jsonEstancia.getString("consumo"));
                    newEstancia.setTiempoRecarga(jsonEstancia.getString("tiempo_recarga"));

                    Log.d("EDU"," ------- (5) ------- " + jsonEstancia.getString("ciudad_nombre"));
                }
            }
            catch(JSONException e){
                // A missing or mistyped key, possibly after the object was already created, resets
                // the code to 999, and the partly filled stay is discarded so the listener never
                // sees half-read data.
                mintRetCode = 999;
                newEstancia = null;
                e.printStackTrace();
            }

            return newEstancia;
        }
    }

    public static abstract class OnGetEstanciaListener
    {
        /**
         * newValue is non-null only when intRetCode is 0.
         */
        public abstract void OnGetEstancia(int intRetCode, ItemZonaAzulEstancia newValue);
    }
}
