package com.ixbenor.main;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Receives the results of a fingerprint authentication. FragMenuAutenticacion only declares a
 * field of this type; no callback is handled yet, so every result keeps the default behaviour of
 * doing nothing.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final Context mContext;

    /**
     * The context is kept as given. It is not converted to the application context.
     */
    public FingerprintHandler(Context context) {
        mContext = context;
    }
}
