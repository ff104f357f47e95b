/*
 * A java.util.TimerTask subclass whose run posts a loop to the UI thread. The loop advances
 * counters for hours, minutes and seconds and writes them unpadded as "h:m:s" into a TextView,
 * sleeping 500 ms per step. The loop can only end through an exception; a RuntimeException or an
 * interruption is caught and logged.
 */
package com.ixbenor.fragments.parking.estancia;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

class TimerTask extends java.util.TimerTask {
    private Activity activity;
    private TextView timeView;
    private int hours;
    private int minutes;
    private int seconds;
    private int time = 30;

    public TimerTask() {
        this.activity = activity;
        this.timeView = timeView;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        seconds++;
                        // The carry happens at 61, so seconds run from 0 to 60 (minutes likewise):
                        // a display of 60 is followed by 0 with the minute increased.
                        if (seconds == 61) {
                            seconds = 0;
                            minutes++;

                            if (minutes == 61) {
                                minutes = 0;
                                hours++;
                            }
                        }
                        timeView.setText(hours + ":" + minutes + ":" + seconds);
                        Thread.sleep(500);

                    }
                } catch (RuntimeException | InterruptedException e) {
                    Log.d("Error", "Error" + e);
                }
            }
        });
    }
}
