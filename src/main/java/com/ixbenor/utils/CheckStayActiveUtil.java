/*
 * Reconciles the locally stored parking stay with the server's answer. checkStayActive sends a
 * request with the app's login and device tokens, and the listener compares the return code with
 * the stay read from the local DAO. Depending on the result it deletes the local stay and its
 * notification, stores the server's stay, or only logs. Like the logout helper, the singleton
 * keeps a static app reference that every getInstance call overwrites.
 */
package com.ixbenor.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetEstacionamientoActivo;
import com.ixbenor.dao.DAO;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

public class CheckStayActiveUtil {

    private static CheckStayActiveUtil instance = null;

    private static AppAmersam appAmersam;

    public static CheckStayActiveUtil getInstance(AppAmersam _appAmersam) {
        appAmersam = _appAmersam;
        if (instance == null)
            instance = new CheckStayActiveUtil();
        return (instance);
    }

    public void checkStayActive() {
        callRemoteServiceGetStayActive();
    }

    private void callRemoteServiceGetStayActive() {
        // Precondition: getInstance must have received a non-null app, because the context and
        // both tokens are read from it before any null check.
        new CnnGetEstacionamientoActivo(appAmersam.getApplicationContext(), setOnGetStayActive).getEstacionamientoActivo(appAmersam.getLoginTokenUsuario(), appAmersam.getDeviceToken());
    }

    CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener setOnGetStayActive = new CnnGetEstacionamientoActivo.OnGetEstacionamientoActivoListener() {

        @Override
        public void OnGetEstacionamientoActivo(int intRetCode, ItemZonaAzulEstacionamiento mItemZonaAzulEstacionamiento) {
            try {
                DAO myDao = null;
                ItemZonaAzulEstacionamiento myItemZonaAzulStay = null;
                
                if (appAmersam != null) {
                    myDao = new DAO(appAmersam.getApplicationContext());
                    myItemZonaAzulStay = queryStayInLocalDataBase(myDao);
                }

                if (myItemZonaAzulStay != null) {
                    if ((intRetCode != 0) && (!myItemZonaAzulStay.isMblnElectrico())) {
                        if (intRetCode == 1) {
                            Log.i("CHECK_STAY_ACTIVE", "STAY NO ACTIVE FROM SERVER");
                            try {
                                Log.i("CHECK_STAY_ACTIVE", "DELETE LOCAL DATA OF STAY");
                                deleteLocalDataDataBaseOfStay();
                                if (appAmersam != null) {
                                    NotificationManager mNotificationManager = (NotificationManager) appAmersam.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Removes the notification posted with id 1 and clears the
                                    // app's notification flag so both match the deleted stay.
                                    mNotificationManager.cancel(1);
                                    appAmersam.setIsNotification(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("CHECK_STAY_ACTIVE", "STAY ACTIVE FROM SERVER");
                        }
                    } else {
                        Log.i("CHECK_STAY_ACTIVE", "STAY ACTIVE FROM SERVER");
                    }
                } else {
                    if (intRetCode == 0) {
                        Log.i("CHECK_STAY_ACTIVE", "ADD LOCAL DATA OF STAY");
                        addLocalDataDataBaseOfStay(mItemZonaAzulEstacionamiento);
                    }
                }
            } catch (Exception e) {
                Log.i("CHECK_STAY_ACTIVE", "ERROR");
                e.printStackTrace();
            } finally {
                Log.i("CHECK_STAY_ACTIVE", "FINAL");
            }
        }
    };

    private ItemZonaAzulEstacionamiento queryStayInLocalDataBase(DAO _myDao) {
        ItemZonaAzulEstacionamiento mItemZonaAzulStay = null;
        if (_myDao != null) {
            // Each helper opens and closes its own DAO connection. The read and a later delete or
            // insert therefore run as separate, non-atomic steps.
            _myDao.openDB();
            mItemZonaAzulStay = _myDao.ZonaAzulEstacionamiento().getEstacionamiento();
            _myDao.closeDB();
        }
        return (mItemZonaAzulStay);
    }

    private void deleteLocalDataDataBaseOfStay() {
        if (appAmersam != null) {
            DAO myDao = new DAO(appAmersam.getApplicationContext());
            myDao.openDB();
            myDao.ZonaAzulEstacionamiento().deleteAll();
            myDao.closeDB();
        }
    }

    private void addLocalDataDataBaseOfStay(ItemZonaAzulEstacionamiento _myItemZAEstacionamiento) {
        if (appAmersam != null) {
            DAO myDao = new DAO(appAmersam.getApplicationContext());
            myDao.openDB();
            // Stores the server's stay exactly as received, without checking it.
            myDao.ZonaAzulEstacionamiento().setEstacionamiento(_myItemZAEstacionamiento);
            myDao.closeDB();
        }
    }

}
