package com.ixbenor.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Legacy GCM receiver, kept for completeWakefulIntent, which the push service calls when it has
 * finished handling a message. This receiver never takes a wake lock, so there is never one to
 * release.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    /**
     * The extra a wakeful broadcast puts on the intent it hands to a service.
     */
    private static final String EXTRA_WAKE_LOCK_ID = "androidx.contentpager.content.wakelockid";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Returns false when the intent is null or carries no wake lock id, as for every intent the
     * push service passes; true when it carries one, which is then already released.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        return intent != null && intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0) != 0;
    }
}
