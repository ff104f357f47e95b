/*
 * Drives password recovery end to end against the server the tests talk to. The helpers walk from
 * login to the recovery form, submit an e-mail and wait for the answer dialog, and the two tests
 * cover the accepted request and each refusal. The accepted path pulls the temporary password out
 * of the newest mail the server recorded and logs in with it, so it depends on that mail's
 * wording.
 */
package com.ixbenor.fragments.recuperar_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.login.FragLogin;

import org.junit.Test;

import java.util.List;

public class RecoverPasswordTest extends AppTest {

    @Test
    public void recoveringAPasswordMailsATemporaryOneThatLogsIn() {
        alRecuperar();
        enviar(USUARIO);
        assertEquals(actividad.getString(R.string.recuperarPasswordOk), textoDialogo());
        List<String> correos = servidor.sentMails();
        // The newest mail is the last entry, the one this request produced.
        String correo = correos.get(correos.size() - 1);
        assertTrue(correo, correo.startsWith("To: " + USUARIO));

        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragLogin);
        // The (?s) flag lets .* cross line breaks, so only the word between "temporal es " and the
        // next dot is kept: "...temporal es Ab12cd. ..." gives "Ab12cd". If the mail does not
        // match, replaceAll returns the whole mail and the login below fails.
        String temporal = correo.replaceAll("(?s).*temporal es (\\w+)\\..*", "$1");
        entrar(USUARIO, temporal);
    }

    @Test
    public void theEmailIsCheckedAndTheServerRefusalsAreShown() {
        alRecuperar();
        // All four submissions happen on the same screen. The first two are stopped by the form's
        // own checks, the last two by the server, and none of them may send mail.
        enviar("");
        assertEquals(actividad.getString(R.string.elEmailEsObligatorio), textoDialogo());
        enviar("ana@");
        assertEquals(actividad.getString(R.string.elEmailNoEsValido), textoDialogo());
        enviar("nadie@example.com");
        assertEquals(actividad.getString(R.string.errorRecuperarPassword), textoDialogo());
        enviar("bloqueado@example.com");
        assertEquals(actividad.getString(R.string.errorUsuarioBloqueado), textoDialogo());
        assertTrue(servidor.sentMails().isEmpty());
        assertTrue(mostrada() instanceof FragRecuperarPassword);
    }

    /** From the start: skips the tutorial and opens "forgot password" from the login screen. */
    private void alRecuperar() {
        alLogin();
        actividad.findViewById(R.id.RecuperarPassword).performClick();
        esperar(() -> mostrada() instanceof FragRecuperarPassword);
    }

    /** Types the e-mail, taps Enviar and waits for the answer. */
    private void enviar(String email) {
        // A dialog left from the previous submission is closed first. Otherwise the wait below
        // would see that old dialog and return before the new answer arrives.
        if (dialogo() != null) dialogo().findViewById(R.id.dialogButtonOK).performClick();
        ((EditText) actividad.findViewById(R.id.email)).setText(email);
        actividad.findViewById(R.id.btnEnviarRecuperarPassword).performClick();
        // Both the form's warnings and the server's answers come as a dialog with alert text, so
        // this one wait serves every case.
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.alert_text) != null);
    }

    /** Logs in from the login screen with the e-mail form. */
    private void entrar(String email, String password) {
        actividad.findViewById(R.id.IniciaEmail).performClick();
        ((EditText) actividad.findViewById(R.id.email)).setText(email);
        ((EditText) actividad.findViewById(R.id.password)).setText(password);
        // The password field gets focus, as it would after typing into it, before Login is tapped.
        shadowOf(actividad).setCurrentFocus(actividad.findViewById(R.id.password));
        actividad.findViewById(R.id.Login).performClick();
        // Success is judged by pantalla() reaching the home screen, not by the tracked fragment.
        esperar(() -> pantalla() instanceof FragInicio);
    }
}
