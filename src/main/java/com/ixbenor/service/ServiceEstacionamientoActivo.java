/*
 * Polls the server every five minutes for the user's active parking stay and reconciles it with
 * the stay stored locally through DAO. onCreate schedules TimeDisplayTimerTask at a fixed rate.
 * Each tick posts, two seconds later on the main thread, a CnnGetEstacionamientoActivo request
 * carrying the login and device tokens, and the answer comes back to
 * setOnGetEstacionamientoActivo. If the server no longer knows a non-electric local stay, that
 * stay is deleted, a UI broadcast is queued, the stay notification is removed and the service
 * stops. If nothing is stored locally, an active server stay is saved, and the service stops in
 * every case.
 */
package com.ixbenor.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetEstacionamientoActivo;
import com.ixbenor.dao.DAO;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceEstacionamientoActivo extends Service {


    //Comprovar si hi ha un estacionament
    //controlar cada 5 minuts, quan es desactiva = stopSelf() + Cancel Timer
    private Timer mTimer = null;
    /**
     * Given in seconds and multiplied by 1000 when scheduled, so 300 becomes 300000 ms, one tick
     * every five minutes.
     */
    private final long TIMER_PERIOD_SECONDS = 300;
    private AppAmersam mAppAmersam;
    /**
     * The service object is created on the main thread, so this handler runs sendUpdatesToUI
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * Incremented before each broadcast, so the first broadcast carries "1".
     */
    int counter = 0;
    private NotificationManager mNotifyManager;

    private int notificationID = 900;

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("ServiceEstacionamiento", "onBind");
        return null;
    }


    private static final String TAG = "BroadcastService";
    /**
     * Action of the broadcast sent by DisplayLoggingInfo; a receiver must register for this exact
     * string to get the update.
     */
    public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
    /**
     * One intent is reused for every broadcast, and its extras are overwritten each time.
     */
    Intent mIntent;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service estacionamiento", "oncreate ServiceEstacionamientoActivo");
        mAppAmersam = (AppAmersam) getApplication();
        mTimer = new Timer();
        // The first tick runs at once, with a delay of 0, and the following ones run every
        // TIMER_PERIOD_SECONDS.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, TIMER_PERIOD_SECONDS * 1000);
        mIntent = new Intent(BROADCAST_ACTION);
        Log.d("service estacionamiento", "fin oncreate ServiceEstacionamientoActivo");
    }


    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // run on another thread
            RunTask();
        }

    }

    private void RunTask() {
        Log.d("service estacionamiento", "runtask");
        // The Timer thread has no running looper, so the request is posted to the main one,
        // 2000 ms after the tick.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("service", "runtask");
                Log.d("service", "get estacionamiento");
                CnnGetEstacionamientoActivo cnnGetEstacionamientoActivo = new CnnGetEstacionamientoActivo(getApplicationContext(), setOnGetEstacionamientoActivo);
                // The tokens are read when each request is sent, so a change between ticks is
                // picked up by the next request.
                cnnGetEstacionamientoActivo.getEstacionamientoActivo(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken());
            }
        }, 2000);
    }





    /**
     * With a local stay stored, opcion 0 or an electric stay only logs, opcion 1 deletes the stay
     * and stops the service, and any other value only logs. With no local stay, opcion 0 saves
     * mEstacionamiento and the service stops whatever opcion is.
     */
    CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener setOnGetEstacionamientoActivo = new CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener() {
        @Override
        public void OnGetEstacionamientoActivo(int opcion, ItemZonaAzulEstacionamiento mEstacionamiento) {
            try{
                // The database is opened only for this read and closed before any branch opens it
                // again through a new DAO.
                DAO db = new DAO(getApplication());
                db.openDB();
                ItemZonaAzulEstacionamiento mEstacionamientoLocal = db.ZonaAzulEstacionamiento().getEstacionamiento();
                db.closeDB();
                if (mEstacionamientoLocal != null){
                    // An electric stay is never removed here, whatever the server answers.
                    if (opcion != 0 && !mEstacionamientoLocal.isMblnElectrico()){
                        if (opcion == 1){//El estacionamiento ha finalizado o no esta dado de alta en el servidor
                            Log.d("OnGetEstacionamiento", "ESTACIONAMIENTO NO ENCONTRADO ! ! ! ! ! ! ! ! ! !");
                            //Eliminar estacionamiento
                            try{
                                Log.d("OnGetEstacionamiento", "ELIMINAR ESTACIONAMIENTO LOCAL ! ! ! ! ! ! ! ! ! !");
                                DAO db2 = new DAO(getApplication());
                                db2.openDB();
                                db2.ZonaAzulEstacionamiento().deleteAll();
                                db2.closeDB();
                                // Removing any pending broadcast first means repeated deletions
                                // leave only one queued, sent one second later.
                                handler.removeCallbacks(sendUpdatesToUI);
                                handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
                                Log.d("OnGetEstacionamiento", "tancar servei");
                                // stopSelf alone does not stop the Timer, and onDestroy does not
                                // cancel it, so mTimer.cancel is what ends further ticks.
                                stopSelf();//Aturem el servei
                                mTimer.cancel();

                                Log.d("OnGetEstacionamiento", "tancar cortinilla");
                                mNotifyManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Removes the ongoing stay notification (main.Notificacion, id
                                // 900) and records in the application that none is showing.
                                mNotifyManager.cancel(notificationID);
                                mAppAmersam.setIsNotification(false);

                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }else{
                            Log.d("OnGetEstacionamiento", "ESTACIONAMIENTO ENCONTRADO ! ! !");
                        }
                    }else{//El estacionamiento sigue activo en el servidor o es electrico
                        Log.d("OnGetEstacionamiento", "Hemos encontrado la estancia en el servidor, todo okey");
                        Log.d("OnGetEstacionamiento", "" + mEstacionamientoLocal.getId());
                        Log.d("OnGetEstacionamiento", mEstacionamientoLocal.getCiudadNombre());
                        Log.d("OnGetEstacionamiento", mEstacionamientoLocal.getMatricula());
                        Log.d("OnGetEstacionamiento", mEstacionamientoLocal.getCalleDescripcion());
                    }
                }else{
                    //No hay estacionamiento guardado en local
                    if (opcion == 0){//Estacionamiento activo en el servidor: se guarda en local
                        // mEstacionamiento is the server's stay; it is stored only when opcion is
                        // 0.
                        DAO db3 = new DAO(getApplication());
                        db3.openDB();
                        db3.ZonaAzulEstacionamiento().setEstacionamiento(mEstacionamiento);
                        db3.closeDB();
                    }
                    // Reached whenever nothing is stored locally, so polling ends here until the
                    // service is started again.
                    stopSelf();//Aturem el servei
                    mTimer.cancel();
                }
            }catch (Exception ex){
                Log.d("OnGetEstacionamiento", "error");
                ex.printStackTrace();
            }
            finally {
                Log.d("OnGetEstacionamiento", "final");
            }

        }
    };
    /**
     * Broadcast the current time and an update counter.
     */
    private void DisplayLoggingInfo() {
        Log.d(TAG, "entered DisplayLoggingInfo");

        // Date.toLocaleString formats the current time in the device's default locale.
        mIntent.putExtra("time", new Date().toLocaleString());
        mIntent.putExtra("counter", String.valueOf(++counter));

        sendBroadcast(mIntent);
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            DisplayLoggingInfo();
        }
    };
}
