/*
 * Drives electric vehicle charging end to end on the phone: pick the car, scan a point's code,
 * start, watch the running charge and stop it. Each test logs in, then goes through the picker and
 * camera screens before FragEVStay shows the stay, and checks screens against the EVStay object
 * that FragEVStay holds. The backend's state is changed directly between taps, through its clock,
 * a card debt or ending the stay, to steer the answers the app gets. iniciarCarga, escanear and
 * carga are shared by the tests and expect the screen before them to be in the container.
 */
package com.ixbenor.fragments.carga_electrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;

public class ChargingTest extends AppTest {

    @Test
    public void aChargeStartedFromHomeWithTheElectricCarShowsInProgress() {
        iniciarSesion();
        vista(R.id.btnIniciarRecarga).performClick();
        esperar(() -> mostrada() instanceof FragSeleccionarEstacionCarga);
        Spinner vehiculos = (Spinner) ver(R.id.vehiculosElectricos);
        // The seed user has a single electric car, so the picker offers exactly one entry,
        // 5678DEF, and it is already selected.
        assertEquals(1, vehiculos.getCount());
        assertEquals("5678DEF", ((ItemVehiculo) vehiculos.getSelectedItem()).getMatricula());

        // A bare point code with no address around it goes straight to that point's info screen.
        escanear("EVP-0021");
        esperar(() -> mostrada() instanceof FragEVPointInfo);
        assertEquals("Punto 1", texto(R.id.evPointName));
        assertEquals("Planta -1, plaza 14", texto(R.id.evClusterName));
        assertEquals("5678DEF", texto(R.id.vehiclePlate));
        // The point has no blue zone notice for this stay.
        assertEquals(View.GONE, ver(R.id.alertZA).getVisibility());

        ver(R.id.btnStart).performClick();
        // The wait-for-connection dialog is already up right after Start, before the stay screen
        // replaces the point's screen.
        assertEquals(actividad.getString(R.string.ev_wait_for_connection_title), enDialogo(R.id.title));
        esperar(() -> mostrada() instanceof FragEVStay);
        assertTrue(carga().isActive());
        assertEquals(carga().getStartTime(), texto(R.id.txtStartDate));
        assertEquals("5678DEF", texto(R.id.txtPlate));
        assertEquals("Punto 1", texto(R.id.txtEvPoint));
        // While the charge runs, the end date row is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ver(R.id.endDateLayout).getVisibility());
    }

    @Test
    public void aRunningChargeCountsItsTimeAndStopsWithEndCostAndEnergy() {
        iniciarSesion();
        iniciarCarga("EVP-0021");
        // The duration starts empty, so the test first waits for a value and then for a different
        // one, which shows the counter ticking. Each pass of esperar advances the main looper by
        // 100 ms.
        esperar(() -> !texto(R.id.txtDuration).isEmpty());
        String antes = texto(R.id.txtDuration);
        esperar(() -> !texto(R.id.txtDuration).equals(antes));

        Button boton = (Button) ver(R.id.layFinalizarRecarga);
        boton.performClick();
        // The stop button is disabled as soon as it is tapped, before the confirmation is
        // answered. Answering NO enables it again and leaves the charge running.
        assertFalse(boton.isEnabled());
        dialogo().findViewById(R.id.dialogButtonNO).performClick();
        esperar(boton::isEnabled);
        assertTrue(carga().isActive());

        // One hour on the backend clock gives 22 kWh and 22 × 0.45 = 9.90 euros at the end.
        servidor.advanceClock(3600);
        boton.performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(actividad.getString(R.string.ev_disconnecting_from_ev_title), enDialogo(R.id.title));
        esperar(() -> !carga().isActive());
        assertEquals(View.VISIBLE, ver(R.id.endDateLayout).getVisibility());
        assertEquals(carga().getEndTime(), texto(R.id.txtEndDate));
        assertEnergiaYCoste(22.0, 9.90);
        // On an ended charge the stop button is relabelled to go back.
        assertEquals(actividad.getString(R.string.volver), boton.getText().toString());
    }

