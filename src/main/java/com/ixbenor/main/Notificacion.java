/*
 * Posts an ongoing status-bar notification for a parking stay, with plate, elapsed time, street
 * and limit time shown in a custom expanded layout. startNotification reads the vehicle plate
 * through the DAO first. It builds and posts only when the AppAmersam flag says no notification is
 * active, and sets that flag before building. Two PendingIntents reopen ActMainFrag with an
 * IdNotificacion extra, one for tapping the notification and one for the expanded view's button.
 * stopNotification cancels by the shared static id and uses the manager set by startNotification.
 */
package com.ixbenor.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import java.util.Calendar;
import java.util.Date;

public class Notificacion {
    private AppAmersam mAppAmersam;

    /**
     * Static, so every instance posts and cancels the same notification and a new post replaces
     * the old one.
     */
    private static int notificationID = 900;
    private Context mContext;
    private ActMainFrag mActivity;
    private ItemZonaAzulEstacionamiento izae;
    private String matricula;
    private Date mdatFechaHoraEntrada = null;

    private NotificationManager mNotifyManager;
    private RemoteViews bigView;
    private Notification.Builder mBuilder;
    private Notification foregroundNote;


    /**
     * izae must be non-null with an entry date, because both are dereferenced without checks.
     * mActivity supplies the system service, strings and the intent targets.
     */
    public void startNotification(Context mContext, AppAmersam mAppAmersam, ItemZonaAzulEstacionamiento izae, ActMainFrag mActivity) {
        this.mContext = mContext;
        this.mAppAmersam = mAppAmersam;
        this.izae = izae;
        this.mActivity = mActivity;

        mdatFechaHoraEntrada = this.izae.getFechaHoraEntrada();
        mNotifyManager = (NotificationManager) this.mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        //Obtiene la matricula del vehículo para mostrarla en la notificación
        DAO dao = new DAO(this.mContext);
        dao.openDB();

        // Starts empty, so a failed vehicle lookup leaves an empty plate in the notification
        // rather than stopping the method.
        matricula = "";
        int iVehiculoId = this.izae.getVehiculoId();
        try {
            matricula = dao.Vehiculos().getVehiculo(iVehiculoId).getMatricula();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("CONTROL", "       - - - - - - - - - - - - - - > > > "+matricula);

        dao.closeDB();

        // Only the first call while the flag is false posts anything; the flag is set before
        // building, and later calls only log.
        if(!this.mAppAmersam.getIsNotification()) {
            Log.d("CONTROL", "       - - - - - - - - - - - - - - > > > in");
            this.mAppAmersam.setIsNotification(true);
            PendingIntent mIntent;
            PendingIntent mIntent2;
            Intent mResultIntent = new Intent(this.mActivity, ActMainFrag.class);
            Intent resultIntent2 = new Intent(this.mActivity, ActMainFrag.class);

            // The tap intent carries the first value and the button intent the second, chosen by
            // whether the stay is electric.
            if (this.izae.isMblnElectrico()) {
                //Le decimos que es Eléctrico con el 8
                mResultIntent.putExtra("IdNotificacion", 8);
                //Le decimos que es Eléctrico con el 7
                resultIntent2.putExtra("IdNotificacion", 7);
            }
            else {
                //No eléctrico con el 5
                mResultIntent.putExtra("IdNotificacion", 5);
                //No eléctrico con el 6
                resultIntent2.putExtra("IdNotificacion", 6);
            }

            // With CLEAR_TOP and SINGLE_TOP, an ActMainFrag already on top receives the intent in
            // onNewIntent instead of being created again.
            mResultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Android 12 and later require a mutability flag. The masked current time gives a
            // non-negative request code that changes between calls, so a fresh PendingIntent is
            // created instead of one carrying old extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mIntent = PendingIntent.getActivity(this.mActivity, (int)(System.currentTimeMillis() & 0xfffffffL), mResultIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                mIntent = PendingIntent.getActivity(this.mActivity, (int)(System.currentTimeMillis() & 0xfffffffL), mResultIntent, 0);
            }
            int flags;
            // On Android 12 and later, the button intent is updated in place and is mutable;
            // before that it is one-shot, so the button fires once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flags = PendingIntent.FLAG_ONE_SHOT;
            }

            // Intent del botón de la notificación
            int mToken = 6;
            if (this.izae.isMblnElectrico()) {
                //Entonces es eléctrico
                mToken = 7;
            }
            mIntent2 = PendingIntent.getActivity(this.mActivity, mToken, resultIntent2, flags);

            bigView = new RemoteViews(this.mActivity.getApplicationContext().getPackageName(), R.layout.custom_notification_layout);

            mBuilder = new Notification.Builder(this.mActivity);

            String mTitle = this.mActivity.getString(R.string.parkingInformation);
            String mText = this.mActivity.getString(R.string.clickToSee);

            // The three builds differ only by version: Android 8+ adds the canal_2 channel,
            // Lollipop+ adds the accent color. Ongoing and no auto-cancel keep it shown until
            // cancelled.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                foregroundNote = mBuilder.setContentTitle(mTitle)
                        .setContentText(mText)
                        .setChannelId("canal_2")
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable)this.mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentIntent(mIntent)
                        .setColor(this.mActivity.getResources().getColor(R.color.dark_blue_reus))
                        .build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                foregroundNote = mBuilder.setContentTitle(mTitle)
                        .setContentText(mText)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable)this.mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentIntent(mIntent)
                        .setColor(this.mActivity.getResources().getColor(R.color.dark_blue_reus))
                        .build();
            }
            else {
                foregroundNote = mBuilder.setContentTitle(mTitle)
                        .setContentText(mText)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setLargeIcon(((BitmapDrawable)this.mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentIntent(mIntent)
                        .build();
            }

            // The expanded layout is set on the built Notification, then its button is wired to
            // the second intent.
            foregroundNote.bigContentView = bigView;
            bigView.setOnClickPendingIntent(R.id.notButton, mIntent2);

            //Fecha y hora para crear la notificación con el crono
            mdatFechaHoraEntrada = this.izae.getFechaHoraEntrada();

            //Enlaza el crono del tablero con los datos de la notificación
            long mLongBase = SystemClock.elapsedRealtime();

            //Obtiene la diferencia entre la fecha y hora actual y la fecha y hora de entrada en el parking
            long mLongDateDif = (Calendar.getInstance().getTimeInMillis() - this.izae.getFechaHoraEntrada().getTime());
            if(mLongDateDif < 0) {
                mLongDateDif = 0;
            }

            //Diferencia de tiempo real del servidor con el tiempo real del dispositivo
            long mlngDiferenciaSegundosServidor = this.mAppAmersam.getDiferenciaSegundosServidor();

            //Se suma al tiempo real del dispositivo la diferencia entre el tiempo real del servidor y el del dispositivo
            mlngDiferenciaSegundosServidor = mlngDiferenciaSegundosServidor * 1000;
            mLongBase = mLongBase - mLongDateDif + mlngDiferenciaSegundosServidor;

            //Establece los datos de la notificación:
            //Matricula del vehículo
            bigView.setTextViewText(R.id.textView1, matricula);

            //Tiempo transcurrido
            bigView.setChronometer(R.id.chronometer, mLongBase, null, true);
            //Calle en la que está estacionado
            bigView.setTextViewText(R.id.textView3, this.izae.getCalleDescripcion());
            //Fecha límite
            bigView.setTextViewText(R.id.textView5, this.mAppAmersam.dateToString(this.izae.getFechaHoraLimite(), "dd-MM-yyyy HH:mm"));
            //Tiempo transcurrido
            bigView.setTextViewText(R.id.textView2, this.mActivity.getString(R.string.time));
            //Máximo
            bigView.setTextViewText(R.id.textView4, this.mActivity.getString(R.string.maximum));

            Log.d("FragZonaAzulResume", " - - - - - - - - - - >   mNotifyManager 2");
            mNotifyManager = (NotificationManager) this.mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created with the same id the builder used, just before posting;
            // creating an existing channel again is allowed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("canal_2", "canal_2", NotificationManager.IMPORTANCE_HIGH);
                mNotifyManager.createNotificationChannel(mChannel);
            }

            mNotifyManager.notify(notificationID, foregroundNote);
        }
        else {
            Log.d("CONTROL", "       - - - - - - - - - - - - - - > > > out");
        }

    }

    public void stopNotification() {
        // mNotifyManager is assigned only in startNotification, so this must follow a call to it.
        mNotifyManager.cancel(notificationID);
    }

    /**
     * Null before startNotification, and empty when the vehicle lookup failed.
     */
    public String getMatricula() {
        return matricula;
    }
}
