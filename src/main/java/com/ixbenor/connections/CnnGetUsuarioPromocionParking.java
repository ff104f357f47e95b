/*
 * Asks the server whether the user behind an API token has a parking promotion and hands the
 * answer to a listener. The constructor builds the endpoint from the application's server address.
 * getUsuarioPromo then starts a background task that posts the token, reads retCode from the JSON
 * reply and sets a flag. onPostExecute delivers the code and the flag on the main thread. The code
 * is kept in an outer field, so every task started from the same instance writes the same
 * variable.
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

public class CnnGetUsuarioPromocionParking {

    private Context mcontext;
    /**
     * Written by the background task and read in onPostExecute: 0 when the reply is null, the
     * server's retCode when one is read, and 999 when retCode cannot be parsed.
     */
    private int mintRetCode;

    private OnGetUsuarioPromocionParkingListener setOnGetUsuarioPromocionParkingListener;

    public static abstract class OnGetUsuarioPromocionParkingListener{
        public abstract void OnGetUsuarioPromocionParking(int intRetCode, boolean blnPromotion);
    }

    private String mstrIpServer = "";
    private String mstrUrlConnect = "";
    private HttpPostAux post;

    private AppAmersam mAppAmersam;

    public CnnGetUsuarioPromocionParking(Context context,
                                         OnGetUsuarioPromocionParkingListener setOnGetUsuarioPromocionParkingListener){

        this.mcontext = context;
        this.setOnGetUsuarioPromocionParkingListener = setOnGetUsuarioPromocionParkingListener;

        mAppAmersam = (AppAmersam)mcontext.getApplicationContext();

        mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_promo_user";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getUsuarioPromo(String mstrTokenUsuario){
        new cAsyncGetUsuarioPromo(mstrTokenUsuario).execute();
    }

    private class cAsyncGetUsuarioPromo extends AsyncTask<Void, Void, Boolean>{

        private String usrToken;

        public cAsyncGetUsuarioPromo(String usuarioToken){
            this.usrToken = usuarioToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return getUserPromotionParking();
        }

        @Override
        protected void onPostExecute(Boolean blnPromotion) {
            super.onPostExecute(blnPromotion);
            if(setOnGetUsuarioPromocionParkingListener!=null){
                setOnGetUsuarioPromocionParkingListener.OnGetUsuarioPromocionParking(mintRetCode, blnPromotion);
            }
        }

        private boolean getUserPromotionParking(){
            ArrayList<NameValuePair> arrayList = new ArrayList<>();
            JSONObject jsonObject;

            boolean blnPromotion = false;
            // Reset before each request, so a null reply ends as code 0 with no promotion.
            mintRetCode = 0;

            try{
                arrayList.add(new BasicNameValuePair("api_token", this.usrToken));
                jsonObject = post.getServerData(arrayList, mstrUrlConnect, mcontext);
                if(jsonObject!=null){
                    mintRetCode = jsonObject.getInt("retCode");
                    // retCode 1 means the user has a parking promotion
                    if(mintRetCode==1){
                        blnPromotion = true;
                    }
                }
            }catch(JSONException jex){
                // A reply without an integer retCode lands here, and the flag stays false. Any
                // other throwable is swallowed below and keeps the code last assigned, which is 0
                // if the post itself failed.
                mintRetCode = 999;
                jex.printStackTrace();
            }catch(Throwable t){
            }

            return blnPromotion;
        }

    }
}
