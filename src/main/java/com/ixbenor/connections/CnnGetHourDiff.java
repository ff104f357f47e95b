/*
 * Asks the server for the difference in seconds between its clock and the device's clock, stores
 * it in the application object and reports it to a listener. getHourDiff starts a background task
 * that posts the token, the current time in whole seconds and the default time zone's raw offset.
 * The outcome is kept in mintSegundos, a field of the outer object. onPostExecute reads that field
 * instead of the task's result, though both hold the same value.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetHourDiff
{
	
    private AppAmersam  mAppAmersam ;
	private Context mcontext;
    private String mstrUrlConnect;                              // URL de Conexión al Web Service
    private HttpPostAux post;
	private String mstrIpServer;

	/**
	 * Set to the server's retCode or to 999, but never passed to the listener.
	 */
	private int mintRetCode;
	/**
	 * Keeps its previous value when getServerData returns null, since only the success, error-code
	 * and JSONException paths assign it.
	 */
	private int mintSegundos;



    public CnnGetHourDiff(Context pContext, OnGetHourDiffListener pOnGetHourDiffListener)
    {
        super();								

        this.setOnGetHourDiffListener = pOnGetHourDiffListener;

        mAppAmersam = (AppAmersam) pContext.getApplicationContext();
		this.mcontext = pContext;
		mstrIpServer =  ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();

        mstrUrlConnect = mstrIpServer+"/ws/get_time_diff";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }	

    public void getHourDiff(String pToken)
    {
       new cAsyncGetHourDiff(pToken).execute();
    }
		
	//Listener
	public abstract static class OnGetHourDiffListener
	{
		public abstract void OnGetHourDiff(int pintSegundos);
	}
	//Listener
	private OnGetHourDiffListener setOnGetHourDiffListener;								


// Clase Asincrona
			private class cAsyncGetHourDiff extends AsyncTask<Void, Void, Integer>
			{

                private String mstrTokenUsuario = "";

				public cAsyncGetHourDiff(String pstrTokenUsuario)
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
                    return getHourDiff( mstrTokenUsuario);
				}

				/**
				 * @see AsyncTask#onPostExecute(Object)
				 */
				@Override
				protected void onPostExecute(Integer result)
				{
					super.onPostExecute(result);

                    if( setOnGetHourDiffListener != null )
                    {
                        setOnGetHourDiffListener.OnGetHourDiff( mintSegundos );
                    }
					
				}
                

                /**
                 * Método que toma los datos del WebService del servidor
                 *
                 * @param    pstrTokenUsuario, token del usuario
                 *
                 * @return   diferencia en segundos con la hora del servidor
                 *
                * <b>url:</b><br>
                 * /ws/get_time_diff<br><br>
 				 *
 				 * <b>Datos Enviados:</b><br>
 				 *
				 * <p>
				 *
				 * <ul>
 				 * <li><b>api_token:</b> token del usuario.
 				 * <li><b>time:</b> hora local en segundos.
 				 * <li><b>timezone:</b> desplazamiento de la zona horaria local.
 				 *
 				 * </ul>
 				 *
				 *
 				 * <b>Datos Recibidos:</b><br>
 				 *
				 * <p>
				 *
				 * <ul>
				 *
 				 * <li><b>retCode:</b> codigo de salida
 				 * <li><b>time_diff:</b> diferencia en segundos con el servidor
 				 *
				 * </ul>
 				 *
				 * </p>
				 *
				 */


                private Integer getHourDiff( String pstrTokenUsuario )
				{

					ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
					JSONObject Js;
					mintRetCode = 999;

                    TimeZone tz = TimeZone.getDefault();
					// Milliseconds divided by 1000 with integer truncation, so 12,345 ms becomes
					// 12.
					long time= new Date().getTime()/1000;

					try
					{
                        post_params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                        post_params.add(new BasicNameValuePair("time", ""+time));
                        // getRawOffset is in milliseconds and excludes daylight saving, so a zone
                        // one hour ahead of UTC sends 3600000 even while summer time is in effect.
                        post_params.add(new BasicNameValuePair("timezone", ""+tz.getRawOffset()));

                        Js = post.getServerData(post_params, mstrUrlConnect, mcontext);
						
						if( Js != null )
						{
                            mintRetCode = Js.getInt("retCode");
							if( mintRetCode == 0 )
							{
							   // Only a successful reply updates the application-wide difference;
							   // an error retCode or a JSONException resets the local value to 0
							   // but leaves the application's stored value as it was.
							   mintSegundos = Js.getInt("time_diff");
							   mAppAmersam.setDiferenciaSegundosServidors( mintSegundos );
							}
                            else
                            {
                                mintSegundos = 0;
                            }
							
						}
					}

					catch (JSONException e)
					{
						mintRetCode = 999;
                        mintSegundos = 0;
						e.printStackTrace();
					}

                    return mintSegundos;
                }

			}
	
}
