/*
 * A plain IntentService whose base class queues each started intent and passes it, one at a time
 * on a background worker thread named "GcmIntentService", to onHandleIntent.
 */
package com.ixbenor.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.ixbenor.app.AppAmersam;

public class GCMIntentService  extends IntentService {
    private AppAmersam mAppAmersam;
    private Intent mintent;
    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
