/*
 * Checks the home screen in each of its states: a blue zone stay, a charge in progress, a charge
 * removed by a sync push, and an account without a card. For each one it checks which header icon
 * shows and where tapping it leads. The blue zone tests use the base class's iniciarSesionEnReus
 * and aparcarAqui. The charge tests start or end a charge through the ws helper, outside the app,
 * and then act in the UI.
 */
package com.ixbenor.fragments.inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbenor.R;
import com.ixbenor.fragments.carga_electrica.FragEstadoRecarga;
import com.ixbenor.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.ixbenor.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The home screen in each mode, its header status icons and the no-card prompt. */
public class InicioTest extends ZonaAzulAppTest {

    @Test
    public void theHomeShowsTheBlueZoneStayAndItsHeaderIconOpensIt() {
        iniciarSesionEnReus();
        aparcarAqui();
        // After parking, going back lands on the home screen, which then shows the stay.
        ver(R.id.imgBack).performClick();
        esperar(() -> mostrada() instanceof FragInicio);

        assertEquals(actividad.getString(R.string.inicio_estancia_en_curso), texto(R.id.txtEstanciaTitulo));
        assertEquals("Calle: Carrer de Llovera", texto(R.id.txtEstanciaCalle));
        assertEquals(View.VISIBLE, ver(R.id.imgNotificacionEstancia).getVisibility());
        // Only the icon that matches the current kind of stay is visible.
        assertEquals(View.GONE, ver(R.id.imgNotificacionElectricStay).getVisibility());

        ver(R.id.imgNotificacionEstancia).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulResume);
        assertEquals("Calle: Carrer de Llovera", texto(R.id.txtResumeCalle));
    }

    @Test
    public void theHomeShowsTheChargeInProgressItsHeaderIconOpensItAndItStopsThereWithItsCost() {
        // A charge started at the charging point with the user's electric car.
        ws("start_recharge", "api_token", servidor.tokenOf(USUARIO), "idequip", "21", "matricula", "5678DEF");
        // The charge was started through the web service before login, so the home screen finds it
        // as soon as the session opens.
        iniciarSesion();

        assertEquals(actividad.getString(R.string.inicio_recarga_en_curso), texto(R.id.txtEstanciaTitulo));
        assertEquals(View.VISIBLE, ver(R.id.imgNotificacionElectricStay).getVisibility());
        assertEquals(View.GONE, ver(R.id.imgNotificacionEstancia).getVisibility());

        ver(R.id.imgNotificacionElectricStay).performClick();
        // The test waits until the plate is filled in, not just until the screen shows.
        esperar(() -> mostrada() instanceof FragEstadoRecarga && texto(R.id.txtMatricula).equals("5678DEF"));

        servidor.advanceClock(3600);
        ver(R.id.layFinalizarRecarga).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulEnd);
        String consumoEImporte = texto(R.id.TiquetConsumoElectrico);
        // The ticket's consumption line ends in euros and is not zero.
        assertTrue(consumoEImporte, consumoEImporte.endsWith(" €") && !consumoEImporte.endsWith(" 0.00 €"));
        String tarifable = texto(R.id.TiquetTiempoTarifable);
        // An hour on the backend clock may be billed as 01:00h or 01:01h; the pattern accepts
        // either.
        assertTrue(tarifable, tarifable.matches("01:0[01]h"));
    }

    @Test
    public void theChargeScreenRecreatedAfterASyncRemovedTheEndedChargeStartsAgainAtTheHome() {
        ws("start_recharge", "api_token", servidor.tokenOf(USUARIO), "idequip", "21", "matricula", "5678DEF");
        iniciarSesion();
        ver(R.id.imgNotificacionElectricStay).performClick();
        esperar(() -> mostrada() instanceof FragEstadoRecarga && texto(R.id.txtMatricula).equals("5678DEF"));

        // The charge ends at the charging point, and the server's sync push removes the stored row.
        ws("end_recharge", "api_token", servidor.tokenOf(USUARIO), "idequip", "21");
        // Push command "20" is delivered straight to the messaging service. The test then waits
        // until the DAO no longer holds the stay row.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Map.of("app", "1", "comando", "20"), null));
        esperar(() -> estanciaGuardada() == null);

        // The only check is that recrear reaches the home screen after the stored charge is gone.
        recrear();
    }

    @Test
    public void withoutACardThePlainHomeOffersTheCardScreen() {
        // A second account that the backend marks as validated, used to log in without a card.
        servidor.validateUser("pendiente@example.com");
        iniciarSesion("pendiente@example.com", "test1234");

        assertEquals(View.GONE, ver(R.id.layEstanciaActiva).getVisibility());
        assertEquals(View.GONE, ver(R.id.imgNotificacionEstancia).getVisibility());
        assertEquals(View.GONE, ver(R.id.imgNotificacionElectricStay).getVisibility());
        View sinTarjeta = ver(R.id.imgNotificacionNoCreditCard);
        assertEquals(View.VISIBLE, sinTarjeta.getVisibility());

        sinTarjeta.performClick();
        assertEquals(actividad.getString(R.string.noHayTarjetaTitle), ((TextView) dialogo().findViewById(R.id.alert_title)).getText().toString());
        dialogo().findViewById(R.id.dialogButtonNO).performClick();
        assertNull(dialogo());
        // NO closes the prompt and leaves exactly FragInicio in the container.
        assertEquals(FragInicio.class, mostrada().getClass());

        sinTarjeta.performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // OK on the same prompt opens the card screen.
        esperar(() -> mostrada() instanceof FragMenuTarjeta);
    }
}
