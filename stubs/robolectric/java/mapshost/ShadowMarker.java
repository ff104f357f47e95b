// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. A marker of the stand-in keeps what the app gives it (position, title, snippet, tag,
// icon) and whether its info window is showing; it is drawn nowhere.
package mapshost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * The Marker members the app calls, plus showInfoWindow and isInfoWindowShown. Other members reach
 * the stand-in's delegate and throw UnsupportedOperationException.
 */
@Implements(value = Marker.class, isInAndroidSdk = false)
public class ShadowMarker {

    @RealObject
    private Marker realMarker;

    GoogleMap map;
    LatLng position;
    String title;
    String snippet;
    Object tag;
    BitmapDescriptor icon;
    boolean removed;

    static ShadowMarker of(Marker marker) {
        return Shadow.extract(marker);
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected String getSnippet() {
        return snippet;
    }

    @Implementation
    protected void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Implementation
    protected Object getTag() {
        return tag;
    }

    @Implementation
    protected void setTag(Object tag) {
        this.tag = tag;
    }

    @Implementation
    protected void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    @Implementation
    protected void showInfoWindow() {
        if (!removed) ShadowGoogleMap.of(map).showInfoWindow(realMarker);
    }

    @Implementation
    protected void hideInfoWindow() {
        ShadowGoogleMap m = ShadowGoogleMap.of(map);
        if (m.infoWindowMarker == realMarker) m.closeInfoWindow();
    }

    @Implementation
    protected boolean isInfoWindowShown() {
        return ShadowGoogleMap.of(map).infoWindowMarker == realMarker;
    }

    // A marker is equal only to itself, as the host's markers are.
    @Implementation
    public boolean equals(Object other) {
        return realMarker == other;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realMarker);
    }
}
