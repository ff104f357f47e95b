// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. A GoogleMap of the stand-in keeps what the app hands it: the markers, the camera
// position, the info window adapter, the click listeners and the my-location switch. Clicks come
// from the caller through MapsHost, as they would come from the user on the real map.
package mapshost;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * The GoogleMap members the app calls (addMarker, clear, animateCamera, moveCamera,
 * setInfoWindowAdapter, setOnMarkerClickListener, setOnMapClickListener, setMyLocationEnabled),
 * plus the readers getCameraPosition and isMyLocationEnabled and setOnInfoWindowClickListener.
 * Other members reach the stand-in's delegate and throw UnsupportedOperationException.
 */
@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {

    /** Every map made in this test (for this application object), oldest first. */
    private static final List<GoogleMap> made = new ArrayList<>();
    private static Application madeFor;

    @RealObject
    private GoogleMap realMap;

    private Context context;
    final List<Marker> markers = new ArrayList<>();
    /** The camera starts at 0,0 and zoom 0 (GoogleMapOptions from the layout are not read). */
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    GoogleMap.InfoWindowAdapter infoWindowAdapter;
    GoogleMap.OnMarkerClickListener onMarkerClickListener;
    GoogleMap.OnMapClickListener onMapClickListener;
    GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener;
    boolean myLocationEnabled;
    Marker infoWindowMarker;
    View infoWindow;

    /** A new map for a MapFragment or MapView; context is its activity (or the application). */
    static GoogleMap make(Context context) {
        GoogleMap map = Delegates.construct(GoogleMap.class);
        of(map).context = context;
        made().add(map);
        return map;
    }

    /**
     * The maps made in this test. Robolectric gives each test a new application object, so the
     * list starts again when the application changes (Robolectric runs no @Resetter of shadows
     * given in robolectric.properties).
     */
    static List<GoogleMap> made() {
        Application application = RuntimeEnvironment.getApplication();
        if (madeFor != application) {
            made.clear();
            madeFor = application;
        }
        return made;
    }

    static ShadowGoogleMap of(GoogleMap map) {
        return Shadow.extract(map);
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        if (options == null) throw new NullPointerException("MarkerOptions must not be null.");
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        // Only position, title, snippet and icon are kept; anchor, alpha, rotation, visibility and
        // the other options are dropped.
        Marker marker = Delegates.construct(Marker.class);
        ShadowMarker m = ShadowMarker.of(marker);
        m.map = realMap;
        m.position = options.getPosition();
        m.title = options.getTitle();
        m.snippet = options.getSnippet();
        m.icon = options.getIcon();
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected void clear() {
        closeInfoWindow();
        for (Marker marker : markers) ShadowMarker.of(marker).removed = true;
        markers.clear();
    }

    // The real map animates; the stand-in's camera is where the animation ends, at once.
    @Implementation
    protected void animateCamera(CameraUpdate update) {
        camera = ShadowCameraUpdateFactory.moveOf(update).applyTo(camera);
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        camera = ShadowCameraUpdateFactory.moveOf(update).applyTo(camera);
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Implementation
    protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    @Implementation
    protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    @Implementation
    protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    // Like the real map, turning the my-location layer on needs a location permission.
    @Implementation
    protected void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    @Implementation
    protected boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Shows marker's info window as the real map does: the adapter's getInfoWindow, else its
     * getInfoContents inside a plain frame, else (no adapter view) a default window with the title
     * and snippet, which a marker without a title does not get.
     */
    void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) window = frame(contents);
            }
        }
        if (window == null) {
            ShadowMarker m = ShadowMarker.of(marker);
            if (m.title == null) {
                closeInfoWindow();
                return;
            }
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(m.title);
            texts.addView(title);
            if (m.snippet != null) {
                TextView snippet = new TextView(context);
                snippet.setText(m.snippet);
                texts.addView(snippet);
            }
            window = frame(texts);
        }
        // The real map lays the window out to draw it into the map.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.measure(unspecified, unspecified);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        infoWindowMarker = marker;
        // The real map draws a snapshot of the view; here the live view is kept, so later changes
        // to it show.
        infoWindow = window;
    }

    void closeInfoWindow() {
        infoWindowMarker = null;
        infoWindow = null;
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(context);
        // The real map draws the view into an image, but here it is attached to a frame, so it is
        // first taken from any earlier parent; addView would throw otherwise.
        if (contents.getParent() instanceof ViewGroup) ((ViewGroup) contents.getParent()).removeView(contents);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }
}
