/*
 * Checks the help screen from drawer row 10. Its WebView must load the server's web app in the
 * profile language with JavaScript on, and must load links to that server inside itself. It must
 * grant geolocation only to the server's own origin. The server's base address is read from the
 * servidor system property.
 */
package com.ixbenor.fragments.menu.menu_ayuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HelpTest extends MenuAppTest {

    @Test
    public void theHelpPagesComeFromTheServerInTheProfileLanguageAndKeepTheirLinksInside() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(10);
        esperar(() -> mostrada() instanceof FragMenuAyuda);
        String servidorApp = System.getProperty("servidor");
        WebView web = (WebView) ver(R.id.webViewAyuda);
        assertEquals(servidorApp + "/webapp/index.php?idioma=es", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // True means the app's client handled the link itself. The last loaded URL then shows it
        // was loaded in this same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, servidorApp + "/webapp/zonas.php"));
        assertEquals(servidorApp + "/webapp/zonas.php", shadowOf(web).getLastLoadedUrl());

        List<Boolean> permisos = new ArrayList<>();
        // Each callback records its grant. The server's origin must be allowed, and another origin
        // refused.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(servidorApp, (origen, permitir, recordar) -> permisos.add(permitir));
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", (origen, permitir, recordar) -> permisos.add(permitir));
        assertTrue(permisos.get(0));
        assertFalse(permisos.get(1));
    }
}
