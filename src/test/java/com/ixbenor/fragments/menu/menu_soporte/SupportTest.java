/*
 * Opens support from drawer entry 8 and checks the contact rows added to a LinearLayout. It checks
 * four rows, a category header only on the first row of each category, and a phone number opening
 * the dialer.
 */
package com.ixbenor.fragments.menu.menu_soporte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;

import org.junit.Test;

public class SupportTest extends MenuAppTest {

    @Test
    public void supportListsTheContactsByCategoryAndAPhoneOpensTheDialer() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(8);
        esperar(() -> mostrada() instanceof FragMenuSoporte);
        esperarCarga();
        LinearLayout filas = (LinearLayout) ver(R.id.layoutSoportes);
        // Rows are children of a plain LinearLayout, so the child count equals the number of
        // contacts.
        assertEquals(4, filas.getChildCount());
        View primera = filas.getChildAt(0);
        assertEquals("Zona azul", texto(primera.findViewById(R.id.txtCategoriaSoporte)));
        assertEquals("Atención al usuario de zona azul (Reus)", texto(primera.findViewById(R.id.txtDescripcionSoporte)));
        assertEquals(cadena(R.string.soporteTelefono, "977000300"), texto(primera.findViewById(R.id.txtTelefonoSoporte)));
        // The second row shares the first row's category, so its header is GONE. The third row
        // starts "Parkings".
        assertEquals(View.GONE, filas.getChildAt(1).findViewById(R.id.txtCategoriaSoporte).getVisibility());
        assertEquals("Parkings", texto(filas.getChildAt(2).findViewById(R.id.txtCategoriaSoporte)));

        primera.findViewById(R.id.txtTelefonoSoporte).performClick();
        Intent llamada = shadowOf(actividad).getNextStartedActivity();
        // ACTION_DIAL only fills in the number in the dialer and places no call.
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:977000300", llamada.getDataString());
    }
}
