/*
 * Queries the server's "/ws/send_tickets" endpoint for tickets of one type between two dates and
 * returns its integer retCode through a listener. sendTickets captures the token, the type, and
 * the day, month and year of both bounds into a new AsyncTask. The task formats the bounds as
 * year-month-day strings, posts them off the UI thread and passes the code to
 * OnSendTicketsListener on the UI thread. A missing or unreadable reply is reported as 999.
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

public class CnnSendTickets {
    private String mstrUrlConnect;
    private String mstrIpServer;
    private Context mcontext;
    private HttpPostAux post;
    private OnSendTicketsListener setOnSendTicketsListener;

    public CnnSendTickets(Context cnt, OnSendTicketsListener setOnSendTicketsListener) {
        this.setOnSendTicketsListener = setOnSendTicketsListener;
        mcontext = cnt;
        mstrIpServer = ((AppAmersam)cnt.getApplicationContext()).getServerIp();        
        mstrUrlConnect = mstrIpServer + "/ws/send_tickets";
        Log.d("WEBSERVICE",mstrUrlConnect);        
        post = new HttpPostAux();
    }
    
    /**
     * Months are zero-based here, so 0 is the first month, because the request adds one before
     * formatting. Days and years are sent as given.
     */
    public void sendTickets(String mstrTokenUsuario,int mintTipo,int dia1,int dia2,int month1,int month2,int year1,int year2) {
    	new cAsyncSendTickets(mstrTokenUsuario,mintTipo,dia1,dia2,month1,month2,year1,year2).execute();
    }

    private class cAsyncSendTickets extends  AsyncTask<Void, Void, Integer>{
    	private String mstrTokenUsuario;
    	private int mintTipo;
    	private int mintDay1;
    	private int mintDay2;
    	private int mintMonth1;
    	private int mintMonth2;
    	private int mintYear1;
    	private int mintYear2;

    	
    	
    	public cAsyncSendTickets(String mstrTokenUsuario,int mintTipo,int dia1,int dia2,int month1,int month2,int year1,int year2) {
    		this.mstrTokenUsuario = mstrTokenUsuario;
    		this.mintTipo = mintTipo;
    		mintDay1 = dia1;
    		mintDay2 = dia2;
    		mintMonth1 = month1;
    		mintMonth2 = month2;
    		mintYear1 = year1;
    		mintYear2 = year2;
		}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return sendTickets(mstrTokenUsuario,mintTipo,mintDay1,mintDay2,mintMonth1,mintMonth2,mintYear1,mintYear2);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if (setOnSendTicketsListener != null) {
				setOnSendTicketsListener.OnSendTickets(result);
			}
		}
    	
		/**
		 * The dia and month parameters are shadowed in use: the body reads the task fields
		 * mintDay1 and so on. These hold the same values, since doInBackground passes those fields
		 * in.
		 */
		private Integer sendTickets(String mstrTokenUsuario,int mintTipo,int dia1,int dia2,int month1,int month2,int year1,int year2) {
        	int mintRetCode = 999;
            // List of parameters
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            try {
            	Log.d("sendTickets","tipo: "+mintTipo);
            	Log.d("sendTickets","dia1: "+mintDay1);
            	Log.d("sendTickets","dia2: "+mintDay2);
            	Log.d("sendTickets","month1: "+mintMonth1);
            	Log.d("sendTickets","month2: "+mintMonth2);
            	Log.d("sendTickets","year1: "+mintYear1);
            	Log.d("sendTickets","year2: "+mintYear2);
            	String strTipo = String.valueOf(mintTipo);
            	String strDay1 = String.valueOf(mintDay1);
            	String strDay2 = String.valueOf(mintDay2);
            	// Adding one turns the zero-based month into calendar numbering. The padding
            	// checks below test the incremented value, so month 8 becomes "09" while month 9
            	// becomes "10".
            	String strMonth1 = String.valueOf(mintMonth1+1);
            	String strMonth2 = String.valueOf(mintMonth2+1);
            	String strYear1 = String.valueOf(mintYear1);
            	String strYear2 = String.valueOf(mintYear2);
            	
            	// Zero-pads single-digit days and months to two characters, so day 5 and month 2
            	// give "05" and "03". Years are not padded.
            	if(mintDay1 < 10) strDay1 = "0" + strDay1;
            	if(mintDay2 < 10) strDay2 = "0" + strDay2;
            	if((mintMonth1+1) < 10) strMonth1 = "0" + strMonth1;
            	if((mintMonth2+1) < 10) strMonth2 = "0" + strMonth2;
            	
            	parms.add(new BasicNameValuePair("api_token",mstrTokenUsuario));
        		parms.add(new BasicNameValuePair("tipo",strTipo));
        		// With year y, month 2 and day 5, the inicio value is y + "-03-05". fin is built
        		// the same way from the second set.
        		parms.add(new BasicNameValuePair("inicio",strYear1+"-"+strMonth1+"-"+strDay1));
        		parms.add(new BasicNameValuePair("fin",strYear2+"-"+strMonth2+"-"+strDay2));
            	
                JSONObject jsonRoot         = post.getServerData(parms, mstrUrlConnect,mcontext);

                // retCode stays 999 when the reply is null or lacks an integer retCode. Any other
                // throwable also yields 999.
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
    
    public abstract static class OnSendTicketsListener {
    	public abstract void OnSendTickets(int intRetCode);
    } 
    
}
