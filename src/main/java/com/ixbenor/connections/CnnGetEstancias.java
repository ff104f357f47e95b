/*
 * Fetches a user's parking stays, electric-charging stays, blue-zone stays and fines from the
 * server in one POST request, then hands them to a listener. The constructor builds the endpoint
 * URL from the application's server address. getEstancias starts a background task. Its
 * doInBackground posts the token and parses the JSON reply into the four lists held by the outer
 * object. Its onPostExecute passes the return code, the message and those lists to the listener on
 * the main thread. The lists and message are fields shared by every task this instance starts, and
 * this class never clears them, so each request appends to whatever earlier requests left.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ElectricEstancia.ItemElectricEstancia;
import com.ixbenor.objects.Estancia.ItemEstancia;
import com.ixbenor.objects.Sancion.ItemSancion;
import com.ixbenor.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;
import com.ixbenor.objects.ZonaAzulEstancia.StayZoneDiscount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetEstancias
{

    /**
     * Application object, used for its parseInt helper on ids the server sends as text and for
     * string resources when a fine has no plate.
     */
    private AppAmersam  mAppAmersam;
    private Context mcontext;
    private String mstrUrlConnect;                              // URL de Conexión al Web Service
    private HttpPostAux post;
    /**
     * Read once in the constructor, so the URL is built once and not rebuilt if the application's
     * server address changes later.
     */
    private String mstrIpServer;

    /**
     * Result lists filled by the background task and given to the listener by reference, so the
     * listener receives these same objects rather than copies, and a later request on this
     * instance keeps adding to lists the listener may still hold.
     */
    ArrayList<ItemEstancia> mListEstancias = new ArrayList<>();
    ArrayList<ItemZonaAzulEstancia> mListZonaAzulEstancias = new ArrayList<>();
    ArrayList<ItemSancion> mListSanciones = new ArrayList<>();
    ArrayList<ItemElectricEstancia> mListElectricEstancias = new ArrayList<>();

    /**
     * Server error text, set only when retCode is non-zero and the reply carries a message, reset
     * to empty when the request throws, and otherwise left as the previous request set it.
     */
    private String message = "";


    /**
     * The Context's application object must be AppAmersam, because the casts below throw
     * ClassCastException otherwise.
     */
    public CnnGetEstancias(Context pContext, OnGetEstanciasListener pOnGetEstanciasListener)
    {
        super();
        // Stored in the field named setOnGetEstanciasListener; it may be null, which onPostExecute
        // checks before calling it.
        this.setOnGetEstanciasListener = pOnGetEstanciasListener;
        this.mcontext = pContext;
        mAppAmersam = (AppAmersam) pContext.getApplicationContext();
        mstrIpServer =  ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();

        mstrUrlConnect = mstrIpServer+"/ws/get_estancias";
        Log.d("WEBSERVICE", mstrUrlConnect);

        // One HttpPostAux is reused by every request this instance makes.
        post = new HttpPostAux();
    }

    /**
     * Each call creates a new task because an AsyncTask instance can be executed only once; calls
     * made before earlier ones finish all append into the same shared lists.
     */
    public void getEstancias(String pToken)
    {
        new cAsyncGetEstancias(pToken).execute();
    }

    //Listener
    public abstract static class OnGetEstanciasListener
    {
        /**
         * Called on the main thread once per request. pRetCode is 0 on success, the server's own
         * code on a server-side error, or 999 when there was no response or parsing failed. On 999
         * the lists may still hold entries parsed before the failure.
         */
        public abstract void OnGetEstancias(int pRetCode, String pMessage,
                                            ArrayList<ItemEstancia> lEstancias,
                                            ArrayList<ItemZonaAzulEstancia> lZonaAzulEstancias,
                                            ArrayList<ItemSancion> lSanciones,
                                            ArrayList<ItemElectricEstancia> lElectricEstancias );
    }
    //Listener
    private OnGetEstanciasListener setOnGetEstanciasListener;


