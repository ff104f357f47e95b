/*
 * Exercises the credit-card screen reached from Mi perfil row 2. The tests cover showing the
 * stored card, adding one through the payment gateway, deleting it, the effect of an expired
 * session, paying off a debt, and the blocked and expired states. Each test compares up to three
 * views of the same state: the texts on screen, the app's card flag and the state the server
 * reports. Server state is prepared through the web service and server hooks before abrirTarjeta
 * runs, because that helper waits for the screen to finish loading.
 */
package com.ixbenor.fragments.menu.menu_tarjeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;
import com.ixbenor.fragments.menu.menu_mi_perfil.FragMenuMiPerfil;
import com.ixbenor.fragments.registro.FragAddCreditCard;
import com.ixbenor.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardTest extends MenuAppTest {

    /** From the start: logged in, Mi perfil, Tarjetas de crédito, with the card state read. */
    private void abrirTarjeta() {
        // Ends on the card screen once its loading has finished, so tests can read the state
        // straight away.
        iniciarSesion();
        abrirMenu();
        pulsarMenu(1);
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        ((ListView) ver(R.id.ListMiPerfil)).performItemClick(null, 2, 2);
        // The profile row is clicked with a null view at position 2 and id 2.
        esperar(() -> mostrada() instanceof FragMenuTarjeta);
        esperarCarga();
    }

    private boolean tarjetaActiva() {
        return app().getTarjetaActiva();
    }

    private int estadoEnServidor() {
        // The card state as the server reports it: the tests expect 2 with a usable card and 0
        // after deletion.
        return ws("get_tarjeta_estado", "api_token", servidor.tokenOf(USUARIO)).get("estado").getAsInt();
    }

    @Test
    public void theCardScreenShowsTheActiveCardAndItsExpiry() {
        abrirTarjeta();
        assertEquals(View.VISIBLE, ver(R.id.LayoutTarjeta).getVisibility());
        assertEquals(cadena(R.string.tarjetaActiva), texto(R.id.tvEstadoTarjeta));
        assertEquals("12/2030", texto(R.id.CaducidadTarjeta));
        assertEquals(cadena(R.string.modificarTarjeta), texto(R.id.NuevaTarjeta));
        assertEquals(View.GONE, ver(R.id.layoutDeuda).getVisibility());
        assertTrue(tarjetaActiva());
    }

    @Test
    public void aCardEnteredInTheGatewayBecomesTheActiveCard() {
        // The card is removed on the server first, so the screen opens with no card and offers to
        // enter a new one.
        ws("del_tarjetas", "api_token", servidor.tokenOf(USUARIO));
        abrirTarjeta();
        assertFalse(tarjetaActiva());
        assertEquals(cadena(R.string.introducirNuevaTarjeta), texto(R.id.NuevaTarjeta));
        ver(R.id.NuevaTarjeta).performClick();
        esperar(() -> mostrada() instanceof FragAddCreditCard);
        esperarCarga();

        // The user types a card into the gateway's form, which the WebView posted the signed request to.
        String pagina = post(System.getProperty("servidor") + "/pasarela/tarjeta",
                "params", mostrada().getArguments().getString("params"),
                "signature", mostrada().getArguments().getString("signature"),
                "pan", "4111 1111 1111 1111", "caducidad", "11/31", "cvv", "123");
        // The gateway form is posted with the same params and signature the fragment received as
        // arguments, plus the card fields. Then a push message with command 11 goes straight to
        // the messaging service, and the app's card flag must already be set before the browser
        // returns.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Map.of("app", "1", "comando", "11"), null));
        assertTrue(tarjetaActiva());

        // The gateway's answer sends the browser on to the app's return address.
        Matcher retorno = Pattern.compile("url=([^\"]+)").matcher(pagina);
        // Takes the text after "url=" up to the next double quote. If none is found, the assertion
        // fails with the whole page as its message.
        assertTrue(pagina, retorno.find());
        WebView web = (WebView) ver(R.id.webViewPasarela);
        // The WebView client must claim the return address by returning true. That is what brings
        // the app back to the card screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, retorno.group(1)));
        esperar(() -> mostrada() instanceof FragMenuTarjeta);
        esperarCarga();
        assertEquals(cadena(R.string.tarjetaActiva), texto(R.id.tvEstadoTarjeta));
        // The expiry typed as 11/31 is shown as 11/2031.
        assertEquals("11/2031", texto(R.id.CaducidadTarjeta));
        assertEquals(2, estadoEnServidor());
    }

    @Test
    public void deletingTheCardHidesItAndClearsTheCardFlag() {
        abrirTarjeta();
        ver(R.id.btnEliminarTarjeta).performClick();
        assertEquals(cadena(R.string.eliminarTarjetaTitulo), texto(dialogo().findViewById(R.id.alert_title)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(View.GONE, ver(R.id.LayoutTarjeta).getVisibility());
        assertEquals(cadena(R.string.introducirNuevaTarjeta), texto(R.id.NuevaTarjeta));
        assertFalse(tarjetaActiva());
        assertEquals(0, estadoEnServidor());
    }

    @Test
    public void deletingTheCardAfterTheSessionExpiredLogsOutWithoutACrash() {
        abrirTarjeta();
        // The server token is invalidated after the screen has loaded, so the delete request is
        // the first call to meet it.
        servidor.expireToken(USUARIO);
        ver(R.id.btnEliminarTarjeta).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // An empty login token is the sign that the app has logged out.
        esperar(() -> "".equals(app().getLoginTokenUsuario()));
        assertEquals(cadena(R.string.logoutTitle), texto(dialogo().findViewById(R.id.alert_title)));
    }

    @Test
    public void payingOffTheDebtSettlesTheAmountAnnouncedThanksTheUserAndTheCardIsActiveAgain() {
        // A charge the blocked card could not pay adds a debt with cents to the 12 euros owed.
        String token = servidor.tokenOf(USUARIO);
        // A recharge runs for an hour while the card carries a 12 euro debt. The unpaid charge
        // brings the debt to the 17 announced below.
        ws("start_recharge", "api_token", token, "idequip", "21", "matricula", "5678DEF");
        servidor.setCardDebt(USUARIO, 12);
        servidor.advanceClock(3600);
        ws("end_recharge", "api_token", token, "idequip", "21");
        abrirTarjeta();
        ver(R.id.btnSaldarDeuda).performClick();
        // The confirm title shows whole euros ("17 €"), while the thank-you text shows two
        // decimals ("17.00 €").
        assertEquals(cadena(R.string.saldarDeudaTitulo) + " 17 €", texto(dialogo().findViewById(R.id.alert_title)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(cadena(R.string.gracias), texto(dialogo().findViewById(R.id.alert_title)));
        assertEquals("Se ha saldado la deuda de 17.00 €", texto(dialogo().findViewById(R.id.alert_text)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(cadena(R.string.tarjetaActiva), texto(R.id.tvEstadoTarjeta));
        assertEquals(View.GONE, ver(R.id.layoutDeuda).getVisibility());
        assertTrue(tarjetaActiva());
        assertEquals(2, estadoEnServidor());
    }

    @Test
    public void blockedAndExpiredCardsShowTheirStateAndOnlyTheExpiredOneStillCounts() {
        // A debt on a card that has not expired makes it blocked, and the app's card flag is
        // false.
        servidor.setCardDebt(USUARIO, 12);
        abrirTarjeta();
        assertEquals(cadena(R.string.tarjetaBloqueada), texto(R.id.tvEstadoTarjeta));
        assertEquals("12/2030", texto(R.id.CaducidadTarjeta));
        assertEquals(View.VISIBLE, ver(R.id.layoutDeuda).getVisibility());
        assertEquals(cadena(R.string.deudaAcumulada) + " 12", texto(R.id.tvDeudaTarjeta));
        assertEquals(cadena(R.string.introducirNuevaTarjeta), texto(R.id.NuevaTarjeta));
        assertFalse(tarjetaActiva());

        // The server clock moves from now to just past the card's expiry month.
        servidor.advanceClock(Duration.between(LocalDateTime.now(), LocalDateTime.of(2031, 1, 2, 0, 0)).getSeconds());
        // Leaving and reopening the card screen makes it load the state again under the new clock.
        ver(R.id.imgBack).performClick();
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        ((ListView) ver(R.id.ListMiPerfil)).performItemClick(null, 2, 2);
        esperar(() -> mostrada() instanceof FragMenuTarjeta);
        esperarCarga();
        assertEquals(cadena(R.string.tarjetaCaducada), texto(R.id.tvEstadoTarjeta));
        assertEquals(View.GONE, ver(R.id.layoutDeuda).getVisibility());
        assertEquals(cadena(R.string.modificarTarjeta), texto(R.id.NuevaTarjeta));
        // An expired card still counts for the app's flag and shows no debt row, unlike the
        // blocked card above.
        assertTrue(tarjetaActiva());
    }
}
