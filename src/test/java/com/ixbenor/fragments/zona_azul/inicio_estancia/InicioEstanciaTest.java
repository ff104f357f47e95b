/*
 * Starts blue-zone stays from the home screen in several ways: automatically at the nearest
 * street, by hand after picking town and street, through the optional confirmation popup, with no
 * vehicle, and when another device already holds a stay. Each test drives the confirmation screen,
 * then looks for the stay in up to three places: the stay saved in the app, its notification, and
 * the server's stay fetched through ws. The server's id_calle is compared with the street each
 * test expects.
 */
package com.ixbenor.fragments.zona_azul.inicio_estancia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.menu.menu_ajustes.FragMenuAjustes;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.objects.Calle.ItemCalle;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.suke.widget.SwitchButton;

import mapshost.MapsHost;

import org.junit.Test;

/** Starting a blue-zone stay from the home screen. */
public class InicioEstanciaTest extends ZonaAzulAppTest {

    @Test
    public void parkingAtTheNearestStreetStoresTheStayAndShowsItsScreen() {
        iniciarSesionEnReus();
        ver(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulConfirmacion);

        // At Reus centre the default vehicle and the nearest street come preselected, with the
        // price and maximum time of that street's zone.
        assertEquals("1234ABC", ((ItemVehiculo) ((Spinner) ver(R.id.ZonaAzulConfirmacionVehiculos)).getSelectedItem()).getMatricula());
        assertEquals("Carrer de Llovera", ((ItemCalle) ((Spinner) ver(R.id.ZonaAzulConfirmacionCalles)).getSelectedItem()).getDescripcion());
        assertEquals("1.10 €/h", texto(R.id.ZonaAzulConfirmacionPrecioHora));
        assertEquals("2 h", texto(R.id.ZonaAzulConfirmacionTiempoMaximo));

        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulResume);

        ItemZonaAzulEstacionamiento estancia = estanciaGuardada();
        assertEquals("Carrer de Llovera", estancia.getCalleDescripcion());
        assertEquals("1234ABC", estancia.getMatricula());
        // A delta of 0 requires exactly the phone's latitude to be stored with the stay.
        assertEquals(LATITUD_REUS, estancia.getLatitud(), 0);
        assertNotNull(notificacionEstancia());
        assertEquals(101, estanciaEnServidor().get("id_calle").getAsInt());
    }

    @Test
    public void parkingByHandAsksForAStreetAndParksAtTheChosenOne() {
        // Logs in without the location permission and position that iniciarSesionEnReus adds, so
        // the street must be picked by hand.
        iniciarSesion();
        ver(R.id.btnZonaAzulManual).performClick();
        esperar(() -> dialogo() != null);
        dialogo().findViewById(R.id.dialogButtonOK).performClick(); // Reus, the first town
        esperar(() -> mostrada() instanceof FragZonaAzulConfirmacion);

        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        // With no street chosen, Iniciar only warns please_choose_street.
        esperar(() -> textoDialogo() != null);
        assertEquals(actividad.getString(R.string.please_choose_street), textoDialogo());
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        Spinner calles = (Spinner) ver(R.id.ZonaAzulConfirmacionCalles);
        // Finds the street by its description instead of relying on its index in the spinner.
        for (int i = 0; i < calles.getCount(); i++) {
            if (((ItemCalle) calles.getItemAtPosition(i)).getDescripcion().equals("Passeig de Prim")) calles.setSelection(i);
        }
        // The price showing up confirms that the street selection has been applied.
        esperar(() -> texto(R.id.ZonaAzulConfirmacionPrecioHora).equals("1.10 €/h"));
        // The first marker is the parking icon placed at the chosen street's latitude.
        Marker aparcamiento = MapsHost.markers().get(0);
        assertEquals(R.drawable.ic_google_maps_parking, MapsHost.iconResource(aparcamiento));
        assertEquals(41.1524, aparcamiento.getPosition().latitude, 0);
        // Choosing a street does not start anything on the server; only Iniciar does.
        assertNull(estanciaEnServidor());

        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulResume);

        ItemZonaAzulEstacionamiento estancia = estanciaGuardada();
        assertEquals("Passeig de Prim", estancia.getCalleDescripcion());
        assertEquals(41.1524, estancia.getLatitud(), 0);
        assertEquals(103, estanciaEnServidor().get("id_calle").getAsInt());
    }

    @Test
    public void withConfirmationOnThePopupShowsTheStayAndClosingItStartsNothing() {
        iniciarSesionEnReus();
        // Drawer index 9 opens settings and index 0 returns home, as the waits confirm.
        abrirMenu(9);
        esperar(() -> mostrada() instanceof FragMenuAjustes);
        ((SwitchButton) ver(R.id.ConfirmarEstancia)).setChecked(true);
        // The wait ends once the profile reports confirmation on and no dialog is open, so the
        // setting is in place before parking.
        esperar(() -> app().getPerfilConfirmacionEstancia() && dialogo() == null);
        abrirMenu(0);
        esperar(() -> mostrada() instanceof FragInicio);

        ver(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulConfirmacion);
        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        // The popup shows the plate and the short street description, "Llovera" rather than
        // "Carrer de Llovera".
        assertEquals("1234ABC", enDialogo(R.id.tvPlateDescription));
        assertEquals("Llovera", enDialogo(R.id.tvStreetDescription));
        // Declining closes the popup and leaves the server with no stay.
        dialogo().findViewById(R.id.dialogButtonNO).performClick();
        assertNull(dialogo());
        assertNull(estanciaEnServidor());

        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulResume);
        assertTrue(estanciaEnServidor() != null && estanciaGuardada() != null);
    }

    @Test
    public void withoutAVehicleConfirmingThePopupStartsNoStayAndStaysOnTheScreen() {
        // Before login, every vehicle is deleted on the server and stay confirmation is turned on
        // in the profile. The app therefore starts with no vehicles and with the popup enabled.
        String token = servidor.tokenOf(USUARIO);
        for (JsonElement v : ws("get_vehiculos", "api_token", token).getAsJsonArray("vehiculos")) {
            ws("del_vehiculo", "api_token", token, "id", v.getAsJsonObject().get("id").getAsString());
        }
        ws("modificar_usuario", "api_token", token, "nombre", "Laura", "email", USUARIO, "confirmar_estancia", "1");
        iniciarSesionEnReus();

        ver(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulConfirmacion);
        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        // With no vehicle, the popup shows "-" as the plate.
        assertEquals("-", enDialogo(R.id.tvPlateDescription));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> true);
        assertTrue(mostrada() instanceof FragZonaAzulConfirmacion);
        assertNull(estanciaEnServidor());
    }

    @Test
    public void parkingWhenAlreadyParkedFromAnotherDeviceKeepsTheServerStay() {
        iniciarSesionEnReus();
        ver(R.id.btnIniciarZonaAzul).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulConfirmacion);
        // The other device's stay (street 102) is created after the confirmation screen opens, so
        // the app does not yet know about it.
        aparcarDesdeOtroDispositivo(102);

        ver(R.id.ZonaAzulConfirmacionIniciar).performClick();
        // The server's refusal is shown. The app then goes home and keeps the server's stay in
        // street 102, with its notification, rather than the one it asked for.
        esperar(() -> "Ya tiene una estancia activa".equals(textoDialogo()));
        esperar(() -> mostrada() instanceof FragInicio && estanciaGuardada() != null);
        assertEquals("Raval de Santa Anna", estanciaGuardada().getCalleDescripcion());
        assertEquals(102, estanciaEnServidor().get("id_calle").getAsInt());
        assertNotNull(notificacionEstancia());
    }
}
