package com.ixbenor.fragments.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenor.AppTest;
import com.ixbenor.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import backend.BackendServer;

/**
 * For the side-menu screens, which the activity shows with showNormalReplaceFragment: the screen in
 * the fragment container, the drawer rows, the loader and plain HTTP calls to the backend.
 */
public abstract class MenuAppTest extends AppTest {

    /** The fragment showing in the activity's container. */
    protected Fragment enPantalla() {
        return actividad.getFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** A view of the screen in the container. */
    protected View ver(int id) {
        return enPantalla().getView().findViewById(id);
    }

    protected String texto(View vista) {
        return ((TextView) vista).getText().toString();
    }

    protected String texto(int id) {
        return texto(ver(id));
    }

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
        ListView lista = menu();
        int posicion = fila + lista.getHeaderViewsCount();
        View vista = lista.getChildAt(posicion - lista.getFirstVisiblePosition());
        lista.performItemClick(vista, posicion, lista.getAdapter().getItemId(posicion));
        esperar(() -> true);
    }

    /** The red badge of drawer row {@code fila} as the open drawer shows it. */
    protected TextView globo(int fila) {
        ListView lista = menu();
        return lista.getChildAt(fila + lista.getHeaderViewsCount() - lista.getFirstVisiblePosition()).findViewById(R.id.red_ball_alert);
    }

    /** True while the app's loader (custom_loading) is the dialog showing. */
    protected boolean cargando() {
        return dialogo() != null && dialogo().findViewById(R.id.tvText) != null;
    }

    protected void esperarCarga() {
        esperar(() -> !cargando());
    }

    /** Title and text of the dialog showing. */
    protected String textoDialogo() {
        return texto(dialogo().findViewById(R.id.alert_title)) + " | " + texto(dialogo().findViewById(R.id.alert_text));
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
            if (!datos.contains(antes)) throw new AssertionError("not in the data: " + antes);
            Path fichero = Files.createTempFile("backend-data", ".json");
            Files.write(fichero, datos.replace(antes, despues).getBytes(StandardCharsets.UTF_8));
            int puerto = servidor.getPort();
            servidor.stop();
            System.setProperty("backend.data", fichero.toString());
            try {
                servidor = BackendServer.start(puerto);
            } finally {
                System.clearProperty("backend.data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form to the backend, as the app's HttpPostAux does, and returns the JSON answer. */
    protected JsonObject ws(String servicio, String... claveValor) {
        return JsonParser.parseString(post(System.getProperty("servidor") + "/ws/" + servicio, claveValor)).getAsJsonObject();
    }

    /** Posts a form and returns the body of the answer. */
    protected static String post(String url, String... claveValor) {
        try {
            StringBuilder cuerpo = new StringBuilder();
            for (int i = 0; i + 1 < claveValor.length; i += 2) {
                if (cuerpo.length() > 0) cuerpo.append('&');
                cuerpo.append(URLEncoder.encode(claveValor[i], "UTF-8")).append('=').append(URLEncoder.encode(claveValor[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream is = c.getInputStream()) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
