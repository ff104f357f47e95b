// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. The stand-in is set up in src/test/resources/robolectric.properties (shadows= and
// instrumentedPackages=com.google.android.gms.maps), so the app's start and the tests both use it.
// This class is what a caller uses: the maps made, what the app put on them, and the user's clicks.
package mapshost;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The maps made by MapFragment.getMapAsync and MapView.getMapAsync (one per fragment or view; the
 * list starts empty in each test) and the clicks a user would make on them. A map's onMapReady
 * callback is posted on the main looper: idle it before reading what the callback put on the map.
 */
public final class MapsHost {

    private MapsHost() {
    }

    /** The map made last, or null when none has been made. */
    public static GoogleMap lastMap() {
        List<GoogleMap> made = ShadowGoogleMap.made();
        return made.isEmpty() ? null : made.get(made.size() - 1);
    }

    /** Every map made, oldest first. */
    public static List<GoogleMap> maps() {
        return Collections.unmodifiableList(new ArrayList<>(ShadowGoogleMap.made()));
    }

    /** The fragment's map, or null before its first getMapAsync. */
    public static GoogleMap mapOf(MapFragment fragment) {
        return ShadowMapFragment.of(fragment).map;
    }

    /** The view's map, or null before its first getMapAsync. */
    public static GoogleMap mapOf(MapView view) {
        return ShadowMapView.of(view).map;
    }

    /** The markers now on the last map made, in the order they were added. */
    public static List<Marker> markers() {
        GoogleMap map = lastMap();
        if (map == null) throw new IllegalStateException("no map has been made");
        return markers(map);
    }

    /** The markers now on map (clear() removes them), in the order they were added. */
    public static List<Marker> markers(GoogleMap map) {
        return Collections.unmodifiableList(new ArrayList<>(ShadowGoogleMap.of(map).markers));
    }

    /** The first marker on map with this title, or null. */
    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : ShadowGoogleMap.of(map).markers) {
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /** The map the marker was added to. */
    public static GoogleMap mapOf(Marker marker) {
        return ShadowMarker.of(marker).map;
    }

    /** The drawable id of the marker's icon (BitmapDescriptorFactory.fromResource), or 0 for the default icon. */
    public static int iconResource(Marker marker) {
        return ShadowBitmapDescriptorFactory.resourceOf(ShadowMarker.of(marker).icon);
    }

    /** Whether map.clear() has taken the marker off its map. */
    public static boolean isRemoved(Marker marker) {
        return ShadowMarker.of(marker).removed;
    }

    /** Where the map's camera is (the same as map.getCameraPosition()). */
    public static CameraPosition camera(GoogleMap map) {
        return ShadowGoogleMap.of(map).camera;
    }

    /** The adapter set with setInfoWindowAdapter, or null. */
    public static GoogleMap.InfoWindowAdapter infoWindowAdapter(GoogleMap map) {
        return ShadowGoogleMap.of(map).infoWindowAdapter;
    }

    /** The marker whose info window is showing on map, or null. */
    public static Marker infoWindowMarker(GoogleMap map) {
        return ShadowGoogleMap.of(map).infoWindowMarker;
    }

    /**
     * The info window showing on map, or null: the adapter's getInfoWindow view, or its
     * getInfoContents view inside a plain frame, or a default frame with the title and snippet.
     */
    public static View infoWindow(GoogleMap map) {
        return ShadowGoogleMap.of(map).infoWindow;
    }

    /**
     * Clicks the marker as a user would: calls the map's OnMarkerClickListener, and unless that
     * returns true, does what the real map does by default: moves the camera to the marker and
     * shows its info window through the InfoWindowAdapter (getInfoWindow, then getInfoContents).
     * Returns what the listener returned (false when there is none).
     */
    public static boolean clickMarker(Marker marker) {
        ShadowMarker m = ShadowMarker.of(marker);
        if (m.removed) throw new IllegalStateException("the marker \"" + m.title + "\" is no longer on the map");
        ShadowGoogleMap map = ShadowGoogleMap.of(m.map);
        boolean consumed = map.onMarkerClickListener != null && map.onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            // The real map animates the camera to the marker; here it moves there at once, keeping
            // zoom, tilt and bearing.
            map.camera = new CameraPosition(m.position, map.camera.zoom, map.camera.tilt, map.camera.bearing);
            map.showInfoWindow(marker);
        }
        return consumed;
    }

    /** Clicks the marker's info window, which must be showing: calls the map's OnInfoWindowClickListener, if any. */
    public static void clickInfoWindow(Marker marker) {
        ShadowMarker m = ShadowMarker.of(marker);
        ShadowGoogleMap map = ShadowGoogleMap.of(m.map);
        if (map.infoWindowMarker != marker) throw new IllegalStateException("the info window of the marker \"" + m.title + "\" is not showing");
        if (map.onInfoWindowClickListener != null) map.onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /** Clicks the map away from any marker: closes the info window, then calls the map's OnMapClickListener, if any. */
    public static void clickMap(GoogleMap map, LatLng point) {
        ShadowGoogleMap m = ShadowGoogleMap.of(map);
        m.closeInfoWindow();
        if (m.onMapClickListener != null) m.onMapClickListener.onMapClick(point);
    }
}
