/*
 * Checks every five minutes whether the logged-in user has been validated on the server, and stops
 * once that is confirmed. onCreate schedules TimeDisplayTimerTask at a fixed rate with no initial
 * delay. Each tick starts a new thread that sends a CnnGetUsuarioValidado request with the login
 * token, and the answer arrives at setOnGetUsuarioValidado. opcion 0 marks the profile validated
 * in the application, stops the service and cancels the timer; any other value only logs, so
 * polling continues.
 */
package com.ixbenor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetUsuarioValidado;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceValidatedUser extends Service {


    //Comprovar si l'usuari esta validat
    //controlar cada 5 minuts, quan es valida = stopSelf() + Cancel Timer
    private Timer mTimer = null;
    /**
     * 300 seconds times 1000 gives 300000 ms between ticks.
     */
    private final long TIMER_PERIOD_SECONDS = 300;
    private AppAmersam mAppAmersam;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service updated user", "oncreate");
        mAppAmersam = (AppAmersam) getApplication();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, TIMER_PERIOD_SECONDS * 1000);
    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // run on another thread
            RunTask();
        }

    }

    private void RunTask() {
        Log.d("service updated user", "runtask");
        // Each tick starts a fresh thread for its request, so the Timer thread returns at once.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d("service", "runtask");
                        Log.d("service", "get usuario validado");

                        CnnGetUsuarioValidado cnnGetUsuarioValidado = new CnnGetUsuarioValidado(getApplicationContext(), setOnGetUsuarioValidado);
                        cnnGetUsuarioValidado.getUsuarioValidado(mAppAmersam.getLoginTokenUsuario());
                    }
                }).start();
    }


    CnnGetUsuarioValidado.OnGetUsuarioValidadoListener setOnGetUsuarioValidado = new CnnGetUsuarioValidado.OnGetUsuarioValidadoListener() {
        @Override
        public void OnGetUsuarioValidado(int opcion) {
            try{
                switch (opcion){
                    case 0://El usuario esta validado en el servidor
                        Log.d("OnGetUsuarioActivoListe", "USUARIO ACTIVO ! ! ! ! ! ! ! ! ! !");
                        try{
                            mAppAmersam.setPerfilValidado(true);
                            Log.d("OnGetUsuarioActivoListe", "tancar servei");
                            // stopSelf alone would leave the Timer running, since nothing else
                            // cancels it; the following cancel ends the ticks.
                            stopSelf();//Aturem el servei
                            mTimer.cancel();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    // default falls through into case 1, so any value other than 0 is treated as
                    // not yet validated.
                    default:
                    case 1://El usuario aun no esta validado
                        Log.d("OnGetUsuarioActivoListe", "USUARIO ESTA INACTIVO ! ! !");
                        break;
                }
            }catch (Exception ex){
                Log.d("OnGetUsuarioActivoListe", "error");
                ex.printStackTrace();
            }
            finally {
                Log.d("OnGetUsuarioActivoListe", "final");
            }

        }
    };


}
