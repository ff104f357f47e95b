/*
 * Builds the Retrofit instance used to reach the API. It uses an OkHttp client with a connection
 * interceptor and 60-second read, connect and write timeouts. Its Gson converter reads dates as
 * "yyyy-MM-dd HH:mm:ss", parses leniently and maps "1" and "0" onto primitive booleans. Each call
 * builds a new client and converter.
 */
package com.ixbenor.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AparcarApiClient {

    public static Retrofit getClient(Context context, String url) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new NetworkConnectionInterceptor(context))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setLenient()
                .registerTypeAdapter(Boolean.TYPE, new BooleanAdapter())
                .create();

        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }

    private static class BooleanAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext deserializationContext) throws JsonParseException {
            // getAsString turns both the JSON string "1" and the number 1 into "1", so either form
            // maps to true. Other values, such as "true", fall through to getAsBoolean.
            if (jsonElement.getAsString().equals("1")) {
                return true;
            } else if (jsonElement.getAsString().equals("0")) {
                return false;
            }
            return jsonElement.getAsBoolean();
        }
    }
}
