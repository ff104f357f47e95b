/*
 * Sends data pushes, command by command, to the app's Firebase messaging service and checks the
 * effect of each: notifications under ids 1 and 3, the pending-message counter, card and
 * validation flags, vehicle and profile resyncs, a deleted promotion's row and image, a remote
 * logout, and the QR error screen. Each push builds a new service instance and runs it on its own
 * thread, so handler exceptions fail the test and assertions run after the thread ends. Local data
 * is read through short-lived DAO sessions, each opened and closed around one call.
 */
package com.ixbenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.parking.startstayparking.VQRStartStayParkingFragment;
import com.ixbenor.objects.ComercioPromocion.ComercioPromocion;
import com.ixbenor.objects.ComercioPromocion.ItemComercioPromocion;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PushTest extends AppTest {

    /** Runs the work on a worker thread, as the push system calls the service, and rethrows what it throws. */
    private void enHiloDePush(Runnable trabajo) {
        // JUnit only sees failures on its own thread, so an uncaught throwable is captured here
        // and rethrown once the thread has joined.
        AtomicReference<Throwable> fallo = new AtomicReference<>();
        Thread hilo = new Thread(trabajo);
        hilo.setUncaughtExceptionHandler((t, e) -> fallo.set(e));
        hilo.start();
        try {
            // Joining also makes the handler's writes visible to the assertions that follow.
            hilo.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (fallo.get() != null) throw new AssertionError("the push handler threw", fallo.get());
    }

    /** Hands the push service a data message for this app: "comando" and the other key/value pairs. */
    private void empujar(String comando, String... claveValor) {
        Map<String, String> datos = new HashMap<>();
        datos.put("app", "1");
        datos.put("comando", comando);
        // Arguments come in key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < claveValor.length; i += 2) datos.put(claveValor[i], claveValor[i + 1]);
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        enHiloDePush(() -> servicio.onMessageReceived(new RemoteMessage(datos, null)));
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Title of the notification showing under this id, or null. */
    private String titulo(int id) {
        Notification n = shadowOf(notificaciones()).getNotification(id);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private int vehiculosLocales() {
        DAO dao = new DAO(app());
        dao.openDB();
        int n = dao.Vehiculos().getVehiculos().size();
        dao.closeDB();
        return n;
    }

    private void borrarVehiculosLocales() {
        DAO dao = new DAO(app());
        dao.openDB();
        dao.Vehiculos().deleteVehiculos();
        dao.closeDB();
    }

    @Test
    public void aNewPushTokenIsStoredAndSentToTheServer() {
        iniciarSesion();
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);

        enHiloDePush(() -> servicio.onNewToken("fcm-nuevo"));

        // The new token is stored before the handler returns; only the server update is waited
        // for.
        assertEquals("fcm-nuevo", app().getFirebaseSenderId());
        esperar(() -> "fcm-nuevo".equals(servidor.senderIdOf(app().getDeviceToken())));
    }

    @Test
    public void messagesAndPlainNotificationsShowOnlyWhileTheProfileAllowsThem() {
        empujar("3", "titulo", "Nuevo mensaje", "descripcion", "Tiene un mensaje");
        assertEquals("Nuevo mensaje", titulo(1));
        // Only command 3 raises the pending counter: after two of them it reads 2, so 16, 103 and
        // 15 left it unchanged.
        assertEquals(1, app().getNotificacionesPendientes());
        empujar("16", "titulo", "Aviso");
        // Each of these commands posts under id 1, replacing the previous title.
        assertEquals("Aviso", titulo(1));
        empujar("103", "titulo", "Informaci\u00f3n");
        assertEquals("Informaci\u00f3n", titulo(1));
        empujar("15", "titulo", "Cuenta validada");
        assertEquals("Cuenta validada", titulo(1));
        assertTrue(app().getPerfilValidado());

        app().setPerfilNotificaciones(false);
        // Earlier notifications are cleared so a zero count proves the muted push posted nothing.
        notificaciones().cancelAll();
        empujar("3", "titulo", "Otro mensaje");
        assertEquals(0, shadowOf(notificaciones()).size());
        // Muted, the message still counts as pending.
        assertEquals(2, app().getNotificacionesPendientes());
    }

    @Test
    public void cardCommandsFollowTheCardState() {
        empujar("11");
        assertTrue(app().getTarjetaActiva());
        empujar("7");
        assertFalse(app().getTarjetaActiva());

        empujar("11");
        // Command 19 clears the card flag as 7 does, and also notifies and counts as pending.
        empujar("19", "titulo", "Tarjeta eliminada");
        assertFalse(app().getTarjetaActiva());
        assertEquals("Tarjeta eliminada", titulo(1));
        assertEquals(1, app().getNotificacionesPendientes());
    }

    @Test
    public void vehicleAndProfileResyncsReplaceTheLocalCopies() {
        iniciarSesion();
        borrarVehiculosLocales();
        app().setPerfilNombre("Otro");

        // Command 4 refetches only the vehicles; the changed name stays.
        empujar("4");
        esperar(() -> vehiculosLocales() == 2);
        assertEquals("Otro", app().getPerfilNombre());

        borrarVehiculosLocales();
        empujar("5", "titulo", "Datos actualizados");
        // Command 5 refetches vehicles and profile together and notifies.
        esperar(() -> vehiculosLocales() == 2 && "Laura".equals(app().getPerfilNombre()));
        assertEquals("Datos actualizados", titulo(1));
    }

    @Test
    public void blueZoneWarningsAreNotifiedEvenWhenTheProfileMutesNotifications() {
        iniciarSesion();
        app().setPerfilNotificaciones(false);

        empujar("8", "titulo", "Quedan 10 minutos");
        // Warnings use id 3 and ignore the profile's mute.
        assertEquals("Quedan 10 minutos", titulo(3));
        empujar("17", "titulo", "Quedan 5 minutos");
        esperar(() -> true);
        assertEquals("Quedan 5 minutos", titulo(3));
        // Nothing went under id 1, and no screen was opened.
        assertNull(titulo(1));
        assertTrue(pantalla() instanceof FragInicio);
    }

    @Test
    public void aDeletedPromotionLosesItsRowAndItsImage() {
        // Both promotions get an image file named after their id in the promotions folder.
        ComercioPromocion.guardarPromociones(app(), new ArrayList<>(Arrays.asList(
                new ItemComercioPromocion(7, new byte[]{1, 2}, "", null, null, 0, new ArrayList<>()),
                new ItemComercioPromocion(8, new byte[]{3, 4}, "", null, null, 0, new ArrayList<>()))));
        File imagen7 = new File(app().getComercioPromocionesFolder() + "7.jpg");
        assertTrue(imagen7.exists());

        // Command 10 removes only promotion 7, its row and its image, while 8 keeps both.
        empujar("10", "id", "7");

        DAO dao = new DAO(app());
        dao.openDB();
        assertNull(dao.ComercioPromociones().getComercioPromocion(7));
        assertNotNull(dao.ComercioPromociones().getComercioPromocion(8));
        dao.closeDB();
        assertFalse(imagen7.exists());
        assertTrue(new File(app().getComercioPromocionesFolder() + "8.jpg").exists());
    }

    @Test
    public void aRemoteLogoutWarnsWipesTheSessionAndClosesTheApp() {
        iniciarSesion();
        File promociones = new File(app().getComercioPromocionesFolder());
        // The folder is created so its removal by the logout can be checked.
        promociones.mkdirs();

        empujar("21");

        esperar(() -> dialogo() != null);
        assertEquals(app().getString(R.string.logoutTitle), ((TextView) dialogo().findViewById(R.id.alert_title)).getText().toString());
        // The token is cleared both in memory and in the Login preferences.
        assertEquals("", app().getLoginTokenUsuario());
        assertEquals("", app().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token_usuario", ""));
        assertFalse(promociones.exists());
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // Accepting the dialog finishes the activity.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void anInvalidQrShowsTheErrorOnTheVehicleQrScreen() {
        iniciarSesion();
        abrirMenu(12);   // the vehicles' QR
        esperar(() -> actividad.findViewById(R.id.vehiclesEnabledParkingList) != null);
        ListView coches = actividad.findViewById(R.id.vehiclesEnabledParkingList);
        // Opens the QR of the first vehicle in the list.
        coches.getAdapter().getView(0, null, coches).findViewById(R.id.layoutVehiculo).performClick();
        esperar(() -> mostrada() instanceof VQRStartStayParkingFragment);
        View error = actividad.findViewById(R.id.qrVehicleQrErrorLayout);

        // Commands go as "002" and "003" with their leading zeros.
        empujar("002");
        esperar(() -> error.getVisibility() == View.VISIBLE);
        // Hidden again so the next wait proves the second command shows the error by itself.
        error.setVisibility(View.GONE);
        empujar("003");
        esperar(() -> error.getVisibility() == View.VISIBLE);
    }
}
