package com.ixbenor.fragments.zona_azul;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.fragments.zona_azul.inicio_estancia.FragZonaAzulConfirmacion;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the blue-zone tests share: the phone's position at Reus centre, parking there from the
 * home screen, and reading the screen, the stored stay, its notification and the server.
 */
public abstract class ZonaAzulAppTest extends AppTest {

    /** Reus centre: four blue-zone streets within 500 m, the nearest Carrer de Llovera. */
    protected static final double LATITUD_REUS = 41.1548;
    protected static final double LONGITUD_REUS = 1.1078;

    /** The ongoing stay notification's id. */
    protected static final int NOTIFICACION_ESTANCIA = 900;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in with location allowed; the phone then reports Reus centre. */
    protected void iniciarSesionEnReus() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        iniciarSesion();
        situarEn(LATITUD_REUS, LONGITUD_REUS);
        esperar(() -> actividad.geolocalizacion().getLatitud() != 0);
    }

    /** From the home screen: parks the default vehicle in the nearest street, up to the stay screen. */
    protected void aparcarAqui() {
        enPantalla(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> visible() instanceof FragZonaAzulConfirmacion);
        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> visible() instanceof FragZonaAzulResume);
    }

    /** The screen in the activity's container (screens opened with showNormalReplaceFragment too). */
    protected Fragment visible() {
        return actividad.getFragmentManager().findFragmentById(R.id.frag_container);
    }

    protected View enPantalla(int id) {
        return visible().getView().findViewById(id);
    }

    protected String texto(int id) {
        return ((TextView) enPantalla(id)).getText().toString();
    }

    /** The text of the showing dialog's message, or null. */
    protected String textoDialogo() {
        if (dialogo() == null) return null;
        TextView texto = dialogo().findViewById(R.id.alert_text);
        return texto == null ? null : texto.getText().toString();
    }

    /** The stay row the app keeps, or null. */
    protected ItemZonaAzulEstacionamiento estanciaGuardada() {
        DAO dao = new DAO(app());
        dao.openDB();
        try {
            return dao.ZonaAzulEstacionamiento().getEstacionamiento();
        } finally {
            dao.closeDB();
        }
    }

    protected Notification notificacionEstancia() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICACION_ESTANCIA);
    }

    /** Calls a /ws/ form endpoint of the server as the seed user, as another of the user's devices would. */
    protected JsonObject servidorWs(String nombre, String... clavesYValores) {
        try {
            StringBuilder cuerpo = new StringBuilder("api_token=" + servidor.tokenOf(USUARIO));
            for (int i = 0; i < clavesYValores.length; i += 2) {
                cuerpo.append('&').append(clavesYValores[i]).append('=').append(URLEncoder.encode(clavesYValores[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + servidor.getPort() + "/ws/" + nombre).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream is = c.getInputStream()) {
                return JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another of the user's devices starts a stay in this street with the default vehicle. */
    protected void aparcarDesdeOtroDispositivo(int calle) {
        DAO dao = new DAO(app());
        dao.openDB();
        int vehiculo = dao.Vehiculos().getVehiculoDefecto().getId();
        dao.closeDB();
        servidorWs("set_zona_azul_inicio_estacionamiento", "id_vehiculo", String.valueOf(vehiculo), "id_calle", String.valueOf(calle));
    }

    /** The user's active stay on the server, or null. */
    protected JsonObject estanciaEnServidor() {
        JsonObject respuesta = servidorWs("get_zona_azul_estacionamiento");
        return respuesta.has("estacionamiento") ? respuesta.getAsJsonObject("estacionamiento") : null;
    }
}
