/*
 * Starts ServiceValidatedUser on every broadcast this receiver gets, ignoring the received
 * intent's contents. A failure to start the service is caught and only printed.
 */
package com.ixbenor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UserServiceStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
        try {
            Log.d("user service start", "onreceive user service start");
            Intent intent = new Intent(context, ServiceValidatedUser.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
