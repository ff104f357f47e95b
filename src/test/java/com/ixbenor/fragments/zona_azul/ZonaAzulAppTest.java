package com.ixbenor.fragments.zona_azul;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.fragments.zona_azul.inicio_estancia.FragZonaAzulConfirmacion;

/**
 * What the blue-zone tests share: the phone's position at Reus centre, parking there from the
 * home screen, the stay's notification and the stay on the server.
 */
public abstract class ZonaAzulAppTest extends AppTest {

    /** Reus centre: four blue-zone streets within 500 m, the nearest Carrer de Llovera. */
    protected static final double LATITUD_REUS = 41.1548;
    protected static final double LONGITUD_REUS = 1.1078;

    /** Logs in with location allowed; the phone then reports Reus centre. */
    protected void iniciarSesionEnReus() {
        // Both location permissions come before login, so the app may read the position that
        // situarEn sets next.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        iniciarSesion();
        situarEn(LATITUD_REUS, LONGITUD_REUS);
        // The screens use geolocalizacion(), so nothing goes on while its latitude is still 0 and
        // no position has been reported.
        esperar(() -> actividad.geolocalizacion().getLatitud() != 0);
    }

    /** From the home screen: parks the default vehicle in the nearest street, up to the stay screen. */
    protected void aparcarAqui() {
        ver(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulConfirmacion);
        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulResume);
    }

    /**
     * Null when no notification is posted under NOTIFICACION_ESTANCIA; the tests assert null once
     * a stay ends.
     */
    protected Notification notificacionEstancia() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICACION_ESTANCIA);
    }

    /** Another of the user's devices starts a stay in this street with the default vehicle. */
    protected void aparcarDesdeOtroDispositivo(int calle) {
        DAO dao = new DAO(app());
        dao.openDB();
        // The server stay uses the vehicle this device would park by default. The database is
        // closed before the server call.
        int vehiculo = dao.Vehiculos().getVehiculoDefecto().getId();
        dao.closeDB();
        ws("set_zona_azul_inicio_estacionamiento", "api_token", servidor.tokenOf(USUARIO), "id_vehiculo", String.valueOf(vehiculo), "id_calle", String.valueOf(calle));
    }

    /** The user's active stay on the server, or null. */
    protected JsonObject estanciaEnServidor() {
        JsonObject respuesta = ws("get_zona_azul_estacionamiento", "api_token", servidor.tokenOf(USUARIO));
        // A response without "estacionamiento" means no active stay, and it is returned as null.
        return respuesta.has("estacionamiento") ? respuesta.getAsJsonObject("estacionamiento") : null;
    }
}
