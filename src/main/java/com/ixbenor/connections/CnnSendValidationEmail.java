/*
 * Asks the server, through "/ws/enviar_correo_validacion", to send a verification email for the
 * user behind an API token, and returns the server's retCode through a listener. The constructor
 * fixes the URL from the application's server address. Each enviarCorreoVerificacion call starts
 * its own AsyncTask, which posts only the token in the background and delivers the code to
 * OnEnviarCorreoVerificacionListener on the UI thread.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnSendValidationEmail {
    private String mstrUrlConnect;
    private String mstrIpServer;
    private Context mcontext;
    private HttpPostAux post;
    private OnEnviarCorreoVerificacionListener setOnEnviarCorreoVerificacionListener;

    public CnnSendValidationEmail(Context cnt, OnEnviarCorreoVerificacionListener setOnEnviarCorreoVerificacionListener) {
        this.setOnEnviarCorreoVerificacionListener = setOnEnviarCorreoVerificacionListener;
        mcontext = cnt;
        mstrIpServer = ((AppAmersam)cnt.getApplicationContext()).getServerIp();        
        mstrUrlConnect = mstrIpServer + "/ws/enviar_correo_validacion";
        Log.d("WEBSERVICE",mstrUrlConnect);        
        post = new HttpPostAux();
    }
    
    /**
     * Non-blocking; the listener later receives one retCode per call, on the UI thread.
     */
    public void enviarCorreoVerificacion(String mstrTokenUsuario) {
    	new cAsyncEnviarCorreoVerificacion(mstrTokenUsuario).execute();
    }

    private class cAsyncEnviarCorreoVerificacion extends  AsyncTask<Void, Void, Integer>{
    	private String mstrTokenUsuario;
    
    	public cAsyncEnviarCorreoVerificacion(String mstrTokenUsuario) {
    		this.mstrTokenUsuario = mstrTokenUsuario;
		}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return enviarCorreoVerificacion(mstrTokenUsuario);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Without a listener the result is simply discarded.
			if (setOnEnviarCorreoVerificacionListener != null) {
				setOnEnviarCorreoVerificacionListener.OnEnviarCorreoVerificacion(result);
			}
		}
    	
		private Integer enviarCorreoVerificacion(String mstrTokenUsuario) {
        	// 999 is returned when there is no reply, when retCode cannot be read as an integer,
        	// or when anything else is thrown during the post.
        	int mintRetCode = 999;
            // List of parameters
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            try {
            	parms.add(new BasicNameValuePair("api_token",mstrTokenUsuario));
                JSONObject jsonRoot         = post.getServerData(parms, mstrUrlConnect,mcontext);

                if(jsonRoot != null)
                    mintRetCode = jsonRoot.getInt("retCode");

             } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                mintRetCode = 999;
            }
            return mintRetCode;
        }    	
    }
    
    /**
     * Implement OnEnviarCorreoVerificacion to receive the server's retCode, or 999.
     */
    public abstract static class OnEnviarCorreoVerificacionListener {
    	public abstract void OnEnviarCorreoVerificacion(int intRetCode);
    } 
    
}
