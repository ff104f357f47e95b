/*
 * Covers the registration screen reached from login: e-mail sign-up, the order of the form's
 * checks, Google and Facebook sign-up, and the legal texts. Each test starts with alRegistro and
 * drives views looked up in the activity window, since vista is overridden for that. It then
 * checks the token the app keeps against the one the server issued, the drawer's e-mail and the
 * welcome popup. The class config registers FacebookLoginStandIn.GraphMe as a Robolectric shadow
 * for every test here.
 */
package com.ixbenor.fragments.registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;

import org.junit.Test;
import org.robolectric.annotation.Config;

import signin.FacebookLoginStandIn;
import signin.GoogleSignInStandIn;

@Config(shadows = FacebookLoginStandIn.GraphMe.class)
public class RegisterTest extends AppTest {

    @Test
    public void registeringWithEmailCreatesTheAccountLogsInAndWelcomesTheUser() {
        alRegistro();
        vista(R.id.RegistraEmail).performClick();
        // Arguments are name, e-mail, plate and password, in that order.
        rellenar("Ana", "ana@example.com", "4321xyz", "secreta1");
        vista(R.id.check_privacidad).performClick();
        vista(R.id.MiPerfilRegistrar).performClick();

        esperar(() -> pantalla() instanceof FragInicio);
        // The app's login token must equal the server's token for the new e-mail, which shows the
        // session belongs to the account just created.
        assertEquals(servidor.tokenOf("ana@example.com"), app().getLoginTokenUsuario());
        assertEquals("ana@example.com", ((TextView) vista(R.id.drawer_email_usuario)).getText().toString());
        assertBienvenida("Ana", "ana@example.com");
    }

    @Test
    public void theFormIsCheckedInOrderBeforeAnythingIsSent() {
        alRegistro();
        vista(R.id.RegistraEmail).performClick();
        // The first tap is made with every field blank and privacy unchecked, so the privacy check
        // runs before any field check. The warnings that follow fix the order: name, e-mail
        // format, plate, then password.
        assertAviso(R.string.acceptPrivacy);
        vista(R.id.check_privacidad).performClick();
        assertAviso(R.string.elNombreEsObligatorio);
        rellenar("Ana", "ana@", "", "");
        assertAviso(R.string.elEmailNoEsValido);
        rellenar("Ana", "ana@example.com", "", "");
        assertAviso(R.string.laMatriculaEsObligatoria);
        // A password of a single space still gives elPasswordEsObligatorio, so whitespace-only
        // input counts as empty.
        rellenar("Ana", "ana@example.com", "4321XYZ", " ");
        assertAviso(R.string.elPasswordEsObligatorio);
        // No mail was recorded, so the form stopped each of these attempts before anything went
        // out.
        assertTrue(servidor.sentMails().isEmpty());

        // USUARIO already exists on the server, so this otherwise valid form gets
        // errorEmailRepetido back and the registration screen stays.
        rellenar("Ana", USUARIO, "4321XYZ", "secreta1");
        vista(R.id.MiPerfilRegistrar).performClick();
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.alert_text) != null);
        assertEquals(actividad.getString(R.string.errorEmailRepetido), textoDialogo());
        assertTrue(mostrada() instanceof FragRegister);
    }

    @Test
    public void registeringWithGoogleCreatesTheAccountAndLogsIn() {
        alRegistro();
        vista(R.id.check_privacidad).performClick();
        ((ViewGroup) vista(R.id.sign_in_button)).getChildAt(0).performClick();
        // The sign-in completes with an id, e-mail, token and display name. The display name is
        // the name the welcome popup must show.
        GoogleSignInStandIn.signIn(actividad, "g-4004", "gema@example.com", "google-id-token", "Gema Gil");

        esperar(() -> pantalla() instanceof FragInicio);
        assertEquals(servidor.tokenOf("gema@example.com"), app().getLoginTokenUsuario());
        assertBienvenida("Gema Gil", "gema@example.com");
    }

    @Test
    public void registeringWithFacebookCreatesTheAccountAndLogsIn() {
        alRegistro();
        vista(R.id.check_privacidad).performClick();
        vista(R.id.fb_button).performClick();
        // The Facebook sign-in gets an id, e-mail and display name; the welcome below must show
        // that display name and e-mail.
        FacebookLoginStandIn.signIn(actividad, "fb-5005", "fede@example.com", "Fede Font");

        esperar(() -> pantalla() instanceof FragInicio);
        assertEquals(servidor.tokenOf("fede@example.com"), app().getLoginTokenUsuario());
        assertBienvenida("Fede Font", "fede@example.com");
    }

    @Test
    public void theLegalTextsOpenFromTheRegistrationScreen() {
        alRegistro();
        vista(R.id.botonTextosLegales).performClick();
        // The legal texts open in the popup that tutorial() returns; the wait ends once it is
        // non-null.
        esperar(() -> tutorial() != null);
        // Nobody is logged in: the texts come in the device's language (English here).
        View textos = tutorial().getContentView();
        assertTrue(((TextView) textos.findViewById(R.id.textosLegales1)).getText().toString().startsWith("Privacy policy"));
        assertTrue(((TextView) textos.findViewById(R.id.textosLegales2)).getText().toString().startsWith("Terms of use"));
        textos.findViewById(R.id.imgClose).performClick();
        // The close image dismisses the popup, so tutorial() returns null again.
        assertNull(tutorial());
    }

    /** From the start: skips the tutorial and opens the registration screen from the login screen. */
    private void alRegistro() {
        alLogin();
        actividad.findViewById(R.id.Register).performClick();
        esperar(() -> mostrada() instanceof FragRegister);
    }

    private void rellenar(String nombre, String email, String matricula, String password) {
        // Closes any warning from the previous attempt, so the next warning is a fresh dialog.
        if (dialogo() != null) dialogo().findViewById(R.id.dialogButtonOK).performClick();
        ((EditText) vista(R.id.MiPerfilNombre)).setText(nombre);
        ((EditText) vista(R.id.MiPerfilEmail)).setText(email);
        ((EditText) vista(R.id.MiPerfilMatricula)).setText(matricula);
        ((EditText) vista(R.id.MiPerfilPassword)).setText(password);
    }

    /** Taps Registrar and expects the form's warning, with nothing sent. */
    private void assertAviso(int texto) {
        // The old warning is closed before tapping Registrar. The warning is then read with no
        // wait, which expects the form's checks to answer on the click itself.
        if (dialogo() != null) dialogo().findViewById(R.id.dialogButtonOK).performClick();
        vista(R.id.MiPerfilRegistrar).performClick();
        assertEquals(actividad.getString(texto), textoDialogo());
    }

    /** The welcome popup shown over the home screen after registering. */
    private void assertBienvenida(String nombre, String email) {
        // After registering, tutorial() returns the welcome popup, which names the user and
        // includes the e-mail.
        PopupWindow popup = tutorial();
        String bienvenida = ((TextView) popup.getContentView().findViewById(R.id.registroBienvenido)).getText().toString();
        assertTrue(bienvenida, bienvenida.contains(nombre));
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.registroTexto1)).getText().toString().contains(email));
    }

    /** A view of the activity's window (the screens opened over the login are not the tracked fragment). */
    @Override
    protected View vista(int id) {
        return actividad.findViewById(id);
    }
}
