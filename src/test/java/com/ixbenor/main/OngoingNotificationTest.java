/*
 * Checks the ongoing notification for an active blue-zone stay: a stay started on the server ten
 * minutes in the past is picked up at login, the notification's expanded layout shows plate,
 * street and a chronometer counting from the entry, a second start call reuses the posted
 * notification, and ending the stay from its screen removes it and clears the app's flag.
 */
package com.ixbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import org.junit.Test;

public class OngoingNotificationTest extends AppTest {

    @Test
    public void theStayNotificationCountsFromTheEntryIsPostedOnceAndGoesWhenTheStayEnds() {
        // Winding the server clock back, starting the stay and winding forward again puts the
        // entry ten minutes before now.
        servidor.advanceClock(-600);
        servidor.startStay(USUARIO, "1234ABC", 101);   // entered ten minutes ago
        servidor.advanceClock(600);
        iniciarSesion();
        AppAmersam app = app();
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification nota = shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA);
        assertTrue((nota.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("canal_2", nota.getChannelId());
        // bigContentView is a RemoteViews, so it is inflated into a throwaway parent to read its
        // views.
        View grande = nota.bigContentView.apply(actividad, new FrameLayout(actividad));
        assertEquals("1234ABC", ((TextView) grande.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Carrer de Llovera", ((TextView) grande.findViewById(R.id.textView3)).getText().toString());
        // The chronometer base is elapsedRealtime minus the time since entry, so now minus base
        // gives about 600 s; the 60 s window covers time spent in the test.
        long segundos = (SystemClock.elapsedRealtime() - ((Chronometer) grande.findViewById(R.id.chronometer)).getBase()) / 1000;
        assertTrue("chronometer at " + segundos + " s", segundos >= 600 && segundos < 660);

        DAO dao = new DAO(app);
        dao.openDB();
        ItemZonaAzulEstacionamiento estancia = dao.ZonaAzulEstacionamiento().getEstacionamiento();
        dao.closeDB();
        actividad.getNotificacion().startNotification(actividad, app, estancia, actividad);
        // assertSame: starting again for the same stay must not replace the posted notification.
        assertSame(nota, shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA));

        vista(R.id.btnVerEstancia).performClick();
        esperar(() -> actividad.findViewById(R.id.btnFinalizarEstancia) != null);
        actividad.findViewById(R.id.btnFinalizarEstancia).performClick();
        esperar(() -> dialogo() != null);
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA) == null);
        assertFalse(app.getIsNotification());
    }
}
