/*
 * Checks the car-park screen opened from drawer entry 4. It covers ordering by distance from a
 * simulated position, the detail dialog with free spaces and a map marker, and the navigation
 * intents sent to Google Maps. It also covers the map of all car parks and filtering by city. Map
 * state is read through MapsHost, which exposes the last map created, its markers and marker
 * clicks. Navigation is checked with Robolectric's queue of started activities.
 */
package com.ixbenor.fragments.menu.menu_parkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.objects.Parking.ItemParking;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mapshost.MapsHost;

public class ParkingsTest extends AppTest {

    @Test
    public void findingACarParkListsTheNearestFirstShowsItsMapsAndGivesDirections() {
        // Location permission is granted before login and before the position is set. Only this
        // test grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        iniciarSesion();
        // From this position the list must be ordered Port, Estació, Centre.
        situarEn(41.0670, 1.0597);

        abrirMenu(4);
        esperar(() -> mostrada() instanceof FragMenuParkings && lista().getAdapter() != null);
        assertEquals("Parking del Port", parking(0).getDescripcion());
        assertEquals("Parking Estaci\u00f3", parking(1).getDescripcion());
        assertEquals("Parking Centre", parking(2).getDescripcion());

        // performItemClick needs a row view, so the adapter builds one for position 0. The row's
        // adapter id is passed along with it.
        lista().performItemClick(lista().getAdapter().getView(0, null, lista()), 0, lista().getAdapter().getItemId(0));
        esperar(() -> true);
        assertEquals("Parking del Port", texto(dialogo().findViewById(R.id.ParkingDescripcion)));
        TextView libres = dialogo().findViewById(R.id.ParkingLibres);
        assertEquals("120", texto(libres));
        // The 120 free spaces must be drawn in the green colour resource.
        assertEquals(actividad.getResources().getColor(R.color.verde), libres.getCurrentTextColor());
        assertNotNull(MapsHost.marker(MapsHost.lastMap(), "Parking del Port"));
        dialogo().findViewById(R.id.como_llegar_coche).performClick();
        // mode=d asks Google Maps for driving directions to the car park's coordinates.
        assertNavegacion("google.navigation:q=41.066,1.061&mode=d");
        dialogo().cancel();

        ver(R.id.layoutVerMapa).performClick();
        esperar(() -> true);
        GoogleMap todos = MapsHost.lastMap();
        // Four markers here, against three on the same map in the next test, which grants no
        // location permission.
        assertEquals(4, MapsHost.markers(todos).size());
        MapsHost.clickMarker(MapsHost.marker(todos, "Parking Estaci\u00f3"));
        assertEquals("Parking Estaci\u00f3", texto(dialogo().findViewById(R.id.ParkingDescripcion)));
        dialogo().findViewById(R.id.como_llegar_pie).performClick();
        // The car park chosen from the map gives walking directions (mode=w).
        assertNavegacion("google.navigation:q=41.1538,1.1012&mode=w");
    }

    @Test
    public void theMapOfAllCarParksOpensAgainAfterTheScreenIsOpenedAgainFromTheMenu() {
        iniciarSesion();
        abrirMenu(4);
        esperar(() -> mostrada() instanceof FragMenuParkings && lista().getAdapter() != null);
        ver(R.id.layoutVerMapa).performClick();
        esperar(() -> true);
        dialogo().cancel();

        abrirMenu(0);
        // Waits until another screen replaces the car-park screen, so the checks after reopening
        // run on a newly shown instance.
        esperar(() -> !(mostrada() instanceof FragMenuParkings));
        abrirMenu(4);
        esperar(() -> mostrada() instanceof FragMenuParkings && lista().getAdapter() != null);
        ver(R.id.layoutVerMapa).performClick();
        esperar(() -> true);
        // Reopened from the menu, the all-parks map must still show its three markers.
        assertEquals(3, MapsHost.markers(MapsHost.lastMap()).size());
    }

    private void assertNavegacion(String uri) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive launches in order.
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(uri, intent.getDataString());
        // The intent must target the Google Maps package, not just any app that handles the URI.
        assertEquals("com.google.android.apps.maps", intent.getPackage());
    }

    @Test
    public void filteringByCityKeepsItsCarParksAndACityWithoutAnyShowsNoResults() {
        iniciarSesion();
        abrirMenu(4);
        esperar(() -> mostrada() instanceof FragMenuParkings && lista().getAdapter() != null);

        filtrarPorCiudad(2);
        // Row 2 is Cambrils, which keeps only Parking del Port, and the no-results image stays
        // hidden.
        assertEquals(1, lista().getAdapter().getCount());
        assertEquals("Parking del Port", parking(0).getDescripcion());
        assertEquals(View.GONE, ver(R.id.ivNoResults).getVisibility());

        filtrarPorCiudad(3);
        // Row 3 is Salou, which has no car parks, so the list is empty and the no-results image
        // shows.
        assertEquals(0, lista().getAdapter().getCount());
        assertEquals(View.VISIBLE, ver(R.id.ivNoResults).getVisibility());
    }

    /** The filter icon, then the row of the city dialog (0 is "all", then the active towns: Reus, Cambrils, Salou). */
    private void filtrarPorCiudad(int fila) {
        ver(R.id.ivFilter).performClick();
        ListView ciudades = dialogo().findViewById(R.id.lvCities);
        // The row view is built from the adapter, and the row index is passed as both position and
        // id.
        ciudades.performItemClick(ciudades.getAdapter().getView(fila, null, ciudades), fila, fila);
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> true);
    }

    private ListView lista() {
        return (ListView) ver(R.id.ListParkings);
    }

    private ItemParking parking(int i) {
        ListAdapter a = lista().getAdapter();
        // The cast fails if the adapter holds anything other than ItemParking.
        return (ItemParking) a.getItem(i);
    }
}
