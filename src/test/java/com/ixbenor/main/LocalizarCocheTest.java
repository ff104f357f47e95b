/*
 * Checks the drawer's parked-car button: with no stored stay it shows an error dialog and opens no
 * map, and with a stay it launches a Google Maps directions intent from the current position to
 * where the car was parked. Helpers pull the button out of the drawer adapter and drain the
 * activities Robolectric recorded.
 */
package com.ixbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;

import org.junit.Test;

/** "Where did I park?" in the drawer. */
public class LocalizarCocheTest extends ZonaAzulAppTest {

    @Test
    public void whereDidIParkGivesDirectionsToTheStayOrSaysThereIsNone() {
        iniciarSesionEnReus();
        dondeEstacione();
        // No stay yet: only the error dialog, and no map activity in the started queue.
        assertEquals(actividad.getString(R.string.errorEstanciaInexistente), textoDialogo());
        assertNull(mapasAbiertos());
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        aparcarAqui();
        ver(R.id.imgBack).performClick();
        esperar(() -> mostrada() instanceof FragInicio);
        situarEn(41.1600, 1.1100); // walked away from the car
        // Waits for the new fix to reach the app, otherwise saddr could still hold the parking
        // spot.
        esperar(() -> actividad.geolocalizacion().getLatitud() != LATITUD_REUS);

        dondeEstacione();
        Intent mapas = mapasAbiertos();
        Uri uri = mapas.getData();
        assertEquals("maps.google.com", uri.getHost());
        assertPosicion(41.1600, 1.1100, uri.getQueryParameter("saddr"));
        assertPosicion(LATITUD_REUS, LONGITUD_REUS, uri.getQueryParameter("daddr"));
    }

    /** The drawer's "¿Dónde estacioné?" button (row 11, after the header row). */
    private void dondeEstacione() {
        ListView lista = actividad.findViewById(R.id.left_drawer);
        lista.getAdapter().getView(12, null, lista).findViewById(R.id.buttonWhere).performClick();
    }

    /** The last maps (ACTION_VIEW) activity the app started since the previous call, or null. */
    private Intent mapasAbiertos() {
        Intent mapas = null;
        // Each call empties Robolectric's started-activity queue, so earlier launches never leak
        // into a later check.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) mapas = i;
        }
        return mapas;
    }

    private static void assertPosicion(double latitud, double longitud, String latLng) {
        // The parameter is expected as "lat,lng"; each half must match within 1e-9.
        String[] partes = latLng.split(",");
        assertEquals(latitud, Double.parseDouble(partes[0]), 1e-9);
        assertEquals(longitud, Double.parseDouble(partes[1]), 1e-9);
    }
}
