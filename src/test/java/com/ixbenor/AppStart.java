package com.ixbenor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start (README): the replacement backend on loopback, then the launcher activity under
 * Robolectric, its host here. Prints what each of the first screens shows and saves a screenshot of it
 * in target/. Not a test: surefire runs it only when asked by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        arrancarApp();
        // The tutorial popup appears only after the first screen has loaded, so it is awaited
        // rather than assumed.
        esperar(() -> tutorial() != null);
        mostrar("tutorial", tutorial().getContentView());
        tutorial().getContentView().findViewById(R.id.saltarTutorial).performClick();
        esperar(() -> pantalla() instanceof com.ixbenor.fragments.login.FragLogin);
        // The login screen is drawn from the window's decor view. The tutorial was drawn from its
        // popup's content view, because a popup lives in its own window.
        mostrar("login", actividad.getWindow().getDecorView());
    }

    private void mostrar(String nombre, View raiz) throws Exception {
        int ancho = 1080, alto = 1920;
        // Exact specs give every screenshot the same 1080 by 1920 size, whatever Robolectric's
        // display is.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(alto, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, ancho, alto);
        Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        // FileOutputStream does not create folders, so target/ must already exist.
        String fichero = "target/start-" + nombre + ".png";
        try (FileOutputStream salida = new FileOutputStream(fichero)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        StringBuilder textos = new StringBuilder();
        textos(raiz, textos);
        System.out.println("== " + nombre + " (" + fichero + ")" + textos);
    }

    private void textos(View vista, StringBuilder textos) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (vista.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their labels and contents are printed as
        // well.
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.append("\n  ").append(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
