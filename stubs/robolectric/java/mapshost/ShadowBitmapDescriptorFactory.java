// Stands in for the maps host (Google Play services' map), which can't be had here, and draws no
// real map. Without the host, BitmapDescriptorFactory throws "IBitmapDescriptorFactory is not
// initialized"; this shadow makes the marker icons the app asks for. An icon keeps the id of its
// drawable and draws nothing.
package mapshost;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Only fromResource, the one factory method the app calls; the others still throw "not initialized". */
@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptorFactory {

    /** What a BitmapDescriptor made here carries. */
    static final class ResourceIcon {
        final int resourceId;

        ResourceIcon(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    @Implementation
    protected static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(new ResourceIcon(resourceId)));
    }

    /** The drawable id of an icon made here, or 0 (no icon, or one made otherwise). */
    static int resourceOf(BitmapDescriptor icon) {
        if (icon == null) return 0;
        Object o = ObjectWrapper.unwrap(icon.zza());
        return o instanceof ResourceIcon ? ((ResourceIcon) o).resourceId : 0;
    }
}
