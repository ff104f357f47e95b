/*
 * Drives the navigation drawer through Robolectric after logging in: it checks the header's name,
 * e-mail and badge counts, then taps each row that opens a screen and waits for that fragment,
 * ending back on the home fragment. A second test taps the share row and reads the intent the
 * activity started for a result. Steps run in order on one activity, so each tap starts from the
 * screen the previous one left.
 */
package com.ixbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.menu.MenuAppTest;
import com.ixbenor.fragments.menu.menu_ajustes.FragMenuAjustes;
import com.ixbenor.fragments.menu.menu_ayuda.FragMenuAyuda;
import com.ixbenor.fragments.menu.menu_consumo.FragMenuConsumos;
import com.ixbenor.fragments.menu.menu_mi_perfil.FragMenuMiPerfil;
import com.ixbenor.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.ixbenor.fragments.menu.menu_parkings.FragMenuParkings;
import com.ixbenor.fragments.menu.menu_soporte.FragMenuSoporte;
import com.ixbenor.fragments.parking.vehiclesenabledparking.VehiclesEnabledParkingFragment;
import com.ixbenor.fragments.zona_azul.sancion.FragZonaAzulSancionInicio;

import org.junit.Test;

public class DrawerTest extends MenuAppTest {

    @Test
    public void theDrawerShowsTheUserAndItsBadgesAndEachRowOpensItsScreen() {
        iniciarSesion();
        abrirMenu();
        assertTrue(menuAbierto());
        assertEquals("Laura Martí", texto(actividad.findViewById(R.id.drawer_nombre_usuario)));
        assertEquals(USUARIO, texto(actividad.findViewById(R.id.drawer_email_usuario)));
        // Badge 1 is hidden and badge 2 shows a count of one for this user.
        assertEquals(View.GONE, globo(1).getVisibility());
        assertEquals(View.VISIBLE, globo(2).getVisibility());
        assertEquals("1", texto(globo(2)));

        // No QR car-park stay: the greyed row does nothing and the drawer stays open.
        View filaQr = menu().getAdapter().getView(6 + menu().getHeaderViewsCount(), null, menu());
        // Adapter positions count header views, so row 6 is fetched at 6 plus the header count; a
        // grey title marks the row as disabled.
        assertEquals(actividad.getColor(R.color.gray), ((TextView) filaQr.findViewById(R.id.title_item)).getCurrentTextColor());
        pulsarMenu(6);
        pintar();
        assertTrue(menuAbierto());
        assertTrue(mostrada() instanceof FragInicio);

        // Indexed by drawer row; null rows are skipped in the loop: row 0 is tapped last, row 6
        // was checked above, and row 11 starts a share intent instead of a screen.
        Class<?>[] pantallas = {null, FragMenuMiPerfil.class, FragMenuNotificaciones.class, FragMenuConsumos.class,
                FragMenuParkings.class, null, null, FragZonaAzulSancionInicio.class,
                FragMenuSoporte.class, FragMenuAjustes.class, FragMenuAyuda.class, null, VehiclesEnabledParkingFragment.class};
        for (int fila = 1; fila < pantallas.length; fila++) {
            if (pantallas[fila] == null) continue;
            Class<?> pantalla = pantallas[fila];
            pulsarMenu(fila);
            // Each tap must lead to its row's fragment before the next row is tapped.
            esperar(() -> pantalla.isInstance(mostrada()));
            esperarCarga();
        }
        pintar();
        // After the last screen has opened the drawer must be closed.
        assertFalse(menuAbierto());
        pulsarMenu(0);
        esperar(() -> mostrada() instanceof FragInicio);
    }

    @Test
    public void sharingTheAppSendsTheStoreLinkInTheProfileLanguage() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(11);
        Intent compartir = shadowOf(actividad).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("text/plain", compartir.getType());
        // The store link carries hl=es, matching the test user's profile language.
        assertEquals(cadena(R.string.share_app) + " https://play.google.com/store/apps/details?id=com.ixbenor&hl=es",
                compartir.getStringExtra(Intent.EXTRA_TEXT));
    }
}
