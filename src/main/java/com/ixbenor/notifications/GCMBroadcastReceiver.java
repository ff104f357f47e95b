package com.ixbenor.notifications;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Legacy GCM receiver, kept for completeWakefulIntent (WakefulBroadcastReceiver's), which the push
 * service calls when it has finished handling a message. It is not registered in the manifest.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
