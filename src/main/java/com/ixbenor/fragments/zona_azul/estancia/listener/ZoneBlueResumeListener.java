/*
 * Interface for a callback that hands over an Activity, an Intent and a date-time string, and
 * receives a stop notification.
 */
package com.ixbenor.fragments.zona_azul.estancia.listener;

import android.app.Activity;
import android.content.Intent;

public interface ZoneBlueResumeListener {
    Activity getActivityToService();
    Intent getIntentService();
    String getDateTime();
    void onStopStay();
}
