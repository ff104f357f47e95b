/*
 * Fetches a user's balance records from the server's get_saldos endpoint and stores them in the
 * outer list mListSaldos, which is then passed to a listener. Unlike the other connections, the
 * background step returns the retCode itself, so no shared code field is used. The list is created
 * once per instance and reused: it is refilled only when the server answers with retCode 0, so on
 * any earlier failure the listener sees the balances from the previous successful call, or an
 * empty list the first time.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Consumo.ItemSaldo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CnnGetSaldos {
    private String mstrIpServer;
    private String mstrUrlConnect;
    private Context mcontext;
    private HttpPostAux post;
    private OnGetSaldosListener setOnGetSaldosListener;
    private AppAmersam mAppAmersam;

    public CnnGetSaldos(Context pContext, OnGetSaldosListener pmySetOnGetSaldosListener){

        setOnGetSaldosListener = pmySetOnGetSaldosListener;
        mcontext = pContext;
        mAppAmersam = (AppAmersam) pContext.getApplicationContext();
        // Se obtiene la IP del servidor que se almacena en la Clase Global
        mstrIpServer = ((AppAmersam)mcontext.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_saldos";

        Log.d("WEBSERVICE", mstrUrlConnect);
        post = new HttpPostAux();
    }

    /**
     * mListSaldos is cleared before the new balances are stored, so calling this again on the same
     * instance replaces the earlier ones.
     */
    public void getSaldos(String pstrTokenUsuario){
        cAsyncGetSaldos lcAsyncGetSaldos = new cAsyncGetSaldos(pstrTokenUsuario);
        lcAsyncGetSaldos.execute();
    }

    /******** Clases para manejo de tareas en segundo plano ********/
    /*
     * Tarea asincrona para consultar el servicio web
     *
     * cAsyncGetSaldos
     *
     */
    private class cAsyncGetSaldos extends AsyncTask<Void, Void, Integer> {

        private String mstrTokenUsuario;

        public cAsyncGetSaldos(String pstrTokenUsuario){
            mstrTokenUsuario = pstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return getSaldos(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Integer pIntRetCode) {
            super.onPostExecute(pIntRetCode);
            // The listener gets the instance's own list, the same object on every call, not a new
            // list per request.
            if (setOnGetSaldosListener != null)
                setOnGetSaldosListener.OnGetSaldos(pIntRetCode, mListSaldos);
        }

        /******** Manejo del HttpPost ********/
        private int getSaldos(String pstrTokenUsuario){
            ArrayList<NameValuePair> postparameters2send = new ArrayList<NameValuePair>();
            JSONObject jdata;
            JSONArray jArray;
            int mintRetCode;

            try{

                //Parametros a enviar
                postparameters2send.add(new BasicNameValuePair("api_token", pstrTokenUsuario));

                //Parametros del POST
                jdata = post.getServerData(postparameters2send, mstrUrlConnect, mcontext);
                // A null reply returns 999 before the list is touched.
                if(jdata == null){
                    return 999;
                }

                // A nonzero code is returned before the clear below, so the stored balances are
                // left as they were.
                if((mintRetCode=jdata.getInt("retCode"))!=0)	// Se guarda el codigo de error
                    return mintRetCode;

                mListSaldos.clear();
                jArray = jdata.getJSONArray("saldos");
                for (int x=0; x<jArray.length(); x++) {
                    // A missing or non-integer "id_estancia" does not fail the entry: the catch
                    // below sets it to -1.
                    int lintIdEstancia = 0;
                    try{
                        lintIdEstancia = jArray.getJSONObject(x).getInt("id_estancia");
                    }catch(Exception e){
                        // Saldo sin estancia asociada
                        lintIdEstancia = -1;
                    }finally{
                        // The finally block makes this add run whether or not id_estancia was
                        // read, while every other field is required; "puntos" and "saldo" go
                        // through getDouble then BigDecimal.valueOf, so 10.5 becomes 10.5, and the
                        // two dates use different formats, one with time and one without.
                        mListSaldos.add(new ItemSaldo(jArray.getJSONObject(x).getInt("id"),
                                jArray.getJSONObject(x).getInt("id_usuario"),
                                jArray.getJSONObject(x).getInt("id_ciudad"),
                                lintIdEstancia,
                                BigDecimal.valueOf(jArray.getJSONObject(x).getDouble("puntos")),
                                BigDecimal.valueOf(jArray.getJSONObject(x).getDouble("saldo")),
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jArray.getJSONObject(x).getString("fecha_caducidad")),
                                new SimpleDateFormat("yyyy-MM-dd").parse(jArray.getJSONObject(x).getString("fecha_creacion")),
                                jArray.getJSONObject(x).getString("descripcion"),
                                jArray.getJSONObject(x).getString("descripcion_ciudad")));
                    }
                }
            }catch(Exception e){
                // Any failure, including a date in the wrong format, returns 999; balances added
                // before the failing entry remain in the list.
                e.printStackTrace();
                return 999;
            }
            // Reached only after all entries are parsed, so the value here is the 0 read from
            // retCode.
            return mintRetCode;
        }

    }

    /********** Clases Listener para manejo de la informacion **********/
    ArrayList<ItemSaldo> mListSaldos= new ArrayList<ItemSaldo>();
    public static abstract class OnGetSaldosListener {
        /**
         * plistSaldos is the instance's shared list and is never null.
         */
        public abstract void OnGetSaldos(int pIntRetCode,  ArrayList<ItemSaldo> plistSaldos);
    }

}