    @Test
    public void aChargeTheBlockedCardCouldNotPayEndsPendingWithoutCostOrEnergy() {
        iniciarSesion();
        iniciarCarga("EVP-0021");
        // The debt is set after the start and before the stop, so only the payment at the end
        // meets it.
        servidor.setCardDebt(USUARIO, 12);
        servidor.advanceClock(3600);
        ver(R.id.layFinalizarRecarga).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> !carga().isActive());
        assertEquals(View.VISIBLE, ver(R.id.pendingAlertLayout).getVisibility());
        // A charge that could not be paid shows the pending notice and hides the energy row.
        assertEquals(View.GONE, ver(R.id.energyLayout).getVisibility());
    }

    @Test
    public void aChargeEndedByTheChargingPointOpensEndedWhenItsPushArrives() {
        iniciarSesion();
        iniciarCarga("EVP-0021");
        // The app is left at home, so the push alone has to bring the stay screen back.
        ver(R.id.imgBack).performClick();
        esperar(() -> mostrada() instanceof FragInicio);

        servidor.advanceClock(1800);
        int id = servidor.endActiveEvStay(USUARIO);
        // The messaging service is created the way Android would create it, and it is handed the
        // push data directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                Map.of("app", "1", "comando", "50", "e_v_stay_id", String.valueOf(id), "titulo", "Recarga finalizada"), null));
        esperar(() -> mostrada() instanceof FragEVStay);
        assertEquals(id, carga().getId());
        assertFalse(carga().isActive());
        // Half an hour (1800) gives 11 kWh and 11 × 0.45 = 4.95 euros.
        assertEnergiaYCoste(11.0, 4.95);
    }

    @Test
    public void theScannerShowsTheServersMessageForANonChargerAndTakesThePointCodeFromAnAddress() {
        iniciarSesion();
        vista(R.id.btnIniciarRecarga).performClick();
        esperar(() -> mostrada() instanceof FragSeleccionarEstacionCarga);
        escanear("https://www.example.com/carta/21");
        esperar(() -> enDialogo(R.id.alert_text).equals("El c\u00f3digo le\u00eddo no corresponde a ning\u00fan punto de recarga"));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // Closing the notice returns to the picker, so a new scan can start from there.
        esperar(() -> mostrada() instanceof FragSeleccionarEstacionCarga);

        // Only the last segment, without "getStation?identity=", names the point; the start sends
        // that code, so the server answers about this point and not about an unknown one.
        escanear("https://carga.example.com/ev/getStation?identity=EVP-0022");
        esperar(() -> mostrada() instanceof FragEVPointInfo);
        ver(R.id.btnStart).performClick();
        // The start for EVP-0022 fails with the server's own message, and the user stays on the
        // point's screen.
        esperar(() -> enDialogo(R.id.message).equals("El punto de recarga est\u00e1 fuera de servicio"));
        assertEquals("No se ha podido realizar la conexi\u00f3n", enDialogo(R.id.title));
        assertTrue(mostrada() instanceof FragEVPointInfo);
    }

    @Test
    public void stoppingWithoutNetworkOrAfterTheServerEndedItSaysWhyAndKeepsTheChargeShown() {
        iniciarSesion();
        iniciarCarga("EVP-0021");
        Button boton = (Button) ver(R.id.layFinalizarRecarga);

        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so that it can be restored later in the same test.
        NetworkInfo conectada = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        boton.performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // Without a network, the app says so and sends nothing. Afterwards the charge stays active
        // and the stop button is enabled again.
        esperar(() -> enDialogo(R.id.alert_text).equals(actividad.getString(R.string.textoSinInternet)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(carga().isActive());
        assertTrue(boton.isEnabled());

        shadowOf(red).setActiveNetworkInfo(conectada);
        // The backend ends the stay while the screen still shows it as running.
        servidor.endActiveEvStay(USUARIO);
        boton.performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> enDialogo(R.id.message).equals("La recarga ya ha finalizado"));
        // The server's refusal is shown, but the stay on the screen keeps its active state.
        assertTrue(carga().isActive());
    }

    @Test
    public void answersThatArriveAfterTheScreenWasRecreatedLeaveTheAppAtHome() {
        iniciarSesion();
        iniciarCarga("EVP-0021");
        ver(R.id.layFinalizarRecarga).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        // The stop's answer arrives after the activity was recreated. The only check is that
        // recrear reaches the home screen within esperar's 15 seconds.
        recrear();

        vista(R.id.btnIniciarRecarga).performClick();
        esperar(() -> mostrada() instanceof FragSeleccionarEstacionCarga);
        escanear("EVP-0021");
        esperar(() -> mostrada() instanceof FragEVPointInfo);
        ver(R.id.btnStart).performClick();
        // This time it is the start's answer that arrives after the recreation.
        recrear();
    }

    /** The ended charge shows the server's energy and cost: 22 kW for the hours charged at 0.45 euros a kWh. */
    private void assertEnergiaYCoste(double kwh, double euros) {
        // Energy has a tolerance of 0.1 kWh and cost a tolerance of 0.05 euros. The text has to
        // match the object's own values exactly, for example "22.0 kWh".
        assertEquals(kwh, carga().getEnergyConsumed(), 0.1);
        assertEquals(euros, carga().getCost(), 0.05);
        assertEquals(carga().getEnergyConsumed() + " kWh", texto(R.id.txtEnergyConsumed));
        // The cost is formatted to two decimals in the default locale, so the decimal mark follows
        // that locale.
        assertEquals(String.format(Locale.getDefault(), "%.2f \u20ac", carga().getCost()), texto(R.id.txtCost));
    }

    /** From the home screen: the charge button, the scan of that point's code, Start, up to the charge's screen. */
    private void iniciarCarga(String codigo) {
        vista(R.id.btnIniciarRecarga).performClick();
        esperar(() -> mostrada() instanceof FragSeleccionarEstacionCarga);
        escanear(codigo);
        esperar(() -> mostrada() instanceof FragEVPointInfo);
        ver(R.id.btnStart).performClick();
        esperar(() -> mostrada() instanceof FragEVStay);
    }

    /** From the picker: the scan button opens the camera, which is handed the text as the scanner would. */
    private void escanear(String texto) {
        // The camera permission is granted before the tap, because the tap is expected to reach
        // the camera screen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ver(R.id.EscanearCodigoQr).performClick();
        esperar(() -> mostrada() instanceof FragRecargaElectricaCamara);
        ((FragRecargaElectricaCamara) mostrada()).handleResult(new Result(texto, null, null, BarcodeFormat.QR_CODE));
    }

    /**
     * Valid only while FragEVStay is in the container; on any other screen the cast fails.
     */
    private EVStay carga() {
        return ((FragEVStay) mostrada()).evStay;
    }
}
