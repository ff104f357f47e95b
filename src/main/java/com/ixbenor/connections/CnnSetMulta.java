/*
 * Sends one multa record to the server's set_multa endpoint from a background task and returns the
 * server's answer to a listener. Each setMulta call copies its sixteen arguments into a fresh
 * task. That task posts them as form fields and wraps retCode and descripcion in an ItemRespuesta.
 * The code and text are held in locals of the request method, so separate calls share no result
 * state. The listener always receives a non-null response object.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Respuesta.ItemRespuesta;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSetMulta {

    private OnSetMultaListener  setOnSetMultaListener;
    private HttpPostAux post;
    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;

    /**
     * The context's application object must be an AppAmersam for this cast to succeed. The
     * endpoint is the server address with "/ws/set_multa" appended directly.
     */
    public CnnSetMulta(Context mcontext, OnSetMultaListener setOnSetMultaListener) {
        this.setOnSetMultaListener = setOnSetMultaListener;
        this.mcontext = mcontext;
        AppAmersam mAppAmersam = (AppAmersam) mcontext.getApplicationContext();
        mstrIpServer = mAppAmersam.getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/set_multa";
        Log.d("WEBSERVICE", mstrUrlConnect );
        post = new HttpPostAux();
    }

    /**
     * Argument order matters. The task constructor takes the same sixteen values positionally, and
     * most of them are Strings, so a swapped pair still compiles but sends values under the wrong
     * form keys. Each call starts an independent task.
     */
    public void setMulta(String strTokenUsuario,
                         String mstrCodigoEan,
                         String mstrMatricula,
                         String mstrCalle,
                         String mstrNumCalle,
                         String mstrDescripcion,
                         String mstrFechaHoraIntroduccion,
                         String mstrHoraLimite,
                         String mstrFechaHoraAnulacion,
                         int mintVigilante,
                         String mstrVehiculoMarca,
                         String mstrVehiculoColor,
                         boolean mbooAnulada,
                         boolean mbooAnulable,
                         String mstrCiudad,
                         int mintCodiCiudad) {
        cAsyncSetMulta mTaskSetMulta = new cAsyncSetMulta(
                strTokenUsuario,
                mstrCodigoEan,
                mstrMatricula,
                mstrCalle,
                mstrNumCalle,
                mstrDescripcion,
                mstrFechaHoraIntroduccion,
                mstrHoraLimite,
                mstrFechaHoraAnulacion,
                mintVigilante,
                mstrVehiculoMarca,
                mstrVehiculoColor,
                mbooAnulada,
                mbooAnulable,
                mstrCiudad,
                mintCodiCiudad);
        mTaskSetMulta.execute();
    }

    private class cAsyncSetMulta extends AsyncTask<Void, Void, ItemRespuesta> {
        private String mstrTokenUsuario ;
        private String mstrCodigoEan;
        private String mstrMatricula;
        private String mstrCalle;
        private String mstrNumCalle;
        private String mstrDescripcion;
        private String mstrFechaHoraIntroduccion;
        private String mstrHoraLimite;
        private String mstrFechaHoraAnulacion;
        private int mintVigilante;
        /**
         * Receives the mstrVehiculoMarca argument and is sent as vehiculo_marca; mstrColor
         * likewise becomes vehiculo_color.
         */
        private String mstrMarca;
        private String mstrColor;
        private boolean mbooAnulada;
        private boolean mbooAnulable;
        private String mstrCiudad;
        private int mintCodiCiudad;

        public cAsyncSetMulta(String strTokenUsuario, String mstrCodigoEan, String mstrMatricula, String mstrCalle, String mstrNumCalle, String mstrDescripcion, String mstrFechaHoraIntroduccion, String mstrHoraLimite, String mstrFechaHoraAnulacion, int mintVigilante, String mstrMarca, String mstrColor, boolean mbooAnulada, boolean mbooAnulable, String mstrCiudad, int mintCodiCiudad) {
            this.mstrTokenUsuario = strTokenUsuario;
            this.mstrCodigoEan = mstrCodigoEan;
            this.mstrMatricula = mstrMatricula;
            this.mstrCalle = mstrCalle;
            this.mstrNumCalle = mstrNumCalle;
            this.mstrDescripcion = mstrDescripcion;
            this.mstrFechaHoraIntroduccion = mstrFechaHoraIntroduccion;
            this.mstrHoraLimite = mstrHoraLimite;
            this.mstrFechaHoraAnulacion = mstrFechaHoraAnulacion;
            this.mintVigilante = mintVigilante;
            this.mstrMarca = mstrMarca;
            this.mstrColor = mstrColor;
            this.mbooAnulada = mbooAnulada;
            this.mbooAnulable = mbooAnulable;
            this.mstrCiudad = mstrCiudad;
            this.mintCodiCiudad = mintCodiCiudad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemRespuesta doInBackground(Void... params) {
            // Runs on a worker thread, passing every stored value straight to the blocking request
            // method.
            return setMulta(mstrTokenUsuario, mstrCodigoEan, mstrMatricula, mstrCalle, mstrNumCalle, mstrDescripcion,
                    mstrFechaHoraIntroduccion, mstrHoraLimite, mstrFechaHoraAnulacion, mintVigilante, mstrMarca, mstrColor,
                    mbooAnulada, mbooAnulable, mstrCiudad, mintCodiCiudad);
        }

        @Override
        protected void onPostExecute(ItemRespuesta mRespuesta) {
            super.onPostExecute(mRespuesta);
            // Delivers the response on the UI thread. It is never null, because every path of
            // setMulta returns a new ItemRespuesta.
            if (setOnSetMultaListener != null)
                setOnSetMultaListener.OnSetMulta(mRespuesta);
        }

        /**
         * Posts the form and reads retCode and descripcion from the reply. With no reply the
         * result is code 999 with empty text. If retCode parses but descripcion is missing, the
         * JSONException is only logged and the parsed code is returned with empty text.
         */
        private  ItemRespuesta setMulta(String strTokenUsuario, String mstrCodigoEan, String mstrMatricula, String mstrCalle, String mstrNumCalle, String mstrDescripcion, String mstrFechaHoraIntroduccion, String mstrHoraLimite, String mstrFechaHoraAnulacion, int mintVigilante, String mstrMarca, String mstrColor, boolean mbooAnulada, boolean mbooAnulable, String mstrCiudad, int mintCodiCiudad) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // These defaults are what the caller sees whenever the reply is absent or unreadable.
            int intRetCode = 999;
            String strDescripcion = "";
            try {
                try {
                    // Logs the codigo_ean value to logcat before the form is built.
                    Log.d("setMulta", "codigo_ean: " + mstrCodigoEan);

                    nameValuePairs.add(new BasicNameValuePair("api_token",             strTokenUsuario));
                    nameValuePairs.add(new BasicNameValuePair("codigo_ean",            mstrCodigoEan));
                    nameValuePairs.add(new BasicNameValuePair("matricula",             mstrMatricula));
                    nameValuePairs.add(new BasicNameValuePair("calle_descripcion",     mstrCalle));
                    nameValuePairs.add(new BasicNameValuePair("calle_numero",          mstrNumCalle));
                    nameValuePairs.add(new BasicNameValuePair("nomciutat",             mstrCiudad));
                    // The integer arguments are sent as decimal text, for example 8 becomes "8".
                    nameValuePairs.add(new BasicNameValuePair("codiciutat",            "" + mintCodiCiudad));
                    nameValuePairs.add(new BasicNameValuePair("descripcion",           mstrDescripcion));
                    nameValuePairs.add(new BasicNameValuePair("fecha_hora_introduccion",mstrFechaHoraIntroduccion));
                    nameValuePairs.add(new BasicNameValuePair("hora_limite",           mstrHoraLimite));
                    nameValuePairs.add(new BasicNameValuePair("fecha_hora_anulacion",  mstrFechaHoraAnulacion));
                    nameValuePairs.add(new BasicNameValuePair("vigilante",             "" + mintVigilante));
                    nameValuePairs.add(new BasicNameValuePair("vehiculo_marca",        mstrMarca));
                    nameValuePairs.add(new BasicNameValuePair("vehiculo_color",        mstrColor));
                    // The booleans are sent as the literal text "true" or "false".
                    nameValuePairs.add(new BasicNameValuePair("anulada",               "" + mbooAnulada));
                    nameValuePairs.add(new BasicNameValuePair("anulable",              "" + mbooAnulable));

                    // Crear conexión
                    JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                    // Analizar los datos en formato JSON
                    if (jsonObject != null) {
                        // The code is read directly as an int here, with no string comparison
                        // against "0".
                        intRetCode = jsonObject.getInt("retCode");
                        strDescripcion = jsonObject.getString("descripcion");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                // Any other exception or error returns the current code, which is still 999 unless
                // retCode had already been read, together with empty text.
                return new ItemRespuesta(intRetCode, "");
            }

            return new ItemRespuesta(intRetCode, strDescripcion);
        }
    }

    public static abstract class OnSetMultaListener {
        public abstract void OnSetMulta(ItemRespuesta mRespuesta);
    }
}
