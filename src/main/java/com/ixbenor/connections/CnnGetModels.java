package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Vehiculo.ItemModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the models of one brand from /ws/get_models and passes the retCode and list to the
 * listener.
 */
public class CnnGetModels
{
	
    private Context mcontext;
    private String mstrUrlConnect;                              // URL de Conexión al Web Service
    private HttpPostAux post;
	private String mstrIpServer;

    private int mintRetCode;
    /**
     * Replaced by a new list at the start of each request.
     */
    private ArrayList<ItemModel> mlistModels = new ArrayList<ItemModel>();



    public CnnGetModels(Context pContext, OnGetModelsListener pOnGetModelsListener)
    {
        super();								

        this.setOnGetModelsListener = pOnGetModelsListener;
		this.mcontext = pContext;
		mstrIpServer =  ((AppAmersam) this.mcontext.getApplicationContext()).getServerIp();

        mstrUrlConnect = mstrIpServer+"/ws/get_models";
        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }	

    /**
     * intIdMarca is sent as text in the id_brand field.
     */
    public void getModels(String pToken, int intIdMarca )
    {
       new cAsyncGetModels(pToken, intIdMarca).execute();
    }
		
	//Listener
	public abstract static class OnGetModelsListener
	{
		public abstract void OnGetModels( int pretCode, ArrayList<ItemModel> modelosResult );
	}
	//Listener
	private OnGetModelsListener setOnGetModelsListener;								


// Clase Asincrona
			private class cAsyncGetModels extends AsyncTask<Void, Void, Integer>
			{

                private String mstrTokenUsuario = "";
				private int mintIdBrand = 0;

				public cAsyncGetModels(String pstrTokenUsuario, int pIntIdBrand )
				{
					mstrTokenUsuario = pstrTokenUsuario;
					mintIdBrand = pIntIdBrand;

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
                    return getModels( mstrTokenUsuario, mintIdBrand );
				}

				/**
				 * @see AsyncTask#onPostExecute(Object)
				 */
				@Override
				protected void onPostExecute(Integer result)
				{
					super.onPostExecute(result);

                    if( setOnGetModelsListener != null )
                    {
                        // Reports the field mintRetCode, not the task result, although both are
                        // the same value.
                        setOnGetModelsListener.OnGetModels(  mintRetCode, mlistModels );
                    }
					
				}

                

                /**
                 * Método que toma los datos del WebService del servidor
                 *
                 * @param    pstrTokenUsuario, token del usuario
                 * @param    pintIdMarca, identificador de la marca
                 *
                 * @return   retCode del servidor, 999 si hay un error
                 *
                * <b>url:</b><br>
                 * /ws/get_models<br><br>
 				 *
 				 * <b>Datos Enviados:</b><br>
 				 *
				 * <p>
				 *
				 * <ul>
 				 * <li><b>api_token:</b> token del usuario
                 * <li><b>id_brand:</b> marca
 				 *
 				 *
 				 * </ul>
 				 *
				 *
 				 * <b>Datos Recibidos:</b><br>
 				 *
				 * <p>
				 *
				 *  <li><b>models:</b>  JSONArray con los modelos devueltos.:
                 *   <br>
				 *
                 *   JSONArray<br>
				 * <ul>
				 * <li><b>id:</b> identificador del modelo (num)
 				 * <li><b>name:</b> descripción del modelo (string)
                 * <li><b>id_brand:</b> identificador de la marca (num)
 				 * </ul>
                 *
 				 * </p>
				 *
				 */


                private int getModels( String pstrTokenUsuario, int pintIdMarca )
				{

                    ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
					JSONObject Js;
                    // Set before the request, so a null server response reports 999 with an empty
                    // list.
                    mintRetCode = 999;
                    mlistModels = new ArrayList<ItemModel>();
					
					try
					{
                        post_params.add(new BasicNameValuePair("api_token", pstrTokenUsuario));
                        post_params.add(new BasicNameValuePair("id_brand", ""+pintIdMarca));

                        Js = post.getServerData(post_params, mstrUrlConnect, mcontext);
						
						if(Js!=null)
						{
                           mintRetCode = Js.getInt("retCode");
                           if( mintRetCode == 0 )
                           {
                               JSONArray dlResult = Js.getJSONArray ("models");

                               // An entry missing id, name or id_brand throws; models added before
                               // it remain in the list while the code becomes 999.
                               for (int i = 0; i < dlResult.length(); i++)
                               {
                                   mlistModels.add( new ItemModel(
                                           dlResult.getJSONObject (i).getInt("id" ),
                                           dlResult.getJSONObject (i).getString ("name"),
                                           dlResult.getJSONObject (i).getInt("id_brand" )
                                   ) );
                               }
                           }
						}
					}

					catch (JSONException e)
					{
						// Only JSONException is caught; any other exception escapes the background
						// task.
						mintRetCode = 999;
						e.printStackTrace();
					}

                    return mintRetCode;
                }

			}
	
}
