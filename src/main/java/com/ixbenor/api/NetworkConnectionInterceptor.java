package com.ixbenor.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a request before it is sent when the device has no connected network, so Retrofit's
 * onFailure receives a NoConnectivityException that callers can tell apart from other errors.
 */
public class NetworkConnectionInterceptor implements Interceptor {

    private final Context mContext;

    public NetworkConnectionInterceptor(Context context) {
        // Keeps the application context, so holding the interceptor never holds an activity or its
        // views.
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!isConnected()) {
            // An IOException subclass, so it goes down the call's normal failure path like any
            // other I/O error and no request is built.
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }

    /**
     * When the connectivity service cannot be asked, the request goes ahead and any network
     * error comes from the request itself.
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return true;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static class NoConnectivityException extends IOException {

        private static final long serialVersionUID = 1L;

        public NoConnectivityException() {
            super("No network connection");
        }
    }
}
