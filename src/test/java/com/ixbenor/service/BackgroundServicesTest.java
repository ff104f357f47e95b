/*
 * Tests the two background watchers and their start at boot. The stay watcher, created after the
 * server ends or starts a stay, must bring the app in line: clear the stored stay, its
 * notification and flag and leave the home screen showing, or save the new stay. The validation
 * watcher, queued at login for an unvalidated user, must record the validation. Each watcher stops
 * itself when done, and a boot broadcast queues both.
 */
package com.ixbenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixbenor.AppTest;
import com.ixbenor.fragments.inicio.FragInicio;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class BackgroundServicesTest extends AppTest {

    /** Class names of the services the app has asked the system to start, taken off the queue. */
    private Set<String> serviciosIniciados() {
        Set<String> nombres = new HashSet<>();
        // Repeated starts of one service count once, since names go into a set.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) nombres.add(i.getComponent().getClassName());
        return nombres;
    }

    @Test
    public void theStayWatcherEndsTheStayTheServerEndedAndSavesOneTheServerStarted() {
        // The stay exists before login, so login itself finds it and posts the notification.
        servidor.startStay(USUARIO, "1234ABC", 101);
        iniciarSesion();
        NotificationManager notificaciones = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA));
        // The screen is remembered so the wait can tell when the app has moved off it.
        Fragment inicio = pantalla();

        servidor.endActiveStay(USUARIO);
        ServiceEstacionamientoActivo servicio = Robolectric.setupService(ServiceEstacionamientoActivo.class);
        // Both the stored stay and the shown screen must change before the checks run.
        esperar(() -> estanciaGuardada() == null && pantalla() != inicio);
        assertTrue(pantalla() instanceof FragInicio);
        assertNull(shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA));
        assertFalse(app().getIsNotification());
        assertTrue(shadowOf(servicio).isStoppedBySelf());

        servidor.startStay(USUARIO, "5678DEF", 102);
        servicio = Robolectric.setupService(ServiceEstacionamientoActivo.class);
        esperar(() -> estanciaGuardada() != null);
        assertEquals("5678DEF", estanciaGuardada().getMatricula());
        // Street 102 is stored with its description from the server data.
        assertEquals("Raval de Santa Anna", estanciaGuardada().getCalleDescripcion());
        assertTrue(shadowOf(servicio).isStoppedBySelf());
    }

    @Test
    public void theValidationWatcherStartedAtLoginMarksTheProfileValidated() {
        // A fresh account starts unvalidated, so login must queue the validation watcher.
        ws("crear_usuario_login", "nombre", "Ana", "email", "ana@example.com", "matricula", "3333DDD", "password", "test1234");
        iniciarSesion("ana@example.com", "test1234");
        assertFalse(app().getPerfilValidado());
        assertTrue(serviciosIniciados().contains(ServiceValidatedUser.class.getName()));

        servidor.validateUser("ana@example.com");
        ServiceValidatedUser servicio = Robolectric.setupService(ServiceValidatedUser.class);
        esperar(() -> app().getPerfilValidado());
        // Validation is persisted under "validado" in the "Perfil" preferences, not only held in
        // memory.
        assertTrue(app().getSharedPreferences("Perfil", Context.MODE_PRIVATE).getBoolean("validado", false));
        assertTrue(shadowOf(servicio).isStoppedBySelf());
    }

    @Test
    public void bootStartsBothWatchers() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper, so it is idled before the service queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> esperados = new HashSet<>();
        esperados.add(ServiceEstacionamientoActivo.class.getName());
        esperados.add(ServiceValidatedUser.class.getName());
        assertEquals(esperados, serviciosIniciados());
    }
}
