package com.ixbenor.fragments.zona_azul.inicio_estancia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.menu.menu_ajustes.FragMenuAjustes;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.objects.Calle.ItemCalle;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.google.android.gms.maps.model.Marker;
import com.suke.widget.SwitchButton;

import mapshost.MapsHost;

import org.junit.Test;

/** C1: starting a blue-zone stay from the home screen. */
public class InicioEstanciaTest extends ZonaAzulAppTest {

    @Test
    public void parkingAtTheNearestStreetStoresTheStayAndShowsItsScreen() {
        iniciarSesionEnReus();
        enPantalla(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> visible() instanceof FragZonaAzulConfirmacion);

        assertEquals("1234ABC", ((ItemVehiculo) ((Spinner) enPantalla(R.id.ZonaAzulConfirmacionVehiculos)).getSelectedItem()).getMatricula());
        assertEquals("Carrer de Llovera", ((ItemCalle) ((Spinner) enPantalla(R.id.ZonaAzulConfirmacionCalles)).getSelectedItem()).getDescripcion());
        assertEquals("1.10 €/h", texto(R.id.ZonaAzulConfirmacionPrecioHora));
        assertEquals("2 h", texto(R.id.ZonaAzulConfirmacionTiempoMaximo));

        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> visible() instanceof FragZonaAzulResume);

        ItemZonaAzulEstacionamiento estancia = estanciaGuardada();
        assertEquals("Carrer de Llovera", estancia.getCalleDescripcion());
        assertEquals("1234ABC", estancia.getMatricula());
        assertEquals(LATITUD_REUS, estancia.getLatitud(), 0);
        assertNotNull(notificacionEstancia());
        assertEquals(101, estanciaEnServidor().get("id_calle").getAsInt());
    }

    @Test
    public void parkingByHandAsksForAStreetAndParksAtTheChosenOne() {
        iniciarSesion();
        enPantalla(R.id.btnZonaAzulManual).performClick();
        esperar(() -> dialogo() != null);
        dialogo().findViewById(R.id.dialogButtonOK).performClick(); // Reus, the first town
        esperar(() -> visible() instanceof FragZonaAzulConfirmacion);

        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> textoDialogo() != null);
        assertEquals(actividad.getString(R.string.please_choose_street), textoDialogo());
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        Spinner calles = (Spinner) enPantalla(R.id.ZonaAzulConfirmacionCalles);
        for (int i = 0; i < calles.getCount(); i++) {
            if (((ItemCalle) calles.getItemAtPosition(i)).getDescripcion().equals("Passeig de Prim")) calles.setSelection(i);
        }
        esperar(() -> texto(R.id.ZonaAzulConfirmacionPrecioHora).equals("1.10 €/h"));
        Marker aparcamiento = MapsHost.markers().get(0);
        assertEquals(R.drawable.ic_google_maps_parking, MapsHost.iconResource(aparcamiento));
        assertEquals(41.1524, aparcamiento.getPosition().latitude, 0);
        assertNull(estanciaEnServidor());

        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> visible() instanceof FragZonaAzulResume);

        ItemZonaAzulEstacionamiento estancia = estanciaGuardada();
        assertEquals("Passeig de Prim", estancia.getCalleDescripcion());
        assertEquals(41.1524, estancia.getLatitud(), 0);
        assertEquals(103, estanciaEnServidor().get("id_calle").getAsInt());
    }

    @Test
    public void withConfirmationOnThePopupShowsTheStayAndClosingItStartsNothing() {
        iniciarSesionEnReus();
        menu(9);
        esperar(() -> visible() instanceof FragMenuAjustes);
        ((SwitchButton) enPantalla(R.id.ConfirmarEstancia)).setChecked(true);
        esperar(() -> ((AppAmersam) app()).getPerfilConfirmacionEstancia() && dialogo() == null);
        menu(0);
        esperar(() -> visible() instanceof FragInicio);

        enPantalla(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> visible() instanceof FragZonaAzulConfirmacion);
        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        assertEquals("1234ABC", textoEnDialogo(R.id.tvPlateDescription));
        assertEquals("Llovera", textoEnDialogo(R.id.tvStreetDescription));
        dialogo().findViewById(R.id.dialogButtonNO).performClick();
        assertNull(dialogo());
        assertNull(estanciaEnServidor());

        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> visible() instanceof FragZonaAzulResume);
        assertTrue(estanciaEnServidor() != null && estanciaGuardada() != null);
    }

    @Test
    public void parkingWhenAlreadyParkedFromAnotherDeviceKeepsTheServerStay() {
        iniciarSesionEnReus();
        enPantalla(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> visible() instanceof FragZonaAzulConfirmacion);
        aparcarDesdeOtroDispositivo(102);

        enPantalla(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> "Ya tiene una estancia activa".equals(textoDialogo()));
        esperar(() -> visible() instanceof FragInicio && estanciaGuardada() != null);
        assertEquals("Raval de Santa Anna", estanciaGuardada().getCalleDescripcion());
        assertEquals(102, estanciaEnServidor().get("id_calle").getAsInt());
        assertNotNull(notificacionEstancia());
    }

    /** Taps the drawer entry with this id (the drawer's header row comes first). */
    private void menu(int id) {
        ListView lista = actividad.findViewById(R.id.left_drawer);
        lista.performItemClick(lista.getAdapter().getView(id + 1, null, lista), id + 1, id);
    }

    private String textoEnDialogo(int id) {
        return ((android.widget.TextView) dialogo().findViewById(id)).getText().toString();
    }
}
