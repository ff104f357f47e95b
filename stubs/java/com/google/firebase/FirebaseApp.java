// Stand-in for com.google.firebase.FirebaseApp from the Firebase SDK, which no package registry
// serves. Only what the app calls is here.
package com.google.firebase;

import android.content.Context;

/**
 * Holds the single default app; initializeApp creates it on the first call and returns it.
 */
public class FirebaseApp {

    private static FirebaseApp sDefaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefaultApp == null) {
            // Never null here, unlike the SDK's, which gives null when no Firebase options are
            // found.
            sDefaultApp = new FirebaseApp();
        }
        return sDefaultApp;
    }
}
