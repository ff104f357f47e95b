/*
 * Runs a once-a-minute check of whether the date-time held by the registered
 * ZoneBlueResumeListener is still accepted by DateHourUtil. Each tick fires on the Timer thread
 * and posts the check onto the handler created in onStartCommand, so the check and the listener
 * calls run on that handler's thread. When the check fails, the listener is told to stop the stay,
 * the "auto_end_stay" preference is set, and that timer is cancelled. The listener and the timer
 * are static, so they are shared by every instance; setListener must be called before the first
 * tick, because each tick reads the listener directly.
 */
package com.ixbenor.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixbenor.fragments.zona_azul.estancia.listener.ZoneBlueResumeListener;
import com.ixbenor.utils.DateHourUtil;
import com.ixbenor.utils.StorageUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DateHourService extends IntentService {

    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    /**
     * Static so that a later start, or onDestroy, can cancel the schedule left by an earlier
     * start; getTimer hands it to other code.
     */
    private static Timer timer;
    private static ZoneBlueResumeListener listener;
    /**
     * Reset on each start, set when a tick finds the date-time expired, and cleared again once
     * that tick has cancelled its timer.
     */
    private Boolean stopStay;

    public DateHourService() {
        super("DateHourService");
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start up the thread running the service
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Thread.MAX_PRIORITY);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopStay = false;
        // onStartCommand is called on the main thread, so this handler posts each tick's check to
        // the main looper.
        final Handler handler = new Handler();
        // Cancelling the previous timer keeps at most one check schedule running when the service
        // is started again.
        if (DateHourService.timer != null)
            DateHourService.timer.cancel();
        // The runnable captures this local reference, so a tick cancels its own timer even after a
        // later start has replaced the static one.
        final Timer timer = new Timer();
        DateHourService.timer = timer;
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // An empty date-time skips the check entirely and leaves the timer
                            // running.
                            if (!listener.getDateTime().isEmpty()) {
                                if (!DateHourUtil.getInstance().checkDateTime(listener.getDateTime())) {
                                    listener.onStopStay();
                                    stopStay = true;
                                    // Uses the context the listener supplies to record, under
                                    // "auto_end_stay", that the stay was ended by this check.
                                    StorageUtil.getInstance().putPreferenceBoolean(listener.getActivityToService(), "auto_end_stay", true);
                                }
                                if (stopStay)
                                    if (timer != null) {
                                        timer.cancel();
                                        stopStay = false;
                                    }
                            }
                        } catch (Exception e) {
                            // An exception on any tick, including one thrown by the listener, is
                            // only printed, and the timer keeps its schedule.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 60000); //execute every minute
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public static void setListener(ZoneBlueResumeListener li){
        listener = li;
    }

    public static Timer getTimer() {
        return timer;
    }

    @Override
    public void onDestroy() {
        // Cancels the shared static timer, which may have been created by a different start.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

}
