/*
 * Performs a blocking HTTP request and returns the reply body parsed as JSON, or null.
 * getServerData picks GET or POST, and the connect step stores the response stream in the field
 * is. GetPostResponse reads that stream into the field result, and GetJSONObject parses the text,
 * so the three steps run in that order on one instance. When the reply parses as an object and a
 * user is logged in, its retCode also goes to the auto-logout check.
 */
package com.ixbenor.connections;

import android.content.Context;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.utils.AutoLogoutUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class HttpPostAux {

    /**
     * Milliseconds, i.e. 60 seconds, applied to connect, socket-read and connection-manager waits
     * on POST; the GET path keeps the client defaults.
     */
    final int TIMEOUT = 60000;

    /**
     * The stream and response text are instance state; the stream is cleared before each call
     * and the text is cleared when reading the response fails.
     */
    InputStream is=null;
    String result="";

    public enum Method {GET, POST}

    // constructor
    public HttpPostAux() {

    }

    /**
     * Convenience overload that always uses POST.
     */
    public JSONObject getServerData(List<NameValuePair> arrayListNameValuePair, String strUrlConnect, Context context) {
        return getServerData(arrayListNameValuePair, strUrlConnect, Method.POST, context);
    }

    /**
     * The request blocks, so it must run off the main thread; the callers in these classes call it
     * from doInBackground.
     */
    public JSONObject getServerData(List<NameValuePair> arrayListNameValuePair, String strUrlConnect, Method method, Context context) {

        // Download JSON
        is = null;
        // GET ignores the name-value list and requests only the URL.
        if (method == Method.GET) {

            HttpGetConnect (strUrlConnect);

        } else {

            HttpPostConnect(arrayListNameValuePair, strUrlConnect);
        }

        // If the connect fails, "is" stays null and no response is parsed.
        if (is != null) {

            GetPostResponse();

            // Parse JSON
            return GetJSONObject(context);

        } else {

            return null;
        }
    }

    private void HttpPostConnect(List<NameValuePair> arrayListNameValuePair, String strUrlConnect) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            ConnManagerParams.setTimeout(params, TIMEOUT);

            HttpPost httppost = new HttpPost(strUrlConnect);
            // Pairs are form-encoded as UTF-8; for example, the pair (imei, 123) becomes the body
            // imei=123.
            httppost.setEntity(new UrlEncodedFormEntity (arrayListNameValuePair, HTTP.UTF_8));

            HttpResponse response = httpClient.execute (httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch(SocketTimeoutException e){
            // Errors are only logged; the field is stays null, and getServerData then returns
            // null.
            Log.e("(1) HttpPostAux.HttpPostConnect", "Error in http connection: "+e.toString());
            e.printStackTrace();
        }catch(Exception e){
            Log.e("(2) HttpPostAux.HttpPostConnect", "Error in http connection: "+e.toString());
            e.printStackTrace();
        }
    }

    private void HttpGetConnect(String strUrlConnect) {

        try{
            HttpClient httpclient = new DefaultHttpClient();
            Log.d("HttpGetConnect", strUrlConnect);

            HttpGet httpGet = new HttpGet(strUrlConnect);
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch(Exception e){
            Log.e("HttpPostAux.HttpGetConnect", "Error in http connection: "+e.toString());
        }

    }

    public void GetPostResponse() {

        /* Explicit specify ISO charset */

        try{
            // The body is decoded as ISO-8859-1 whatever charset the response declares; the 8 is
            // the reader's buffer size in chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    StandardCharsets.ISO_8859_1),8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Each line gets a single "\n", so the text ends with one newline, which JSON parsing
            // ignores.
            while ((line = reader.readLine()) != null) {
                sb.append(line );
                sb.append("\n");
            }
            is.close();
            result = sb.toString();
            Log.d("GetPostResponse", "result = " + result);

        }catch(Exception e){
            Log.e("HttpPostAux.getpostresponse", "Error: " + e.toString());
            // A read error leaves empty text, which fails both parses in GetJSONObject and yields
            // null.
            result = "";
        }
    }

    public JSONObject GetJSONObject(Context context) {

        try{
            try{
                // Primero se intenta leer la respuesta como array JSON; si falla, como objeto JSON
                JSONArray jsonR = new JSONArray (result);
                // toJSONObject pairs names and values by index, here from the same array, so
                // ["a","b"] becomes {"a":"a","b":"b"}. org.json returns null for an empty array,
                // and this path does no logout check.
                return jsonR.toJSONObject(jsonR);

            }catch(Exception e){

                // If the text is not an object either, this throws JSONException, which is caught
                // below and returns null.
                JSONObject jsonR2 = new JSONObject(result);
                AppAmersam appAmersam = ((AppAmersam) context.getApplicationContext());
                if (appAmersam != null) {
                    String token = appAmersam.getLoginTokenUsuario();
                    // The logout check runs only with a non-empty login token. With a token, a
                    // reply lacking "retCode" throws and the whole call returns null; without one,
                    // the same reply is returned as parsed.
                    if (!token.isEmpty()) {
                        AutoLogoutUtil.getInstance(appAmersam)
                                .checkResponseServiceForExecuteLogout(jsonR2.getInt("retCode"));
                    }
                }

                return jsonR2;
            }
        }catch(JSONException e){
            Log.e("HttpPostAux.getjsonobject", "Error: "+e.toString());
            return null;
        }
    }

}
