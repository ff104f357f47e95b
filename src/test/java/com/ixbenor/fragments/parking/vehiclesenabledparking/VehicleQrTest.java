/*
 * Logs in at a simulated position, opens drawer entry 12 and taps the only enabled vehicle to
 * reach the QR screen. The first test checks the decoded code, the plate, the name and the colour
 * filter. Both tests check which car park ParkingManager keeps for the position. They differ only
 * in where the phone is: at a point with no car park within 50 m, or close to Estació.
 */
package com.ixbenor.fragments.parking.vehiclesenabledparking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.data.ParkingManager;
import com.ixbenor.fragments.parking.startstayparking.VQRStartStayParkingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VehicleQrTest extends AppTest {

    @Test
    public void showingAVehicleQrDrawsItsCodeAndDetailsAndKeepsTheCarPark() throws Exception {
        mostrarQrEn(41.1548, 1.1078);

        // leerQr decodes the image drawn in the ImageView, and the result must be the vehicle's
        // code text.
        assertEquals("VQR-1234ABC-7F3A", leerQr((ImageView) ver(R.id.qrVehicleQrCodeIv)));
        assertEquals("1234ABC", texto(R.id.qrVehicleCarRegistrationTv));
        assertEquals("Mi coche", texto(R.id.qrVehicleNameModelTv));
        // The colour is checked as a filter of red with SRC_ATOP on the image, compared with
        // equals against a new filter.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), ((ImageView) ver(R.id.qrVehicleCarColorTv)).getColorFilter());
        // No car park within 50 m of the centre: the first one the server lists is kept.
        esperar(() -> "Parking Centre".equals(ParkingManager.getInstance().getParkingName(actividad)));
    }

    @Test
    public void theCarParkWithin50MetresIsKeptRatherThanTheFirst() {
        mostrarQrEn(41.1539, 1.1013);

        esperar(() -> "Parking Estaci\u00f3".equals(ParkingManager.getInstance().getParkingName(actividad)));
        // The phone kept alongside the name also comes from the Estació car park.
        assertEquals("977000105", ParkingManager.getInstance().getParkingPhone(actividad));
    }

    /** From the start: logged in where the phone says, drawer "QR car-park entry", the only enabled vehicle. */
    private void mostrarQrEn(double lat, double lng) {
        // Permission is granted before login, so the position set next can be read by the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        iniciarSesion();
        situarEn(lat, lng);
        // Waits for the activity's geolocation to report this latitude before opening the screen,
        // so the car park is chosen from this position.
        esperar(() -> actividad.geolocalizacion().getLatitud() == lat);

        abrirMenu(12);
        esperar(() -> mostrada() instanceof VehiclesEnabledParkingFragment);
        ListView lista = (ListView) ver(R.id.vehiclesEnabledParkingList);
        ListAdapter a = lista.getAdapter();
        // Exactly one enabled vehicle is expected.
        assertEquals(1, a.getCount());
        // The click goes to the row's inner layoutVehiculo view, not through the ListView's item
        // click.
        a.getView(0, null, lista).findViewById(R.id.layoutVehiculo).performClick();
        esperar(() -> mostrada() instanceof VQRStartStayParkingFragment);
    }
}
