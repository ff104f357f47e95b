// Stand-in for com.google.firebase.messaging.RemoteMessage from the Firebase SDK, which no package
// registry serves. Only what the app reads is here, plus a constructor so a test can build a
// message as the push system would deliver it.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message: its data payload and, when it has one, its notification payload.
 */
public class RemoteMessage {

    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * @param data key/value payload; null means none
     * @param body notification body; null means the message has no notification payload
     */
    public RemoteMessage(Map<String, String> data, String body) {
        mData = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        mNotification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {

        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
