/*
 * Loads the user's profile from the get_perfil_usuario web service and passes it to a listener on
 * the UI thread. The constructor fixes the endpoint from the application's server IP;
 * getPerfilUsuario starts a new AsyncTask that posts the api_token with the shared HttpPostAux.
 * When the reply's retCode is 0, the task copies the perfil_usuario object field by field into an
 * ItemPerfilUsuario, turning integer flags into booleans. is_tester is optional and defaults to
 * false. The task always returns a profile object, and the outer mintRetCode tells the listener
 * whether it was filled: the server's code, or 999 on no reply or bad JSON.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.PerfilUsuario.ItemPerfilUsuario;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//Clase para obtener el perfil de usuario

public class CnnGetPerfilUsuario {
    /**
     * May be null; the profile is then loaded and discarded.
     */
    private OnGetPerfilUsuarioListener setOnGetPerfilUsuarioListener = null;
    private AppAmersam mAppAmersam;

    private Context mcontext;
    private String mstrIpServer;
    private String mstrUrlConnect;
    /**
     * One field for all tasks of this instance, written in the background and read in
     * onPostExecute.
     */
    private int mintRetCode;

    private HttpPostAux post;

    public CnnGetPerfilUsuario(Context context, OnGetPerfilUsuarioListener onGetPerfilUsuarioListener) {
        setOnGetPerfilUsuarioListener = onGetPerfilUsuarioListener;

        mAppAmersam = (AppAmersam) context.getApplicationContext();
        mcontext = context;
        // Requires an AppAmersam application class, otherwise the cast throws ClassCastException.
        mstrIpServer = ((AppAmersam) mcontext.getApplicationContext()).getServerIp();
        // Fixed when the object is built; a later server IP change does not reach this instance.
        mstrUrlConnect = mstrIpServer + "/ws/get_perfil_usuario";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }


    /**
     * Creates a new AsyncTask on each call, since one cannot execute twice; call from the main
     * thread.
     */
    public void getPerfilUsuario(String strTokenUsuario) {
        new cAsyncGetPerfilUsuario(strTokenUsuario).execute();
    }


    //Nuestro AsyncTask
    private class cAsyncGetPerfilUsuario extends AsyncTask<Void, Void, ItemPerfilUsuario> {
        private String mstrTokenUsuario;

        public cAsyncGetPerfilUsuario(String strTokenUsuario) {
            this.mstrTokenUsuario = strTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ItemPerfilUsuario doInBackground(Void... params) {
            // Runs on a worker thread so the network request stays off the UI thread.
            return getPerfilUsuario(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(ItemPerfilUsuario resultado) {
            super.onPostExecute(resultado);
            //Si hay listener se lo paso
            if (setOnGetPerfilUsuarioListener != null) {
                // On the UI thread; usuario is never null, so callers rely on retCode to know
                // whether it was filled.
                setOnGetPerfilUsuarioListener.OnGetPerfilUsuario(mintRetCode, resultado);
            }
        }


        //Pide el perfil del usuario al webservice
        private ItemPerfilUsuario getPerfilUsuario(String strTokenUsuario) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Created before the request, so even a failed call returns an object, not null.
            ItemPerfilUsuario usuario = new ItemPerfilUsuario();
            // Reset per request; stays 999 unless the server's retCode is read.
            mintRetCode = 999;

            try {
                //-- Parameters ---------------------------------------------------------------------------//
                nameValuePairs.add(new BasicNameValuePair("api_token", strTokenUsuario));


                //-- Connection Server --------------------------------------------------------------------//
                JSONObject jsonObject = post.getServerData(nameValuePairs, mstrUrlConnect, mcontext);
                if (jsonObject != null) {
                    // A nonzero code, such as 4, returns the still unfilled object with that code.
                    mintRetCode = jsonObject.getInt("retCode");
                    if (mintRetCode == 0) {
                        // A missing perfil_usuario throws JSONException and turns the code into
                        // 999.
                        JSONObject jsonPerfilUsuario = jsonObject.getJSONObject("perfil_usuario");

                        //------------------------------------------------------------------------------------------------------
                        //guardamos los datos que vienen del json en el objeto usuario
                        usuario.setNombre(jsonPerfilUsuario.getString("nombre"));
                        // Every setter up to is_tester needs its key; one missing key aborts the
                        // rest and leaves earlier fields set, with code 999.
                        usuario.setApellido1(jsonPerfilUsuario.getString("apellido_1"));
                        usuario.setApellido2(jsonPerfilUsuario.getString("apellido_2"));
                        // Read as a string and converted with mAppAmersam.parseInt, not getInt.
                        usuario.setTipoDocumento(mAppAmersam.parseInt(jsonPerfilUsuario.getString("id_tipo_documento")));
                        usuario.setNif(jsonPerfilUsuario.getString("nif"));
                        usuario.setEmail(jsonPerfilUsuario.getString("email"));
                        usuario.setTelefono(jsonPerfilUsuario.getString("telefono"));
                        // Any nonzero integer becomes true, so 1 and 2 both enable notifications.
                        usuario.setNotificaciones(jsonPerfilUsuario.getInt("notificaciones") != 0);
                        usuario.setRecibirTicket(jsonPerfilUsuario.getInt("recibir_ticket") != 0);
                        usuario.setConfirmacionEstancia(jsonPerfilUsuario.getInt("confirmar_estancia") != 0);
                        usuario.setIdioma(jsonPerfilUsuario.getString("idioma"));
                        usuario.setMinutosAvisoZonaAzul(mAppAmersam.parseInt(jsonPerfilUsuario.getString("minutos_aviso_zona_azul")));
                        usuario.setValidado(jsonPerfilUsuario.getInt("validado") != 0);
                        // Also read as text and converted through the application's parseInt.
                        usuario.setNotificacionesPendientes(mAppAmersam.parseInt(jsonPerfilUsuario.getString("notificaciones_pendientes")));

                        // Wrapped in its own try because is_tester may be absent, and a missing
                        // key must not fail the whole profile.
                        try {
                            usuario.setIsTester(jsonPerfilUsuario.getInt("is_tester") != 0);
                        } catch (JSONException ex) {
                            // Missing or non-integer is_tester counts as not a tester, and the
                            // code stays 0.
                            usuario.setIsTester(false);
                        }


                        //------------------------------------------------------------------------------------------------------
                    }
                }

            } catch (JSONException ex) {
                // Fields set before the failing key keep their values in the returned object.
                mintRetCode = 999;
                ex.printStackTrace();
            } catch (Throwable ex) { /*no hay conexion*/}
            ;

            // Returned in every case; only a retCode of 0 means the profile was filled from the
            // reply.
            return usuario;
        }

    }


    //Interface de nuestro cliente local, para que los programadores puedan realizar sus acciones
    public abstract static class OnGetPerfilUsuarioListener {
        /**
         * Receives the return code with the profile; usuario is meaningful only when retCode is 0.
         */
        public abstract void OnGetPerfilUsuario(int retCode, ItemPerfilUsuario usuario);
    }
}
