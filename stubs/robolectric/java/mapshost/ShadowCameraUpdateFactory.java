// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. Without the host, CameraUpdateFactory has no factory and throws "CameraUpdateFactory
// is not initialized"; this shadow makes the camera updates the app asks for, and the stand-in's
// GoogleMap applies them to its camera position.
package mapshost;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Only newLatLngZoom, the one factory method the app calls; the others still throw "not initialized". */
@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {

    /** What a CameraUpdate made here carries: a target and a zoom, keeping tilt and bearing. */
    static final class Move {
        final LatLng target;
        final float zoom;

        Move(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }

        CameraPosition applyTo(CameraPosition from) {
            // Unlike the real map, the zoom is not clamped to the map's zoom range, so 30 stays
            // 30.
            return new CameraPosition(target, zoom, from.tilt, from.bearing);
        }
    }

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(new Move(latLng, zoom))));
    }

    /** The Move inside an update made here (CameraUpdate.zza() is the library's accessor of its wrapper). */
    static Move moveOf(CameraUpdate update) {
        if (update == null) throw new NullPointerException("update must not be null");
        Object move = ObjectWrapper.unwrap(update.zza());
        if (!(move instanceof Move)) throw new IllegalArgumentException("not a camera update of the maps host stand-in");
        return (Move) move;
    }
}