// Clase Asincrona
    private class cAsyncGetEstancias extends AsyncTask<Void, Void, Integer>
    {


        private String mstrTokenUsuario = "";

        public cAsyncGetEstancias(String pstrTokenUsuario)
        {
            mstrTokenUsuario = pstrTokenUsuario;

        }

        /**
         * @see AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        /**
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected Integer doInBackground(Void... params)
        {
            // Runs on a worker thread, and the int returned here becomes the result passed to
            // onPostExecute.
            return getEstancias( mstrTokenUsuario );
        }

        /**
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // With no listener set, the parsed data stays only in this instance's lists.
            if( setOnGetEstanciasListener != null )
            {
                setOnGetEstanciasListener.OnGetEstancias( result, message,
                                                          mListEstancias,
                                                          mListZonaAzulEstancias,
                                                          mListSanciones,
                                                          mListElectricEstancias);
            }

        }



        /**
         * Método que toma los datos del WebService del servidor
         *
         * @param    pstrTokenUsuario, token del usuario
         *
         * @return   retCode del servidor, 999 si no hay respuesta o hay un error
         *
         * <b>url:</b><br>
         * /ws/get_estancias<br><br>
         *
         * <b>Datos Enviados:</b><br>
         *
         * <p>
         * <ul>
         * <li><b>api_token:</b> tocken del usuario.
         * </ul>
         * </p>
         *
         * <b>Datos Recibidos:</b><br>
         *
         * <p>
         *
         *<li><b>retCode:</b> codigo de salida
         *
         * <p><ul>
         * <li><b>0</b>: datos correctos, se adjuntan arrays con las estancias, estancias eléctricas, estancias de zona azul y multas
         * <li><b>otro</b>: error, se adjunta message
         * </ul>
         * </p></b>
         */


        private int getEstancias( String pstrTokenUsuario  )
        {
            ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
            JSONObject Js;
            // Stays 999 when getServerData returns null, so a missing response looks the same to
            // the listener as a failure.
            int lintRetorn = 999;

            try
            {
                post_params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));

                // Blocking network call, which is allowed here only because it runs inside
                // doInBackground.
                Js = post.getServerData(post_params, mstrUrlConnect,mcontext);
                if (Js != null)
                {
                    // A reply without retCode throws here and ends in the catch below, which
                    // returns 999.
                    lintRetorn = Js.getInt("retCode");
                    if( lintRetorn == 0 )
                    {

                        // All four arrays are required when retCode is 0. A missing key throws
                        // JSONException, so the arrays after it are skipped and the result is 999,
                        // while items already added stay in the lists.
                        JSONArray dlResult = Js.getJSONArray ("parking_estancias");
                        for (int i = 0; i < dlResult.length(); i++)
                        {
                            // Each date string must match yyyy-MM-dd HH:mm:ss and is read in the
                            // device's default time zone; a mismatch throws ParseException, caught
                            // at the bottom as 999. Amounts go through BigDecimal.valueOf(double),
                            // which uses the double's shortest text form, so 1.5 stays 1.5 rather
                            // than a long binary expansion. electrico and cobrado are read as
                            // integers, and any non-zero value means true. id_calle arrives as
                            // text and is converted by the application's parseInt.
                            mListEstancias.add(new ItemEstancia(
                                    dlResult.getJSONObject (i).getInt("id"),
                                    dlResult.getJSONObject (i).getInt("id_vehiculo"),
                                    dlResult.getJSONObject (i).getString("matricula"),
                                    mAppAmersam.parseInt(dlResult.getJSONObject (i).getString("id_calle")),
                                    dlResult.getJSONObject (i).getString("descripcion_calle"),
                                    dlResult.getJSONObject (i).getString("ciudad_nombre"),
                                    0,
                                    0,
                                    new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult.getJSONObject (i).getString("fecha_hora_entrada")),
                                    new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult.getJSONObject (i).getString("fecha_hora_salida")),
                                    BigDecimal.valueOf( dlResult.getJSONObject (i).getDouble("precio") ),
                                    BigDecimal.valueOf( dlResult.getJSONObject (i).getDouble("total") ),
                                    BigDecimal.valueOf( dlResult.getJSONObject (i).getDouble("descuento") ),
                                    dlResult.getJSONObject (i).getInt("electrico")!=0,
                                    dlResult.getJSONObject (i).getString("consumo"),
                                    dlResult.getJSONObject (i).getString("tiempo_recarga"),
                                    dlResult.getJSONObject (i).getString("vehiculo"),
                                    dlResult.getJSONObject (i).getString("marca"),
                                    dlResult.getJSONObject (i).getString("modelo"),
                                    dlResult.getJSONObject (i).getString("minutos"),
                                    dlResult.getJSONObject (i).getInt("cobrado")!=0,
                                    dlResult.getJSONObject (i).getString("zona_color"),
                                    dlResult.getJSONObject (i).getString("zona_info")

                                    ) );
                        }
///////////////////////////////////////////////

                        // mListElectricEstancias
                        JSONArray dlResult_electric_estancias = Js.getJSONArray ("electric_estancias");
                        // Here electrico is read as text and compared with "0", so a JSON 0 gives
                        // false and a 1 gives true. id_vehiculo also goes through parseInt, and
                        // the last two constructor arguments are empty strings rather than values
                        // read from the JSON.
                        for (int i = 0; i < dlResult_electric_estancias.length(); i++)
                        {
                            mListElectricEstancias.add( new ItemElectricEstancia (dlResult_electric_estancias.getJSONObject (i).getInt("id"),
                                                                                  mAppAmersam.parseInt(dlResult_electric_estancias.getJSONObject (i).getString("id_vehiculo")),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("matricula"),
                                                                                  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult_electric_estancias.getJSONObject (i).getString("fecha_hora_entrada")),
                                                                                  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult_electric_estancias.getJSONObject (i).getString("fecha_hora_salida")),
                                                                                  mAppAmersam.parseInt(dlResult_electric_estancias.getJSONObject (i).getString("id_calle")),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("station_name"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getInt("id_ciudad"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("ciudad_nombre"),
                                                                                  BigDecimal.valueOf( dlResult_electric_estancias.getJSONObject (i).getDouble("total") ),
                                                                                  BigDecimal.valueOf( dlResult_electric_estancias.getJSONObject (i).getDouble("total_euros") ),
                                                                                  BigDecimal.valueOf( dlResult_electric_estancias.getJSONObject (i).getDouble("total_puntos") ),
                                                                                  !dlResult_electric_estancias.getJSONObject (i).getString("electrico").equals("0"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("consumo"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("tiempo_recarga"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("vehiculo"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("marca"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("modelo"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getString("minutos"),
                                                                                  dlResult_electric_estancias.getJSONObject (i).getInt("cobrado")!=0,
                                                                                  "",
                                                                                  ""
                                                                                  )
                                                         );

                        }

///////////////////////////////////////////////


                        // mListZonaAzulEstancias

                        JSONArray dlResult_zona_azul_estancias = Js.getJSONArray ("zona_azul_estancias");
                        // Each blue-zone stay is built first and added to the list only after its
                        // optional discount has been attached.
                        for (int i = 0; i < dlResult_zona_azul_estancias.length(); i++)
                        {
                            ItemZonaAzulEstancia newItem = new ItemZonaAzulEstancia( dlResult_zona_azul_estancias.getJSONObject (i).getInt("id"),
                                                                                  mAppAmersam.parseInt(dlResult_zona_azul_estancias.getJSONObject (i).getString("id_vehiculo")),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("matricula"),
                                                                                  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult_zona_azul_estancias.getJSONObject (i).getString("fecha_hora_entrada")),
                                                                                  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult_zona_azul_estancias.getJSONObject (i).getString("fecha_hora_salida")),
                                                                                  mAppAmersam.parseInt(dlResult_zona_azul_estancias.getJSONObject (i).getString("id_calle")),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("descripcion_calle"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("ciudad_nombre"),

                                                                                  BigDecimal.valueOf( dlResult_zona_azul_estancias.getJSONObject (i).getDouble("total") ),
                                                                                  BigDecimal.valueOf( dlResult_zona_azul_estancias.getJSONObject (i).getDouble("total_euros") ),
                                                                                  BigDecimal.valueOf( dlResult_zona_azul_estancias.getJSONObject (i).getDouble("total_puntos") ),
                                                                                  BigDecimal.valueOf( dlResult_zona_azul_estancias.getJSONObject (i).getDouble("total_electrico") ),


                                                                                  !dlResult_zona_azul_estancias.getJSONObject (i).getString("electrico").equals("0"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("consumo"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("tiempo_recarga"),

                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("vehiculo"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("marca"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("modelo"),

                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("minutos"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getInt("cobrado")!=0,
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("zona_color"),
                                                                                  dlResult_zona_azul_estancias.getJSONObject (i).getString("zona_info")
                                                                                 );
                            // This inner try means a malformed zone_discount is only logged: the
                            // stay is still added, without a discount, instead of failing the
                            // whole request.
                            try {
                                // Together these checks skip a key that is absent or holds an
                                // explicit JSON null; either case leaves the stay with no discount
                                // set.
                                if (dlResult_zona_azul_estancias.getJSONObject(i).has("zone_discount")
                                        && !dlResult_zona_azul_estancias.getJSONObject(i).isNull("zone_discount")) {
                                    JSONObject jsonZoneDiscount = dlResult_zona_azul_estancias.getJSONObject(i).getJSONObject("zone_discount");
                                    StayZoneDiscount stayZoneDiscount = new StayZoneDiscount(jsonZoneDiscount);
                                    newItem.setZoneDiscount(stayZoneDiscount);
                                }
                            }
                            catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            mListZonaAzulEstancias.add(newItem);

                        }

///////////////////////////////////////////////
                        JSONArray dlResult_sanciones = Js.getJSONArray ("multas");
                        // Fines tolerate null values for plate, street description and vigilante,
                        // but every other field read here is still required.
                        for (int i = 0; i < dlResult_sanciones.length(); i++)
                        {
                            String lstrMatricula = dlResult_sanciones.getJSONObject (i).getString("matricula");
                            // Android's JSONObject.getString returns a JSON null as the text
                            // "null", which is what this check catches; such fines show the
                            // localized R.string.sancion text in place of a plate.
                            if( lstrMatricula == null || lstrMatricula.equals("null") )
                            {
                                lstrMatricula = mAppAmersam.getResources().getString(R.string.sancion);
                            }

                            String lstrCalleDescripcion = dlResult_sanciones.getJSONObject (i).getString("calle_descripcion");
                            // A null street description becomes an empty string, so the item never
                            // receives the text "null".
                            if( lstrCalleDescripcion == null || lstrCalleDescripcion.equals("null") )
                            {
                                lstrCalleDescripcion = "";
                            }

                            int vigilante = 0;
                            // If vigilante is absent or null, it stays at 0 rather than making
                            // getInt throw.
                            if (dlResult_sanciones.getJSONObject(i).has("vigilante")
                                && !dlResult_sanciones.getJSONObject(i).isNull("vigilante"))
                            {
                                vigilante = dlResult_sanciones.getJSONObject(i).getInt("vigilante");
                            }

                            // fecha_hora_anulacion is parsed only when present; a fine without a
                            // cancellation time gets a null date.
                            // anulada and anulable are true only for the exact string "1".
                            mListSanciones.add(new ItemSancion(
                                                                dlResult_sanciones.getJSONObject (i).getString("codigo_ean"),
                                                                lstrMatricula,
                                                                lstrCalleDescripcion,
                                                                dlResult_sanciones.getJSONObject (i).getString("calle_numero"),
                                                                dlResult_sanciones.getJSONObject (i).getInt("ciudad_id"),
                                                                dlResult_sanciones.getJSONObject (i).getString("ciudad_nombre"),
                                                                dlResult_sanciones.getJSONObject (i).getString("descripcion"),
                                                                "",
                                                                new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult_sanciones.getJSONObject (i).getString("fecha_hora")),
                                                                vigilante,
                                                                dlResult_sanciones.getJSONObject (i).getString("hora_limite"),
                                                                dlResult_sanciones.getJSONObject (i).getString("vehiculo_marca"),
                                                                dlResult_sanciones.getJSONObject (i).getString("vehiculo_color"),
                                                                dlResult_sanciones.getJSONObject (i).isNull("fecha_hora_anulacion") ? null :
                                                                new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(dlResult_sanciones.getJSONObject (i).getString("fecha_hora_anulacion")),
                                                                dlResult_sanciones.getJSONObject (i).getString("anulada").equals("1"),
                                                                dlResult_sanciones.getJSONObject (i).getString("anulable").equals("1"),
                                                                BigDecimal.valueOf( dlResult_sanciones.getJSONObject (i).getDouble("importe") ),
                                                                dlResult_sanciones.getJSONObject (i).getInt("cobrado")!=0
                                                        )
                                            );
                        }
                    }
                    else
                    {
                        // Si falta el mensaje se mantiene el retCode del servidor
                        try
                        {
                            // A non-zero retCode is returned unchanged and no list is touched; if
                            // the reply has no message, the previous message value remains.
                            message = Js.getString("message");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            catch (Exception e)
            {
                // Any exception ends here, including a ParseException from a date or anything
                // thrown by getServerData. The result becomes 999 and message is cleared, but
                // entries already added to the lists are kept.
                lintRetorn = 999;
                message = "";
                e.printStackTrace();
            }

            return lintRetorn;
        }

    }

}
