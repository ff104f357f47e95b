/*
 * Checks the settings screen reached from drawer row 9. It covers the initial values, checks that
 * picking the value already in use sends no request, and checks that each change is saved both in
 * the server profile and in the app's stored profile. elegir opens a row's picker dialog and taps
 * an option by position. The loader showing right after a pick is the sign that a request went
 * out.
 */
package com.ixbenor.fragments.menu.menu_ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;
import com.suke.widget.SwitchButton;

import org.junit.Test;

public class SettingsTest extends MenuAppTest {

    /** Opens the row's picker and taps the option at {@code posicion}. */
    private void elegir(int fila, int posicion) {
        ver(fila).performClick();
        esperar(() -> dialogo() instanceof AlertDialog);
        ListView opciones = ((AlertDialog) dialogo()).getListView();
        // Passes the row view, its position and the adapter's id for that position, the same
        // arguments a real tap would give.
        opciones.performItemClick(opciones.getChildAt(posicion), posicion, opciones.getAdapter().getItemId(posicion));
    }

    @Test
    public void eachSettingIsSavedOnTheServerAndInTheProfileAndTheValueInUseSendsNothing() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(9);
        esperar(() -> mostrada() instanceof FragMenuAjustes);
        assertTrue(((SwitchButton) ver(R.id.RecibirTicket)).isChecked());
        assertFalse(((SwitchButton) ver(R.id.ConfirmarEstancia)).isChecked());
        assertEquals("10 " + cadena(R.string.min), texto(R.id.MinutosAvisoZonaAzul));

        elegir(R.id.LayoutMinutosAvisoZonaAzul, 2);   // 10, the minutes in use
        // No loader right after the pick means no request was sent for the unchanged value.
        assertFalse(cargando());
        elegir(R.id.LayoutIdioma, 0);                 // es, the language in use
        assertFalse(cargando());

        // Position 3 is 15 minutes, as the server and screen checks below confirm. A real change
        // opens the loader at once.
        elegir(R.id.LayoutMinutosAvisoZonaAzul, 3);
        assertTrue(cargando());
        esperarCarga();
        assertEquals("15", perfil().get("minutos_aviso_zona_azul").getAsString());
        assertEquals(15, app().getPerfilMinutosAvisoZonaAzul());
        assertEquals("15 " + cadena(R.string.min), texto(R.id.MinutosAvisoZonaAzul));

        ((SwitchButton) ver(R.id.RecibirTicket)).toggle();
        esperar(() -> true);
        esperarCarga();
        assertEquals(0, perfil().get("recibir_ticket").getAsInt());
        assertFalse(app().getPerfilRecibirTicket());

        ((SwitchButton) ver(R.id.ConfirmarEstancia)).toggle();
        esperar(() -> true);
        esperarCarga();
        assertEquals(1, perfil().get("confirmar_estancia").getAsInt());
        assertTrue(app().getPerfilConfirmacionEstancia());

        elegir(R.id.LayoutIdioma, 1);
        esperarCarga();
        // After a language change the test waits until a FragMenuAjustes with a view is shown
        // again before reading its texts.
        esperar(() -> mostrada() instanceof FragMenuAjustes && mostrada().getView() != null);
        assertEquals("ca", perfil().get("idioma").getAsString());
        assertEquals("ca", app().getPerfilIdioma());
        assertEquals("Català", texto(R.id.Idioma));
        // The earlier minutes and ticket changes must still be stored on the server after the
        // language change.
        assertEquals(15, perfil().get("minutos_aviso_zona_azul").getAsInt());
        assertEquals(0, perfil().get("recibir_ticket").getAsInt());
    }
}
