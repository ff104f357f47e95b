package com.ixbenor.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.fragments.login.FragLogin;
import com.ixbenor.fragments.login.FragTutorial;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void theTutorialShowsAndSkippingItLeadsToLogin() {
        arrancarApp();
        assertTrue(pantalla() instanceof FragTutorial);
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tutorial.getContentView().findViewById(R.id.saltarTutorial).performClick();
        esperar(() -> pantalla() instanceof FragLogin);
    }
}
