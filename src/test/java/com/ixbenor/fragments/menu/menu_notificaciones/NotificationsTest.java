/*
 * Opens the notifications screen from drawer entry 2 and checks how the list separates new
 * notifications from archived ones. It also checks that archiving one updates the server's read
 * flags, the app's pending count and the menu badge. Row helpers wait for the ListView to lay out
 * children before reading them.
 */
package com.ixbenor.fragments.menu.menu_notificaciones;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;

import org.junit.Test;

public class NotificationsTest extends MenuAppTest {

    private void abrirNotificaciones() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(2);
        esperar(() -> mostrada() instanceof FragMenuNotificaciones);
        esperarCarga();
    }

    private ListView lista() {
        return (ListView) ver(R.id.ListNotificaciones);
    }

    /** Row {@code i} of the tab showing, as the list lays it out. */
    private View fila(int i) {
        // getChildAt only reaches rows already laid out, so this waits for at least i + 1
        // children. Index i counts visible rows, which matches the adapter position only while the
        // list is unscrolled.
        esperar(() -> lista().getChildCount() > i);
        return lista().getChildAt(i);
    }

    private String titulo(int i) {
        return texto(fila(i).findViewById(R.id.NotificacionesTitulo));
    }

    @Test
    public void theInboxListsNewAndArchivedNotificationsApart() {
        abrirNotificaciones();
        assertEquals(1, lista().getCount());
        assertEquals("Nueva zona verde", titulo(0));
        assertEquals("Desde este mes la Avinguda de Sant Jordi es zona verde.", texto(fila(0).findViewById(R.id.NotificacionesDescripcion)));
        // Only the length of the date text is fixed (16 characters), so any timestamp rendered in
        // that shape passes.
        assertEquals(16, texto(fila(0).findViewById(R.id.tvFecha)).length());
        assertEquals(View.VISIBLE, fila(0).findViewById(R.id.NotificacionesArchivar).getVisibility());

        ver(R.id.NotificacionesArchivadas).performClick();
        esperar(() -> true);
        assertEquals(1, lista().getCount());
        assertEquals("Bienvenida", titulo(0));
        // On the archived tab the archive button is GONE, not just disabled.
        assertEquals(View.GONE, fila(0).findViewById(R.id.NotificacionesArchivar).getVisibility());
    }

    @Test
    public void archivingANotificationMovesItToArchivedAndTheBadgeDrops() {
        abrirNotificaciones();
        fila(0).findViewById(R.id.NotificacionesArchivar).performClick();
        esperarCarga();
        // Archiving the only new notification leaves the default tab empty and the pending count
        // at 0.
        assertEquals(0, lista().getCount());
        assertEquals(0, app().getNotificacionesPendientes());
        // Every notification the server returns for the user must now be marked read (leido 1),
        // including the one that was already archived.
        for (JsonElement n : ws("get_notificaciones", "api_token", servidor.tokenOf(USUARIO)).getAsJsonArray("notificaciones")) {
            assertEquals(1, n.getAsJsonObject().get("leido").getAsInt());
        }

        ver(R.id.NotificacionesArchivadas).performClick();
        esperar(() -> true);
        // The archived tab now holds the older notification plus the one just archived.
        assertEquals(2, lista().getCount());
        abrirMenu();
        assertEquals(View.GONE, globo(2).getVisibility());
    }
}
