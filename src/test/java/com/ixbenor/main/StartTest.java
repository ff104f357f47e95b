/*
 * Robolectric tests of the app's start-up path. They check that a first launch shows the tutorial
 * and that its last slide leads to login. They check that a stored session opens the home screen,
 * moves the account and shows the welcome dialog once across restarts. They also check that a move
 * the server blocks is not recorded as done. Helpers inherited from AppTest start the app, wait on
 * conditions and report the current screen and dialog.
 */
package com.ixbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.login.FragLogin;
import com.ixbenor.fragments.login.FragTutorial;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    /**
     * Title of each tutorial slide by page index; pagina looks up the current index here, so the
     * pager must not pass index 3.
     */
    private static final int[] TITULOS = {R.string.tutorialTitulo1, R.string.tutorialTitulo2, R.string.tutorialTitulo3, R.string.tutorialTitulo4};

    @Test
    public void pagingThroughTheTutorialAndContinuingOnItsLastSlideLeadsToLogin() {
        arrancarApp();
        assertTrue(pantalla() instanceof FragTutorial);
        AppAmersam app = app();
        assertEquals(app.getAppVersion(), app.getStoredAppVersion());
        esperar(() -> !app.getCiudades().isEmpty());
        esperar(() -> tutorial() != null);
        ViewPager paginas = tutorial().getContentView().findViewById(R.id.view_pager);
        // Each click of the floating button advances one page, so three clicks go from page 0 to
        // page 3, the fourth and last slide.
        for (int i = 0; i < 3; i++) {
            pagina(paginas).findViewById(R.id.ivFloatingButton).performClick();
            assertEquals(i + 1, paginas.getCurrentItem());
        }
        View ultima = pagina(paginas);
        // Only the last slide's top text is expected to read as the continue label.
        assertEquals(actividad.getString(R.string.tutorialContinuar), ((TextView) ultima.findViewById(R.id.topText)).getText().toString());
        ultima.findViewById(R.id.ivFloatingButton).performClick();
        esperar(() -> pantalla() instanceof FragLogin);
    }

    @Test
    public void aStoredSessionOpensHomeStraightAwayAndMovesTheAccountOnce() {
        iniciarSesion();

        reiniciarApp();
        esperar(() -> pantalla() instanceof FragInicio);
        esperar(() -> bienvenidas() == 1);
        assertNull(tutorial());
        AppAmersam app = app();
        assertTrue(app.isUserMoved());
        assertTrue(app.isMigrationUserDone());
        assertEquals(servidor.tokenOf(USUARIO), app.getLoginTokenUsuario());
        // The dialog is dismissed so the second start begins with no open dialog.
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        reiniciarApp();
        esperar(() -> pantalla() instanceof FragInicio);
        // Five idle seconds let any delayed welcome dialog appear; the count staying at one shows
        // the move is not repeated on the next start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(1, bienvenidas());
    }

    @Test
    public void aMoveTheServerRefusesIsNotTakenAsDone() {
        iniciarSesion();
        servidor.blockUser(USUARIO);

        reiniciarApp();
        // The wait ends once the dialog no longer shows the in-progress migration text, meaning
        // the refused attempt has finished.
        esperar(() -> !enDialogo(R.id.tvText).equals(actividad.getString(R.string.migration_process)));
        assertFalse(app().isUserMoved());
    }

    /** The slide the tutorial shows now. */
    private View pagina(ViewPager paginas) {
        // Child order need not follow page order, since the pager keeps neighbouring pages, so the
        // slide is matched by its title.
        String titulo = actividad.getString(TITULOS[paginas.getCurrentItem()]);
        for (int i = 0; i < paginas.getChildCount(); i++) {
            View pagina = paginas.getChildAt(i);
            if (((TextView) pagina.findViewById(R.id.titleText)).getText().toString().equals(titulo)) return pagina;
        }
        throw new AssertionError("no slide " + titulo);
    }

    /** The program is closed and started again; the stored preferences stay. */
    private void reiniciarApp() {
        actividad.finish();
        arrancarApp();
    }

    /** How many times the migration's welcome dialog has been shown. */
    private int bienvenidas() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog counts as the welcome only if it has the OK button but no alert_text view,
            // which leaves out other dialogs that have the same button.
            if (d.findViewById(R.id.dialogButtonOK) != null && d.findViewById(R.id.alert_text) == null) n++;
        }
        return n;
    }
}
