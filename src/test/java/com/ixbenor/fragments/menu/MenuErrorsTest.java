/*
 * Checks how the side-menu screens report two server refusals: an account that has become blocked,
 * and a session token the server no longer knows. Each test logs in, then restarts the backend
 * with its data file edited so that later requests are refused. It then visits notifications,
 * consumption, the card screen reached from the profile, and the ticket-by-mail setting. The
 * helpers read the error dialog's text and close it with OK, so the next screen starts with no
 * dialog open.
 */
package com.ixbenor.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixbenor.R;
import com.ixbenor.fragments.menu.menu_ajustes.FragMenuAjustes;
import com.ixbenor.fragments.menu.menu_consumo.FragMenuConsumos;
import com.ixbenor.fragments.menu.menu_mi_perfil.FragMenuMiPerfil;
import com.ixbenor.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.ixbenor.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.suke.widget.SwitchButton;

import org.junit.Test;

/** The server's codes 2 (user not valid) and 9 (user blocked) on the menu screens. */
public class MenuErrorsTest extends MenuAppTest {

    /** Opens a drawer screen and returns the error text it shows once its data has been asked for. */
    private String errorAlAbrir(int fila, Class<?> pantalla) {
        // The screen is awaited first and then the loader's end, because only after the loader
        // closes does dialogo() hold the error dialog.
        pulsarMenu(fila);
        esperar(() -> pantalla.isInstance(mostrada()));
        esperarCarga();
        String texto = texto(dialogo().findViewById(R.id.alert_text));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        return texto;
    }

    /** Flips the ticket-by-mail switch in Ajustes and returns the error text of the save. */
    private String errorAlGuardarAjuste() {
        pulsarMenu(9);
        esperar(() -> mostrada() instanceof FragMenuAjustes);
        ((SwitchButton) ver(R.id.RecibirTicket)).toggle();
        esperar(() -> true);
        esperarCarga();
        // The refused save leaves the app's stored ticket-by-mail value true, the value it had
        // before the toggle.
        assertTrue(app().getPerfilRecibirTicket());
        return texto(dialogo().findViewById(R.id.alert_text));
    }

    @Test
    public void aBlockedAccountIsToldSoOnEachMenuScreen() {
        iniciarSesion();
        // Only the seed account's bloqueado field flips from 0 to 1. reiniciarServidor throws if
        // the text is not in the data file, so a changed data file stops the test here.
        reiniciarServidor("\"validado\": 1, \"bloqueado\": 0, \"is_tester\"", "\"validado\": 1, \"bloqueado\": 1, \"is_tester\"");
        String bloqueado = cadena(R.string.errorUsuarioBloqueado);
        abrirMenu();
        assertEquals(bloqueado, errorAlAbrir(2, FragMenuNotificaciones.class));
        assertEquals(bloqueado, errorAlAbrir(3, FragMenuConsumos.class));

        pulsarMenu(1);
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        ((ListView) ver(R.id.ListMiPerfil)).performItemClick(null, 2, 2);
        esperar(() -> mostrada() instanceof FragMenuTarjeta);
        esperarCarga();
        assertEquals(bloqueado, texto(dialogo().findViewById(R.id.alert_text)));
        assertEquals(View.GONE, ver(R.id.NuevaTarjeta).getVisibility());
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        assertEquals(bloqueado, errorAlGuardarAjuste());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsReportedAsAnInvalidUser() {
        iniciarSesion();
        // The token the app got at login no longer matches the server's data, so the requests
        // below are answered as coming from a user who is not valid.
        reiniciarServidor("\"token\": \"token-test-0001\"", "\"token\": \"token-test-0002\"");
        String noValido = cadena(R.string.errorUsuarioNoValido);
        abrirMenu();
        assertEquals(noValido, errorAlAbrir(2, FragMenuNotificaciones.class));
        assertEquals(noValido, errorAlAbrir(3, FragMenuConsumos.class));
        assertEquals(noValido, errorAlGuardarAjuste());
    }
}
