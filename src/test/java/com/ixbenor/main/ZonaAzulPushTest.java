/*
 * Feeds data pushes to the app's Firebase messaging service and checks how the blue-zone stay
 * reacts. For commands 12 and 112 the server first ends the stay and the push carries its summary,
 * read back from get_estancias; the app must then show the end ticket and drop its stored stay and
 * ongoing notification, and with 12 also post a plain notification. Command 20 carries no stay
 * data, yet the stay the server holds must be stored and its summary screen shown.
 */
package com.ixbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.ixbenor.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The server ends the blue-zone stay (push 12, 112) or refreshes it (push 20). */
public class ZonaAzulPushTest extends ZonaAzulAppTest {

    @Test
    public void aStayEndedByTheServerShowsItsTicketAndANotification() {
        iniciarSesionEnReus();
        aparcarAqui();
        recibirPush(finDeEstancia("12"));

        esperar(() -> mostrada() instanceof FragZonaAzulEnd);
        assertEquals("Carrer de Llovera", texto(R.id.TiquetParkingDescripcion));
        // These figures must match the ended stay as the server recorded it and the push carries
        // it.
        assertEquals("0.18 €", texto(R.id.TiquetTotalPagar));
        assertEquals("00:10h", texto(R.id.TiquetTiempoTarifable));
        assertNull(estanciaGuardada());
        assertNull(notificacionEstancia());
        // The plain notification for command 12 goes under id 1 with the push title.
        assertEquals("Estancia finalizada", shadowOf(notificaciones().getNotification(1)).getContentTitle());
    }

    @Test
    public void push112EndsTheStayWithoutANewNotificationAndTheNextStayGetsItsOwn() {
        iniciarSesionEnReus();
        aparcarAqui();
        recibirPush(finDeEstancia("112"));

        esperar(() -> mostrada() instanceof FragZonaAzulEnd);
        assertNull(estanciaGuardada());
        // Command 112 leaves no notification at all, neither the stay's nor a plain one.
        assertEquals(0, notificaciones().size());

        ver(R.id.imgBack).performClick();
        esperar(() -> mostrada() instanceof FragInicio);
        aparcarAqui();
        // The next stay still gets its ongoing notification after a 112.
        assertNotNull(notificacionEstancia());
    }

    @Test
    public void aStayRefreshedByTheServerIsStoredAndShown() {
        iniciarSesion();
        aparcarDesdeOtroDispositivo(102);
        // Started on the server only, so nothing is stored locally before the push.
        assertNull(estanciaGuardada());

        Map<String, String> datos = new HashMap<>();
        datos.put("app", "1");
        datos.put("comando", "20");
        recibirPush(datos);

        esperar(() -> mostrada() instanceof FragZonaAzulResume);
        assertEquals("Raval de Santa Anna", estanciaGuardada().getCalleDescripcion());
        assertEquals("Calle: Raval de Santa Anna", texto(R.id.txtResumeCalle));
        assertNotNull(notificacionEstancia());
    }

    /** The server ends the stay and sends its summary with this command. */
    private Map<String, String> finDeEstancia(String comando) {
        int id = servidor.endActiveStay(USUARIO);
        // Element 0 of the user's stays is taken as the one just ended.
        JsonObject estancia = ws("get_estancias", "api_token", servidor.tokenOf(USUARIO)).getAsJsonArray("zona_azul_estancias").get(0).getAsJsonObject();
        Map<String, String> datos = new HashMap<>();
        datos.put("app", "1");
        datos.put("comando", comando);
        datos.put("titulo", "Estancia finalizada");
        datos.put("id", String.valueOf(id));
        // Each push field copies one field of that stay, as a string.
        datos.put("calle", estancia.get("descripcion_calle").getAsString());
        datos.put("ciudad", estancia.get("ciudad_nombre").getAsString());
        datos.put("entrada", estancia.get("fecha_hora_entrada").getAsString());
        datos.put("salida", estancia.get("fecha_hora_salida").getAsString());
        datos.put("total", estancia.get("total").getAsString());
        datos.put("total_euros", estancia.get("total_euros").getAsString());
        datos.put("total_puntos", estancia.get("total_puntos").getAsString());
        datos.put("matricula", estancia.get("matricula").getAsString());
        datos.put("minutos", estancia.get("minutos").getAsString());
        return datos;
    }

    private void recibirPush(Map<String, String> datos) {
        // Unlike PushTest, onMessageReceived runs here on the test thread itself.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(datos, null));
    }

    /**
     * Shadow used both to count notifications and to fetch one by id.
     */
    private org.robolectric.shadows.ShadowNotificationManager notificaciones() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
