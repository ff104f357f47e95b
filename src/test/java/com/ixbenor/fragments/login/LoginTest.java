package com.ixbenor.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

@Config(shadows = FacebookLoginStandIn.GraphMe.class)
public class LoginTest extends AppTest {

    @Test
    public void loggingInWithEmailLoadsTheAccountAndShowsHomeWithTheUserInTheDrawer() {
        iniciarSesion();

        AppAmersam app = (AppAmersam) actividad.getApplication();
        assertEquals(servidor.tokenOf(USUARIO), app.getLoginTokenUsuario());
        assertTrue(app.getTarjetaActiva());
        assertEquals(List.of("1234ABC", "5678DEF"), matriculas());
        assertEquals("Laura Martí", texto(R.id.drawer_nombre_usuario));
        assertEquals(USUARIO, texto(R.id.drawer_email_usuario));
    }

    @Test
    public void signingInWithGoogleLogsInToHome() {
        alLogin();
        // The user taps the button inside Google's SignInButton.
        ((ViewGroup) actividad.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        GoogleSignInStandIn.signIn(actividad, "g-1001", USUARIO, "google-id-token", "Laura Martí");
        esperar(() -> pantalla() instanceof FragInicio);
        assertEquals(servidor.tokenOf(USUARIO), ((AppAmersam) actividad.getApplication()).getLoginTokenUsuario());
        assertEquals(USUARIO, texto(R.id.drawer_email_usuario));
    }

    @Test
    public void signingInWithFacebookLogsInToHome() {
        alLogin();
        actividad.findViewById(R.id.fb_button).performClick();
        FacebookLoginStandIn.signIn(actividad, "fb-2002", USUARIO, "Laura Martí");
        esperar(() -> pantalla() instanceof FragInicio);
        assertEquals(servidor.tokenOf(USUARIO), ((AppAmersam) actividad.getApplication()).getLoginTokenUsuario());
        assertEquals(USUARIO, texto(R.id.drawer_email_usuario));
    }

    /** From the start: skips the tutorial up to the login screen. */
    private void alLogin() {
        arrancarApp();
        esperar(() -> tutorial() != null);
        tutorial().getContentView().findViewById(R.id.saltarTutorial).performClick();
        esperar(() -> pantalla() instanceof FragLogin);
    }

    private String texto(int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private List<String> matriculas() {
        DAO dao = new DAO(actividad);
        dao.openDB();
        List<String> matriculas = new ArrayList<>();
        for (ItemVehiculo v : dao.Vehiculos().getVehiculos()) matriculas.add(v.getMatricula());
        dao.closeDB();
        return matriculas;
    }
}
