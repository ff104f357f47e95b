/*
 * Checks the charging stations screen from drawer row 5, with location permission granted and the
 * device placed at a fixed position. It covers the list of three clusters with their distances,
 * the city filter, the cluster dialog, and the map with one marker per cluster plus one for the
 * user. Views are driven through real touches and clicks. The maps are reached through MapsHost,
 * which gives the GoogleMap behind a MapFragment and its markers. Pulling to refresh needs help
 * from the test, because the layout calls its listener only when a view animation ends.
 */
package com.ixbenor.fragments.menu.menu_estaciones_carga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.api.models.Cluster;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mapshost.MapsHost;

public class StationsTest extends AppTest {

    @Test
    public void theStationsListIsOrderedByDistanceFiltersByCityAndOpensAClustersDialog() {
        abrirEstaciones();

        // The first load goes out before the position is known; pulling down reloads with it.
        deslizarHaciaAbajo(actividad.findViewById(R.id.pullToRefresh));
        // Distances are filled in only once the reload made with the known position has come back,
        // so a positive distance on row 0 marks that load.
        esperar(() -> cluster(0).getDistance() > 0);
        assertEquals("Parking Centre", texto(fila(0), R.id.ParkingDescripcion));
        // The row shows the cluster's distance in metres, followed by " m".
        assertEquals(cluster(0).getDistance() + " m", texto(fila(0), R.id.ParkingDistancia));
        assertEquals("Plaça del Mercadal", cluster(1).getName());

        // Row 2 of the city dialog leaves one cluster. Row 0, all cities, brings back all three.
        filtrar(2);
        esperar(() -> lista().getCount() == 1);
        assertEquals("Port de Cambrils", cluster(0).getName());
        filtrar(0);
        esperar(() -> lista().getCount() == 3);

        lista().performItemClick(fila(0), 0, cluster(0).getId());
        Dialog dialogo = dialogo();
        assertEquals("Parking Centre", ((TextView) dialogo.findViewById(R.id.name)).getText().toString());
        assertEquals(texto(fila(0), R.id.ParkingDistancia), ((TextView) dialogo.findViewById(R.id.distance)).getText().toString());
        // Parking Centre has two charging points, and one of them is free.
        assertEquals("2", ((TextView) dialogo.findViewById(R.id.total_ev_points)).getText().toString());
        assertEquals("1", ((TextView) dialogo.findViewById(R.id.free_ev_points)).getText().toString());
        // The dialog's own map must hold a marker titled with the cluster's name, at the cluster's
        // coordinates.
        Marker marcador = MapsHost.marker(mapa(R.id.ParkingsMapaStation), "Parking Centre");
        assertEquals(new LatLng(41.1552, 1.1086), marcador.getPosition());
    }

    @Test
    public void theMapShowsEveryClusterAndTheUserAndAClustersMarkerOpensItsDialog() {
        abrirEstaciones();

        actividad.findViewById(R.id.layoutVerMapa).performClick();
        // Four markers: one for each of the three clusters and one for the user. The user's marker
        // is the fourth, at the position set by situarEn.
        esperar(() -> mapa(R.id.ParkingsMapasParking) != null && MapsHost.markers(mapa(R.id.ParkingsMapasParking)).size() == 4);
        GoogleMap mapa = mapa(R.id.ParkingsMapasParking);
        // The user's marker is told apart from the clusters' markers by its walker icon.
        assertEquals(R.drawable.ic_google_maps_walker, MapsHost.iconResource(MapsHost.markers(mapa).get(3)));
        assertEquals(new LatLng(41.1548, 1.1078), MapsHost.markers(mapa).get(3).getPosition());

        // Tapping a cluster's marker must open the same dialog as tapping its row in the list.
        MapsHost.clickMarker(MapsHost.marker(mapa, "Port de Cambrils"));
        esperar(() -> dialogo() != null && dialogo().findViewById(R.id.name) != null);
        assertEquals("Port de Cambrils", ((TextView) dialogo().findViewById(R.id.name)).getText().toString());
    }

    /** At Reus centre, from the start up to the home screen, then the drawer's charging stations row. */
    private void abrirEstaciones() {
        // Location permissions are granted before login, so the app can read the position set by
        // situarEn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        situarEn(41.1548, 1.1078);
        iniciarSesion();
        abrirMenu(5);
        // The first load, sent before the position is known, already lists all three clusters.
        esperar(() -> lista() != null && lista().getCount() == 3);
    }

    /**
     * A finger pulling the list down, as the user does to refresh. The layout calls its refresh
     * listener when its spinner's view animation ends, which Robolectric never reports to the view,
     * so the test reports it.
     */
    private void deslizarHaciaAbajo(SwipeRefreshLayout capa) {
        long t = SystemClock.uptimeMillis();
        // Every event shares one timestamp. The finger goes down at y 10, then moves down in 30
        // steps of 30 pixels to y 900, far enough for the layout to start refreshing.
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        // This only shows that the spinner started. The refresh listener has not been called yet.
        assertTrue(capa.isRefreshing());
        try {
            // Calls View.onAnimationEnd by reflection on mCircleView, the end that Robolectric
            // never reports. A missing field or method ends the test with an AssertionError.
            Field circulo = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circulo.setAccessible(true);
            Method finAnimacion = View.class.getDeclaredMethod("onAnimationEnd");
            finAnimacion.setAccessible(true);
            finAnimacion.invoke(circulo.get(capa));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The filter icon, the city at that row of the dialog (0 is "all"), OK. */
    private void filtrar(int fila) {
        actividad.findViewById(R.id.ivFilter).performClick();
        Dialog filtro = dialogo();
        ((ListView) filtro.findViewById(R.id.lvCities)).setItemChecked(fila, true);
        filtro.findViewById(R.id.dialogButtonOK).performClick();
    }

    /** The map of the map fragment with that id, once getMapAsync has called back, or null. */
    private GoogleMap mapa(int id) {
        // Running the main looper first lets a pending getMapAsync callback run, so the map can be
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        MapFragment fragmento = (MapFragment) actividad.getFragmentManager().findFragmentById(id);
        return fragmento == null ? null : MapsHost.mapOf(fragmento);
    }

    private ListView lista() {
        return actividad.findViewById(R.id.ListParkings);
    }

    private Cluster cluster(int i) {
        // The list's items are Cluster objects, so their names, ids and distances can be read
        // directly.
        return (Cluster) lista().getItemAtPosition(i);
    }

    private View fila(int i) {
        return lista().getAdapter().getView(i, null, lista());
    }

    private String texto(View fila, int id) {
        return texto(fila.findViewById(id));
    }
}
