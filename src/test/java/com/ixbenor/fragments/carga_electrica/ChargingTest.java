package com.ixbenor.fragments.carga_electrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChargingTest extends AppTest {

    @Test
    public void startingAChargeFromHomeShowsItInProgress() {
        iniciarSesion();
        vista(R.id.btnIniciarRecarga).performClick();
        esperar(() -> actual() instanceof FragSeleccionarEstacionCarga);
        Spinner vehiculos = (Spinner) actual().getView().findViewById(R.id.vehiculosElectricos);
        assertEquals("5678DEF", ((ItemVehiculo) vehiculos.getSelectedItem()).getMatricula());

        escanear("https://qr.example.com/ev/EVP-0021");
        esperar(() -> actual() instanceof FragEVPointInfo);
        assertEquals("Planta -1, plaza 14", texto(R.id.evClusterName));
        assertEquals("5678DEF", texto(R.id.vehiclePlate));

        actual().getView().findViewById(R.id.btnStart).performClick();
        esperar(() -> actual() instanceof FragEVStay);
        EVStay carga = ((FragEVStay) actual()).evStay;
        assertTrue(carga.isActive());
        assertEquals("5678DEF", texto(R.id.txtPlate));
        assertEquals("Punto 1", texto(R.id.txtEvPoint));
    }

    /** From the picker: the scan button opens the camera, which reads the text as the scanner would. */
    private void escanear(String texto) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        actual().getView().findViewById(R.id.EscanearCodigoQr).performClick();
        esperar(() -> actual() instanceof FragRecargaElectricaCamara);
        ((FragRecargaElectricaCamara) actual()).handleResult(new Result(texto, null, null, BarcodeFormat.QR_CODE));
    }

    private Fragment actual() {
        return actividad.getFragmentManager().findFragmentById(R.id.frag_container);
    }

    private String texto(int id) {
        return ((TextView) actual().getView().findViewById(id)).getText().toString();
    }
}
