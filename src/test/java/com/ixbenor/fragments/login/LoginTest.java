/*
 * Drives the login screen end to end against the test backend: e-mail login, Google and Facebook
 * sign-in, refusals reported by the server, social accounts with no account on the server, and
 * cancelled sign-ins. Each test reaches the login screen through alLogin or iniciarSesion from
 * AppTest and acts through real views. It then waits with esperar for the next screen or dialog
 * the app shows. Results are checked on the app's stored login token, the drawer's texts, the
 * vehicles saved through DAO and the dialog's message.
 */
package com.ixbenor.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.registro.FragRegister;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import signin.FacebookLoginStandIn;
import signin.GoogleSignInStandIn;

/**
 * Adds FacebookLoginStandIn.GraphMe as a Robolectric shadow class for every test in this class.
 */
@Config(shadows = FacebookLoginStandIn.GraphMe.class)
public class LoginTest extends AppTest {

    @Test
    public void loggingInWithEmailLoadsTheAccountAndShowsHomeWithTheUserInTheDrawer() {
        iniciarSesion();

        AppAmersam app = app();
        // The stored token must be the exact one the backend holds for USUARIO, not just any
        // non-empty value.
        assertEquals(servidor.tokenOf(USUARIO), app.getLoginTokenUsuario());
        assertTrue(app.getTarjetaActiva());
        // matriculas reads the local database, so this proves the login also saved the account's
        // two vehicles, in this order.
        assertEquals(List.of("1234ABC", "5678DEF"), matriculas());
        assertEquals("Laura Martí", textoVentana(R.id.drawer_nombre_usuario));
        assertEquals(USUARIO, textoVentana(R.id.drawer_email_usuario));
    }

    @Test
    public void signingInWithGoogleLogsInToHome() {
        alLogin();
        pulsarGoogle();
        // Completes the Google flow for USUARIO's e-mail. The checks below show the app then holds
        // USUARIO's server token.
        GoogleSignInStandIn.signIn(actividad, "g-1001", USUARIO, "google-id-token", "Laura Martí");
        esperar(() -> pantalla() instanceof FragInicio);
        assertEquals(servidor.tokenOf(USUARIO), app().getLoginTokenUsuario());
        assertEquals(USUARIO, textoVentana(R.id.drawer_email_usuario));
    }

    @Test
    public void signingInWithFacebookLogsInToHome() {
        alLogin();
        actividad.findViewById(R.id.fb_button).performClick();
        FacebookLoginStandIn.signIn(actividad, "fb-2002", USUARIO, "Laura Martí");
        esperar(() -> pantalla() instanceof FragInicio);
        // Once the app has logged in, no Facebook AccessToken may be left current.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(servidor.tokenOf(USUARIO), app().getLoginTokenUsuario());
        assertEquals(USUARIO, textoVentana(R.id.drawer_email_usuario));
    }

    @Test
    public void refusedLoginsShowTheServerReasonAndEmptyFieldsSendNothing() {
        alLogin();
        // Tapping Login with both fields empty must open no dialog at all, unlike each refused
        // attempt below.
        vista(R.id.IniciaEmail).performClick();
        vista(R.id.Login).performClick();
        assertNull(dialogo());

        // Each refusal has its own dialog text: wrong password, an account not validated, and a
        // blocked account.
        entrar(USUARIO, "mala");
        assertEquals(actividad.getString(R.string.loginError), textoDialogo());
        entrar("pendiente@example.com", "test1234");
        assertEquals(actividad.getString(R.string.validateError), textoDialogo());
        entrar("bloqueado@example.com", "test1234");
        assertEquals(actividad.getString(R.string.errorUsuarioBloqueado), textoDialogo());
        // None of the three refusals may store a token, and the app must still be on FragLogin.
        assertEquals("", app().getLoginTokenUsuario());
        assertTrue(pantalla() instanceof FragLogin);
    }

    @Test
    public void socialAccountsWithoutAnAccountAreSentToRegistration() {
        alLogin();
        pulsarGoogle();
        // An e-mail the backend has no account for, so the app must offer registration instead of
        // logging in.
        GoogleSignInStandIn.signIn(actividad, "g-9009", "nadie@example.com", "google-id-token", "Nadie");
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.alert_text) != null);
        assertEquals(actividad.getString(R.string.loginErrorRegistrate), textoDialogo());
        // OK on this dialog leads to FragRegister, and the Facebook branch below checks that NO
        // leads there too.
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragRegister);

        // LogIn on the register screen goes back to FragLogin, so the Facebook attempt starts from
        // the same screen as the Google one.
        actividad.findViewById(R.id.LogIn).performClick();
        esperar(() -> mostrada() instanceof FragLogin);
        actividad.findViewById(R.id.fb_button).performClick();
        FacebookLoginStandIn.signIn(actividad, "fb-9009", "nadie@example.com", "Nadie");
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.alert_text) != null);
        assertEquals(actividad.getString(R.string.loginErrorRegistrate), textoDialogo());
        dialogo().findViewById(R.id.dialogButtonNO).performClick();
        esperar(() -> mostrada() instanceof FragRegister);
    }

    @Test
    public void cancelledSignInsLeaveTheLoginScreenAsItWas() {
        alLogin();
        pulsarGoogle();
        GoogleSignInStandIn.cancel(actividad);
        actividad.findViewById(R.id.fb_button).performClick();
        FacebookLoginStandIn.cancel(actividad);
        // Runs the main looper's pending tasks so that anything posted by the two cancellations
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(dialogo());
        assertTrue(mostrada() instanceof FragLogin);
        // After a cancel the Facebook button must still be clickable, so the user can try again.
        assertTrue(actividad.findViewById(R.id.fb_button).isClickable());
        assertEquals("", app().getLoginTokenUsuario());
    }

    /** Types the e-mail and password and taps Login; waits for the answer's dialog. */
    private void entrar(String email, String password) {
        // Closes the answer dialog of the previous attempt first. Otherwise that old dialog would
        // meet the wait condition below at once, and the text read would be the old one.
        if (dialogo() != null) dialogo().findViewById(R.id.dialogButtonOK).performClick();
        ((EditText) vista(R.id.email)).setText(email);
        ((EditText) vista(R.id.password)).setText(password);
        // Gives focus to the password field, as after typing in it, before Login is tapped.
        shadowOf(actividad).setCurrentFocus(vista(R.id.password));
        vista(R.id.Login).performClick();
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.alert_text) != null);
    }

    private void pulsarGoogle() {
        // The user taps the button inside Google's SignInButton.
        ((ViewGroup) actividad.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
    }

    /** A text of the activity's window, such as the drawer's. */
    private String textoVentana(int id) {
        return texto(actividad.findViewById(id));
    }

    /**
     * Reads the plates the app saved locally, in the order the DAO returns them. It opens its own
     * DAO on the activity and closes it before returning.
     */
    private List<String> matriculas() {
        DAO dao = new DAO(actividad);
        dao.openDB();
        List<String> matriculas = new ArrayList<>();
        for (ItemVehiculo v : dao.Vehiculos().getVehiculos()) matriculas.add(v.getMatricula());
        dao.closeDB();
        return matriculas;
    }
}
