/*
 * Drives the profile screens through the drawer, using a test server, and checks the screen, the
 * server's stored profile and the app's own state. The first test registers a user through the web
 * service and opens the menu. It checks that menu entry 1 carries a "!" badge, and that confirming
 * the pending-validation dialog makes the server record a second mail without leaving the profile
 * screen. The second test saves personal data twice: first with a name of only spaces, which must
 * be refused, then with valid values.
 */
package com.ixbenor.fragments.menu.menu_mi_perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;
import com.ixbenor.fragments.registro.FragRegisterComplet;

import org.junit.Test;

public class ProfileTest extends MenuAppTest {

    private long correosA(String email) {
        return servidor.sentMails().stream().filter(m -> m.startsWith("To: " + email + "\n")).count();
    }

    @Test
    public void anUnvalidatedAccountIsFlaggedAndCanAskForTheValidationMail() {
        String email = "nueva@example.com";
        // A retCode of 0 means the account was created, and creating it already sends one mail.
        // That is why the count checked after the resend below is 2, not 1.
        assertEquals(0, ws("crear_usuario_login", "nombre", "Nuria", "email", email, "matricula", "3333DDD", "password", "test1234").get("retCode").getAsInt());
        assertEquals(1, correosA(email));
        iniciarSesion(email, "test1234");
        abrirMenu();
        // Badge 1 sits on the same menu entry that pulsarMenu(1) opens below.
        assertEquals(View.VISIBLE, globo(1).getVisibility());
        assertEquals("!", texto(globo(1)));

        pulsarMenu(1);
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        assertEquals(cadena(R.string.cuentaPendienteValidarTitulo), texto(dialogo().findViewById(R.id.alert_title)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(2, correosA(email));
        assertTrue(mostrada() instanceof FragMenuMiPerfil);
    }

    @Test
    public void personalDataNeedsANameAndIsSavedOnTheServerAndInTheDrawer() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(1);
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        ((ListView) ver(R.id.ListMiPerfil)).performItemClick(null, 0, 0);
        esperar(() -> mostrada() instanceof FragRegisterComplet);
        assertEquals("Laura", texto(R.id.MiPerfilNombre));

        ((EditText) ver(R.id.MiPerfilNombre)).setText("   ");
        // The name field holds only spaces, so saving must show the required-name message.
        ver(R.id.MiPerfilGuardar).performClick();
        esperar(() -> true);
        assertEquals(cadena(R.string.elNombreEsObligatorio), texto(dialogo().findViewById(R.id.alert_text)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // After the refused save, the server copy of the name is still "Laura".
        assertEquals("Laura", perfil().get("nombre").getAsString());

        ((EditText) ver(R.id.MiPerfilNombre)).setText("Lucía");
        ((EditText) ver(R.id.MiPerfilTelefono)).setText("600000099");
        // The new name and phone are saved together in one request.
        ver(R.id.MiPerfilGuardar).performClick();
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        assertEquals("Lucía", perfil().get("nombre").getAsString());
        assertEquals("600000099", perfil().get("telefono").getAsString());
        assertEquals("Lucía", app().getPerfilNombre());
        // The drawer line shows the new first name followed by " Martí", which this form did not
        // change.
        assertEquals("Lucía Martí", texto(actividad.findViewById(R.id.drawer_nombre_usuario)));
    }
}
