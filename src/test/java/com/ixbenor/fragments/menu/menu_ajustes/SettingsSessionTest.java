/*
 * Covers the session features reached from Settings: logout, the two legal texts, recreating the
 * activity on a legal text, and logout with a token the server has expired. alAjustes opens
 * Settings from the home screen through the drawer. aLaPoliticaDePrivacidad builds on it, starting
 * from login.
 */
package com.ixbenor.fragments.menu.menu_ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.login.FragLogin;

import org.junit.Test;

public class SettingsSessionTest extends AppTest {

    @Test
    public void loggingOutEndsTheUsersSessionDataAndTheUserCanLogInAgain() {
        // The stay is started on the server before login, so the app puts up the stay notification
        // once the session opens.
        servidor.startStay(USUARIO, "1234ABC", 101);
        iniciarSesion();
        AppAmersam app = app();
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA));
        alAjustes();
        actividad.findViewById(R.id.MiPerfilDesconectar).performClick();
        // Both pantalla() and mostrada() have to show the login screen.
        esperar(() -> pantalla() instanceof FragLogin && mostrada() == pantalla());
        // Logout empties the token and the e-mail, removes the notification and clears the stay
        // row and the vehicles from the database.
        assertEquals("", app.getLoginTokenUsuario());
        assertEquals("", app.getPerfilEmail());
        assertNull(shadowOf(notificaciones).getNotification(NOTIFICACION_ESTANCIA));
        // A separate DAO is opened only to read the database and is closed afterwards.
        DAO dao = new DAO(app);
        dao.openDB();
        assertNull(dao.ZonaAzulEstacionamiento().getEstacionamiento());
        assertTrue(dao.Vehiculos().getVehiculos().isEmpty());
        dao.closeDB();

        // The app is already on the login screen, so the fields are filled in directly instead of
        // going through alLogin, which would start the app again.
        actividad.findViewById(R.id.IniciaEmail).performClick();
        ((EditText) actividad.findViewById(R.id.email)).setText(USUARIO);
        ((EditText) actividad.findViewById(R.id.password)).setText("test1234");
        shadowOf(actividad).setCurrentFocus(actividad.findViewById(R.id.password));
        actividad.findViewById(R.id.Login).performClick();
        esperar(() -> pantalla() instanceof FragInicio);
        // The new session holds the token the server issued for the user.
        assertEquals(servidor.tokenOf(USUARIO), app().getLoginTokenUsuario());
    }

    @Test
    public void theLegalTextsOpenFromTheSettings() {
        aLaPoliticaDePrivacidad();
        assertTrue(texto().contains("Política de privacidad"));

        actividad.findViewById(R.id.imgBack).performClick();
        // Back from a legal text returns to Settings.
        esperar(() -> mostrada() instanceof FragMenuAjustes);
        actividad.findViewById(R.id.LayoutCondicionesUso).performClick();
        esperar(() -> mostrada() instanceof FragTextosLegales);
        assertTrue(texto().contains("Condiciones de uso"));
    }

    @Test
    public void theScreenRecreatedOverALegalTextStartsAgainAtTheHome() {
        aLaPoliticaDePrivacidad();
        // The only check is that recrear reaches the home screen.
        recrear();
    }

    @Test
    public void aSessionTheServerHasExpiredEndsWithTheLoggedOutNotice() {
        iniciarSesion();
        alAjustes();
        // The token is expired before the logout, so the logout request meets a token the server
        // no longer accepts.
        servidor.expireToken(USUARIO);
        actividad.findViewById(R.id.MiPerfilDesconectar).performClick();
        // The notice shows from the main thread while the data is wiped on the connection's thread.
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.alert_title) != null
                && "".equals(app().getLoginTokenUsuario()));

        assertEquals(actividad.getString(R.string.logoutTitle), ((TextView) dialogo().findViewById(R.id.alert_title)).getText().toString());
        assertEquals("", app().getLoginTokenUsuario());
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // Confirming the notice finishes the activity.
        assertTrue(actividad.isFinishing());
    }

    /** Opens the drawer from the home screen's menu button and picks Ajustes. */
    private void alAjustes() {
        vista(R.id.imgMenu).performClick();
        // Row 9 of the drawer, not counting its header.
        abrirMenu(9);
        esperar(() -> mostrada() instanceof FragMenuAjustes);
    }

    /** From the start: logged in, Settings, the privacy policy. */
    private void aLaPoliticaDePrivacidad() {
        iniciarSesion();
        alAjustes();
        actividad.findViewById(R.id.LayoutPoliticaPrivacidad).performClick();
        esperar(() -> mostrada() instanceof FragTextosLegales);
    }

    private String texto() {
        // Reads from the activity, because the legal text view is looked up there.
        return ((TextView) actividad.findViewById(R.id.TextosLegalesTexto)).getText().toString();
    }
}
