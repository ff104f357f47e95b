// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. Without the host, a MapView never calls getMapAsync's callback; with this shadow it
// hands the callback its GoogleMap, posted on the main looper as the real one is. The view stays
// an empty FrameLayout, grey once onCreate is forwarded to it; the forwarded lifecycle calls do
// nothing else (the library's Play services code is not run).
package mapshost;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {

    @RealObject
    private MapView realView;

    /** The view's one map, made on the first getMapAsync. */
    GoogleMap map;

    static ShadowMapView of(MapView view) {
        return Shadow.extract(view);
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("getMapAsync() must be called on the main thread");
        if (callback == null) throw new NullPointerException("callback must not be null.");
        // Unlike the real MapView, which answers only after onCreate is forwarded, this answers
        // whenever it is called.
        if (map == null) {
            Context context = realView.getContext();
            map = ShadowGoogleMap.make(context);
        }
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        realView.setBackgroundColor(ShadowMapFragment.PLACEHOLDER_GREY);
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onLowMemory() {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void onEnterAmbient(Bundle ambientDetails) {
    }

    @Implementation
    protected void onExitAmbient() {
    }
}
