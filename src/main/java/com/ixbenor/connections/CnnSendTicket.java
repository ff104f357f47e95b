/*
 * Sends one ticket request to the server's "/ws/send_ticket" endpoint and reports the server's
 * integer retCode back through a listener. The constructor builds the URL once from the
 * application's server address. Each sendTicket call starts a fresh AsyncTask that posts the form
 * parameters on a background thread and hands the code to OnSendTicketListener on the UI thread.
 * Any failure to get or parse a reply is reported as 999.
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

public class CnnSendTicket {
    private String mstrUrlConnect;
    private String mstrIpServer;
    private Context mcontext;
    private HttpPostAux post;
    private OnSendTicketListener setOnSendTicketListener;

    public CnnSendTicket(Context cnt, OnSendTicketListener setOnSendTicketListener) {
        this.setOnSendTicketListener = setOnSendTicketListener;
        mcontext = cnt;
        mstrIpServer = ((AppAmersam)cnt.getApplicationContext()).getServerIp();        
        mstrUrlConnect = mstrIpServer + "/ws/send_ticket";
        Log.d("WEBSERVICE",mstrUrlConnect);        
        post = new HttpPostAux();
    }
    
    /**
     * Returns immediately; the outcome arrives later in the listener's OnSendTicket, once per
     * call.
     */
    public void sendTicket(String mstrTokenUsuario,int mintId,String mstrCodigo,int mintTipo) {
    	new cAsyncSendTicket(mstrTokenUsuario,mintId,mstrCodigo,mintTipo).execute();
    }

    /**
     * Holds its own copy of the call's arguments, so each execution posts the values it was
     * created with.
     */
    private class cAsyncSendTicket extends  AsyncTask<Void, Void, Integer>{
    	private String mstrTokenUsuario;
    	private int mintId;
    	private String mstrCodigo;
    	private int mintTipo;

    	
    	
    	public cAsyncSendTicket(String mstrTokenUsuario,int mintId, String mstrCodigo,int mintTipo) {
    		this.mstrTokenUsuario = mstrTokenUsuario;
    		this.mintId = mintId;
    		this.mstrCodigo = mstrCodigo;
    		this.mintTipo = mintTipo;
		}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return sendTicket(mstrTokenUsuario,mintId,mstrCodigo,mintTipo);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// The listener may be null, in which case the result is dropped.
			if (setOnSendTicketListener != null) {
				setOnSendTicketListener.OnSendTicket(result);
			}
		}
    	
		private Integer sendTicket(String mstrTokenUsuario,int mintIdCoche,String mstrCodigo,int mintTipo) {
        	// 999 means no usable reply. It stays when the response is null or when retCode is
        	// missing (JSONException). The catch-all sets it again for any other throwable.
        	int mintRetCode = 999;
            // List of parameters
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            try {
            	Log.d("sendTicket","codigo: "+mintIdCoche);
            	Log.d("sendTicket","tipo: "+mintTipo);
            	parms.add(new BasicNameValuePair("api_token",mstrTokenUsuario));
            	// tipo 4 sends the code string instead of the numeric id
            	if(mintTipo==4) {
            		parms.add(new BasicNameValuePair("codigo",mstrCodigo));
            	}else{
            		parms.add(new BasicNameValuePair("codigo",String.valueOf(mintIdCoche)));
            	}
            	parms.add(new BasicNameValuePair("tipo",String.valueOf(mintTipo)));
               	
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
    
    public abstract static class OnSendTicketListener {
    	public abstract void OnSendTicket(int intRetCode);
    } 
    
}
