package com.ixbenor.fragments.menu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixbenor.AppTest;
import com.ixbenor.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import backend.BackendServer;

/**
 * For the side-menu screens, which the activity shows with showNormalReplaceFragment: the drawer,
 * the loader, the user's profile on the server and restarting the server with other data.
 */
public abstract class MenuAppTest extends AppTest {

    /** Taps the screen's menu icon; the drawer slides open as the screen is redrawn. */
    protected void abrirMenu() {
        ver(R.id.imgMenu).performClick();
        pintar();
    }

    /**
     * Draws the window a number of frames, as the display would: the drawer's slide runs while it
     * is drawn (Robolectric lays views out but does not draw them by itself).
     */
    protected void pintar() {
        // 40 frames of 20 ms give the drawer 800 ms of drawing and looper time to finish its
        // slide.
        Bitmap lienzo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            actividad.getWindow().getDecorView().draw(new Canvas(lienzo));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected boolean menuAbierto() {
        return actividad.getDrawerLayout().isDrawerOpen(menu());
    }

    protected ListView menu() {
        return actividad.findViewById(R.id.left_drawer);
    }

    /** Taps drawer row {@code fila} (0 = Inicio; the header is the list's first row). */
    protected void pulsarMenu(int fila) {
        // abrirMenu(int) is the inherited one that picks a row, not the no-argument one above.
        abrirMenu(fila);
        esperar(() -> true);
    }

    /** The red badge of drawer row {@code fila} as the open drawer shows it. */
    protected TextView globo(int fila) {
        ListView lista = menu();
        // The child index counts from the first visible row and includes header rows. With one
        // header and the list at the top, row 2 is child 3.
        return lista.getChildAt(fila + lista.getHeaderViewsCount() - lista.getFirstVisiblePosition()).findViewById(R.id.red_ball_alert);
    }

    /** True while the app's loader (custom_loading) is the dialog showing. */
    protected boolean cargando() {
        // Only the loader has a tvText view, so an alert dialog does not count as loading.
        return dialogo() != null && dialogo().findViewById(R.id.tvText) != null;
    }

    protected void esperarCarga() {
        esperar(() -> !cargando());
    }

    /** The seed user's profile on the server. */
    protected JsonObject perfil() {
        return ws("get_perfil_usuario", "api_token", servidor.tokenOf(USUARIO)).getAsJsonObject("perfil_usuario");
    }

    protected String cadena(int id, Object... args) {
        return actividad.getString(id, args);
    }

    /**
     * The backend restarts on the same address with its data file changed ({@code antes} replaced
     * by {@code despues}), as when the operator changes an account.
     */
    protected void reiniciarServidor(String antes, String despues) {
        try {
            String datos = new String(Files.readAllBytes(Path.of("stubs/backend-data.json")), StandardCharsets.UTF_8);
            // If the text is absent, the test fails here rather than restarting with unchanged
            // data.
            if (!datos.contains(antes)) throw new AssertionError("not in the data: " + antes);
            Path fichero = Files.createTempFile("backend-data", ".json");
            Files.write(fichero, datos.replace(antes, despues).getBytes(StandardCharsets.UTF_8));
            // The same port keeps the app's configured address valid after the restart.
            int puerto = servidor.getPort();
            servidor.stop();
            System.setProperty("backend.data", fichero.toString());
            try {
                // The data path is only passed for this start and is cleared even if the start
                // fails, so later starts read the usual file.
                servidor = BackendServer.start(puerto);
            } finally {
                System.clearProperty("backend.data");
            }
        } catch (java.io.IOException e) {
            // Any file error fails the test.
            throw new AssertionError(e);
        }
    }
}
