/*
 * Reads from the server the minimum app versions for Android and iOS and passes them, with the
 * result code, to a listener. getVersionApp starts a background task that posts an empty parameter
 * list. onPostExecute then delivers a two-element array on the main thread, Android first and iOS
 * second.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbenor.app.AppAmersam;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CnnGetVersionApp {

    private Context mcontext;
    private int mintRetCode;

    private OnGetVersionAppListener setOnGetVersionAppListener;

    public static abstract class OnGetVersionAppListener{
        public abstract void OnGetVersionApp(int intRetCode, double[] arrayVersions);
    }

    private String mstrIpServer = "";
    private String mstrUrlConnect = "";
    private HttpPostAux post;

    private AppAmersam mAppAmersam;

    public CnnGetVersionApp(Context context,
                            OnGetVersionAppListener setOnGetVersionAppListener){

        this.setOnGetVersionAppListener = setOnGetVersionAppListener;

        this.mcontext = context;
        mAppAmersam = (AppAmersam)mcontext.getApplicationContext();


        mstrIpServer = ((AppAmersam)context.getApplicationContext()).getServerIp();
        mstrUrlConnect = mstrIpServer + "/ws/get_version";

        Log.d("WEBSERVICE", mstrUrlConnect);

        post = new HttpPostAux();
    }

    public void getVersionApp(){
        new cAsyncGetVersionApp().execute();
    }

    private class cAsyncGetVersionApp extends AsyncTask<Void, Void, double[]>{

        private double versionMinAndroid;
        private double versionMinIos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected double[] doInBackground(Void... voids) {
            return getVersionApp();
        }

        @Override
        protected void onPostExecute(double[] arrayVersions) {
            super.onPostExecute(arrayVersions);
            if(setOnGetVersionAppListener!=null){
                setOnGetVersionAppListener.OnGetVersionApp(mintRetCode, arrayVersions);
            }
        }

        private double[] getVersionApp(){
            ArrayList<NameValuePair> arrayList = new ArrayList<>();
            JSONObject jsonObject;

            mintRetCode = 999;

            // Each slot keeps 999 unless its own version is read, so a null reply or a non-zero
            // code yields {999, 999}.
            versionMinAndroid = 999;
            versionMinIos = 999;

            try{
                jsonObject = post.getServerData(arrayList, mstrUrlConnect, mcontext);
                if(jsonObject!=null){
                    mintRetCode = jsonObject.getInt("retCode");
                    if(mintRetCode==0){
                        // Versions arrive as text and are read as doubles, so "2.10" yields 2.1. A
                        // missing key throws JSONException, which sets 999 below. Non-numeric text
                        // throws NumberFormatException, which the Throwable catch swallows with
                        // the code still 0. For example, Android "3.5" with unreadable iOS text
                        // gives {3.5, 999} and code 0.
                        versionMinAndroid = Double.parseDouble(jsonObject.getString("version_min_android"));
                        versionMinIos = Double.parseDouble(jsonObject.getString("version_min_ios"));
                    }
                }
            }catch(JSONException jex){
                mintRetCode = 999;
                jex.printStackTrace();
            }catch(Throwable t){
            }

            return new double[]{versionMinAndroid, versionMinIos};
        }

    }
}
