package com.ixbenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.PicassoProvider;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.login.FragLogin;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the replacement backend on a free loopback port, points the app's server setting at it and
 * starts the app's launcher activity as the program does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seed user of stubs/backend-data.json. */
    protected static final String USUARIO = "test@example.com";

    /** The ongoing stay notification's id. */
    protected static final int NOTIFICACION_ESTANCIA = 900;

    protected BackendServer servidor;
    protected ActMainFrag actividad;
    /** Drives the activity's lifecycle (to the background and back). */
    protected ActivityController<ActMainFrag> controlador;

    @Before
    public void arrancarServidor() {
        // Retrofit hands its answers to the main thread only on Android, which it tells by this
        // property; under the JVM it would answer on OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik");
        servidor = BackendServer.start(0);
        System.setProperty("servidor", "http://127.0.0.1:" + servidor.getPort());
    }

    @After
    public void pararServidor() {
        servidor.stop();
        System.clearProperty("servidor");
    }

    protected ActMainFrag arrancarApp() {
        // Android creates the manifest's content providers when the process starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixbenor.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixbenor.com.squareup.picasso");
        controlador = Robolectric.buildActivity(ActMainFrag.class).setup();
        actividad = controlador.get();
        esperar(() -> actividad.getFragment() != null);
        return actividad;
    }

    /** The activity is recreated (the phone turned); a logged-in user starts again at the home. */
    protected void recrear() {
        actividad = controlador.recreate().get();
        esperar(() -> mostrada() instanceof FragInicio);
    }

    /** From the start: skips the tutorial up to the login screen. */
    protected void alLogin() {
        arrancarApp();
        esperar(() -> tutorial() != null);
        tutorial().getContentView().findViewById(R.id.saltarTutorial).performClick();
        esperar(() -> pantalla() instanceof FragLogin);
    }

    /** From the start: skips the tutorial and logs in with e-mail and password, up to the home screen. */
    protected void iniciarSesion(String email, String password) {
        alLogin();
        vista(R.id.IniciaEmail).performClick();
        ((EditText) vista(R.id.email)).setText(email);
        ((EditText) vista(R.id.password)).setText(password);
        shadowOf(actividad).setCurrentFocus(vista(R.id.password));
        vista(R.id.Login).performClick();
        esperar(() -> pantalla() instanceof FragInicio);
    }

    protected void iniciarSesion() {
        iniciarSesion(USUARIO, "test1234");
    }

    /** The popup showing now (the tutorial's, or a screen's), or null. */
    protected PopupWindow tutorial() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The dialog showing now, or null. */
    protected Dialog dialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo != null && dialogo.isShowing() ? dialogo : null;
    }

    /** The text of the showing dialog's message, or null. */
    protected String textoDialogo() {
        if (dialogo() == null) return null;
        TextView texto = dialogo().findViewById(R.id.alert_text);
        return texto == null ? null : texto.getText().toString();
    }

    /** The text of that view of the dialog showing now, or "" when there is none. */
    protected String enDialogo(int id) {
        Dialog dialogo = dialogo();
        View vista = dialogo == null ? null : dialogo.findViewById(id);
        return vista == null ? "" : texto(vista);
    }

    /** Runs the main looper, where the app's HTTP answers arrive, until the condition holds. */
    protected void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        throw new AssertionError("timed out waiting");
    }

    protected Fragment pantalla() {
        return actividad.getFragment();
    }

    protected View vista(int id) {
        return actividad.getFragment().getView().findViewById(id);
    }

    /** The phone's network location reports this position, as the device's location service would. */
    protected void situarEn(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Taps the drawer's row {@code id} (the header not counted). */
    protected void abrirMenu(int id) {
        ListView menu = actividad.findViewById(R.id.left_drawer);
        int pos = id + menu.getHeaderViewsCount();
        menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, menu.getAdapter().getItemId(pos));
    }

    /** The screen in the activity's container (the drawer's screens don't pass through getFragment()). */
    protected Fragment mostrada() {
        return actividad.getFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** A view of the screen in the container. */
    protected View ver(int id) {
        return mostrada().getView().findViewById(id);
    }

    protected String texto(View vista) {
        return ((TextView) vista).getText().toString();
    }

    protected String texto(int id) {
        return texto(ver(id));
    }

    protected AppAmersam app() {
        return (AppAmersam) RuntimeEnvironment.getApplication();
    }

    /** The stay row the app keeps, or null. */
    protected ItemZonaAzulEstacionamiento estanciaGuardada() {
        DAO dao = new DAO(app());
        dao.openDB();
        try {
            return dao.ZonaAzulEstacionamiento().getEstacionamiento();
        } finally {
            dao.closeDB();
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

    /** The text of the QR code an ImageView shows. */
    protected String leerQr(ImageView iv) throws Exception {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
