package com.ixbenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.facebook.internal.FacebookInitProvider;
import com.ixbenor.main.ActMainFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the replacement backend on a free loopback port, points the app's server setting at it and
 * starts the app's launcher activity as the program does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer servidor;
    protected ActMainFrag actividad;

    @Before
    public void arrancarServidor() {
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
        actividad = Robolectric.buildActivity(ActMainFrag.class).setup().get();
        esperar(() -> actividad.getFragment() != null);
        return actividad;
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
}
