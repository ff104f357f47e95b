// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. Without the host, a MapFragment never calls getMapAsync's callback; with this shadow
// it hands the callback its GoogleMap, posted on the main looper as the real one is, and shows a
// plain grey view where the map would be. The fragment's lifecycle is a plain Fragment's: the
// library's Play services code is not run.
package mapshost;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = MapFragment.class, isInAndroidSdk = false)
public class ShadowMapFragment {

    /** The grey of the placeholder drawn where the map would be. */
    static final int PLACEHOLDER_GREY = 0xFFE5E3DF;

    @RealObject
    private MapFragment realFragment;

    /** The fragment's one map, made on the first getMapAsync. */
    GoogleMap map;

    static ShadowMapFragment of(MapFragment fragment) {
        return Shadow.extract(fragment);
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("getMapAsync must be called on the main thread.");
        if (callback == null) throw new NullPointerException("callback must not be null.");
        // Unlike the real fragment, which holds callbacks until it is created, this makes the map
        // and answers even before onCreate.
        if (map == null) {
            Activity activity = realFragment.getActivity();
            map = ShadowGoogleMap.make(activity != null ? activity : RuntimeEnvironment.getApplication());
        }
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(PLACEHOLDER_GREY);
        placeholder.setClickable(true);
        return placeholder;
    }

    // The lifecycle calls only what android.app.Fragment does (it records that the super call was made).

    @Implementation
    protected void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        reflector(FragmentReflector.class, realFragment).onInflate(activity, attrs, savedInstanceState);
    }

    @Implementation
    protected void onAttach(Activity activity) {
        reflector(FragmentReflector.class, realFragment).onAttach(activity);
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(FragmentReflector.class, realFragment).onCreate(savedInstanceState);
    }

    @Implementation
    protected void onStart() {
        reflector(FragmentReflector.class, realFragment).onStart();
    }

    @Implementation
    protected void onResume() {
        reflector(FragmentReflector.class, realFragment).onResume();
    }

    @Implementation
    protected void onPause() {
        reflector(FragmentReflector.class, realFragment).onPause();
    }

    @Implementation
    protected void onStop() {
        reflector(FragmentReflector.class, realFragment).onStop();
    }

    @Implementation
    protected void onDestroyView() {
        reflector(FragmentReflector.class, realFragment).onDestroyView();
    }

    @Implementation
    protected void onDestroy() {
        reflector(FragmentReflector.class, realFragment).onDestroy();
    }

    @Implementation
    protected void onLowMemory() {
        reflector(FragmentReflector.class, realFragment).onLowMemory();
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
        reflector(FragmentReflector.class, realFragment).onSaveInstanceState(outState);
    }

    /**
     * This is empty in the stub, while the real MapFragment passes ambient changes on to its map.
     */
    @Implementation
    protected void onEnterAmbient(Bundle ambientDetails) {
    }

    @Implementation
    protected void onExitAmbient() {
    }

    /** android.app.Fragment's own bodies of the lifecycle methods MapFragment overrides. */
    @ForType(Fragment.class)
    public interface FragmentReflector {
        @Direct void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState);
        @Direct void onAttach(Activity activity);
        @Direct void onCreate(Bundle savedInstanceState);
        @Direct void onStart();
        @Direct void onResume();
        @Direct void onPause();
        @Direct void onStop();
        @Direct void onDestroyView();
        @Direct void onDestroy();
        @Direct void onLowMemory();
        @Direct void onSaveInstanceState(Bundle outState);
    }
}
