/*
 * Checks with the server whether the user behind an API token is active and reports the server's
 * result code to a listener. The constructor builds the endpoint from the application's server
 * address. getUsuarioValidado runs a background task that posts the token and stores retCode in an
 * outer field, which onPostExecute passes on from the main thread. Only the code reaches the
 * listener; the task's boolean, true just for code 0, stops at onPostExecute.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetUsuarioValidado {

    private Context mcontext;

    private int mintRetCode;

    private OnGetUsuarioValidadoListener setOnGetUsuarioValidadoListener;

    public static abstract class OnGetUsuarioValidadoListener{
        public abstract void OnGetUsuarioValidado(int intRetCode );
    }

    private String mstrIpServer = "";
    private String mstrUrlConnect = "";
    private HttpPostAux post;

    private AppAmersam mAppAmersam;

    public CnnGetUsuarioValidado(Context context,
                                 OnGetUsuarioValidadoListener setOnGetUsuarioValidadoListener){

        this.setOnGetUsuarioValidadoListener = setOnGetUsuarioValidadoListener;

        mAppAmersam = (AppAmersam)context.getApplicationContext();

        this.mcontext = context;

        mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_usuario_activo";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getUsuarioValidado(String mstrTokenUsuario){
        new cAsyncGetUsuarioValidado(mstrTokenUsuario).execute();
    }

    private class cAsyncGetUsuarioValidado extends AsyncTask<Void, Void, Boolean>{

        private String mstrTokenUsuario;

        public cAsyncGetUsuarioValidado(String mstrTokenUsuario){
            this.mstrTokenUsuario = mstrTokenUsuario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return getUsuarioValidado(mstrTokenUsuario);
        }

        @Override
        protected void onPostExecute(Boolean blnValido) {
            super.onPostExecute(blnValido);
            if(setOnGetUsuarioValidadoListener!=null){
                setOnGetUsuarioValidadoListener.OnGetUsuarioValidado(mintRetCode);
            }
        }

        private boolean getUsuarioValidado(String strToken){
            ArrayList<NameValuePair> arrayList = new ArrayList<>();
            JSONObject jsonObject;

            // Starts at 999, so a null reply, or a post that throws before any code is read,
            // reports 999.
            mintRetCode = 999;

            try{
                arrayList.add(new BasicNameValuePair("api_token", strToken));
                jsonObject = post.getServerData(arrayList, mstrUrlConnect, mcontext);
                if(jsonObject!=null){
                    // For example, a reply {"retCode":0} gives code 0 and true, while
                    // {"retCode":2} gives code 2 and false.
                    mintRetCode = jsonObject.getInt("retCode");
                    if(mintRetCode==0){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }catch(JSONException jex){
                // A missing or non-integer retCode comes here and leaves code 999. Other
                // throwables are swallowed below with the code left unchanged.
                mintRetCode = 999;
                jex.printStackTrace();
            }catch(Throwable t){
            }
            return false;
        }

    }

}
