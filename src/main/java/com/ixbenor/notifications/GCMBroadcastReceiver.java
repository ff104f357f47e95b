package com.ixbenor.notifications;

import android.content.Intent;

/**
 * Legacy GCM receiver, kept for completeWakefulIntent, which the push service calls when it has
 * finished handling a message. It is not registered in the manifest and never takes a wake lock,
 * so there is never one to release.
 */
public class GCMBroadcastReceiver {

    /**
     * Any intent is accepted, null included, because the body never reads it.
     */
    public static void completeWakefulIntent(Intent intent) {
    }
}
