// Stands in for Google Play services' fused location provider, which needs the Play services app that the
// host (Robolectric) lacks: getCurrentLocation and getLastLocation answer with the last position Robolectric's
// LocationManager holds, where a test puts it as the device's GPS would. src/test/resources/robolectric.properties
// installs it for every run.
package locationhost;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return cliente(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return cliente(context);
    }

    private static FusedLocationProviderClient cliente(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only NETWORK_PROVIDER is read and call arguments are ignored; every other method returns
        // null, where the real client returns a Task.
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class},
                (proxy, metodo, args) -> metodo.getName().equals("getCurrentLocation") || metodo.getName().equals("getLastLocation")
                        ? Tasks.forResult(lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) : null);
    }
}
