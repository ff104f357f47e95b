// Stand-in for com.google.firebase.messaging.FirebaseMessagingService from the Firebase SDK,
// which no package registry serves. Only what the app overrides or calls is here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the push service. The push system calls onMessageReceived for each message and
 * onNewToken when the registration token changes; both do nothing unless overridden.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; the SDK's service returns one.
        return null;
    }
}
