package com.ixbenor.main;

import static org.junit.Assert.assertTrue;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.fragments.login.FragLogin;
import com.ixbenor.fragments.login.FragTutorial;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void theTutorialShowsAndSkippingItLeadsToLogin() {
        arrancarApp();
        assertTrue(pantalla() instanceof FragTutorial);
        esperar(() -> tutorial() != null);
        tutorial().getContentView().findViewById(R.id.saltarTutorial).performClick();
        esperar(() -> pantalla() instanceof FragLogin);
    }

    @Test
    public void loggingInWithEmailReachesTheHomeScreen() {
        iniciarSesion();
    }
}
