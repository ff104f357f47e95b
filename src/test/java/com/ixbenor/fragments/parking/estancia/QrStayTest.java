/*
 * Tests a car park stay driven by the vehicle's QR: it is opened from the drawer, shown with a
 * live counter, and ended with a priced summary. entrar and salir have the backend read QR at car
 * park 101. They then deliver the matching push, "000" for entry and "001" for exit, straight to
 * the messaging service. push fills the shared fields and takes the entry date and time from
 * entrada, so fecha() reproduces what the screens show. dialogoCon searches every shown dialog,
 * because the QR and list dialogs may not be the latest one.
 */
package com.ixbenor.fragments.parking.estancia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.parking.endstayparking.VQREndStayParkingFragment;
import com.ixbenor.fragments.parking.startstayparking.VQRStartStayParkingFragment;
import com.ixbenor.fragments.parking.vehiclesenabledparking.VehiclesEnabledParkingFragment;
import com.ixbenor.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QrStayTest extends AppTest {

    /**
     * The QR read at the barrier, sent in each push and expected back when the shown QR image is
     * decoded.
     */
    private static final String QR = "VQR-1234ABC-7F3A";

    /** Entered 62 minutes ago, so the counter starts past one hour. */
    private final Date entrada = new Date(System.currentTimeMillis() - 62 * 60000L);

    @Test
    public void theStayInProgressShowsItsDataLiveCounterInfoAndExitQr() throws Exception {
        iniciarSesion();
        // Drawer row 12 opens the list of vehicles enabled for parking.
        abrirMenu(12);
        esperar(() -> mostrada() instanceof VehiclesEnabledParkingFragment);
        ListView vehiculos = (ListView) ver(R.id.vehiclesEnabledParkingList);
        vehiculos.getAdapter().getView(0, null, vehiculos).findViewById(R.id.layoutVehiculo).performClick();
        esperar(() -> mostrada() instanceof VQRStartStayParkingFragment);

        // The barrier read and the push are what open the stay screen; picking the vehicle does
        // not.
        entrar();

        assertEquals("Reus", texto(R.id.resumeSQCPCityTv));
        assertEquals("Parking Centre", texto(R.id.resumeSQCPLocationParkingTv));
        assertEquals(fecha("HH:mm"), texto(R.id.resumeSQCPEnterHourTv));
        assertEquals(fecha("dd-MM-yyyy"), texto(R.id.resumeSQCPEnterDateTv));
        assertEquals("1234ABC", texto(R.id.resumeSQCPRegistrationCarTv));
        assertEquals("Seat Ibiza", texto(R.id.resumeSQCPBrandModelTv));
        esperar(() -> !texto(R.id.circleStatesProgressTimeTv).isEmpty());
        String primero = texto(R.id.circleStatesProgressTimeTv);
        int segundos = segundos(primero);
        // The counter reads HH:MM:SS. Entry was 62 minutes ago, so it must show between 3720 and
        // 3839 seconds; the margin allows for the time the test takes.
        assertTrue(primero, segundos >= 62 * 60 && segundos < 64 * 60);
        esperar(() -> !texto(R.id.circleStatesProgressTimeTv).equals(primero));

        ver(R.id.resumeSQCPButtonInfoHelLayout).performClick();
        String info = texto(dialogo().findViewById(R.id.alert_text));
        // The help dialog names the car park and gives its phone number.
        assertTrue(info, info.contains("Parking Centre") && info.contains("977000101"));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        ver(R.id.resumeSQCPButtonOpenQRLayout).performClick();
        // The QR is checked by decoding the image the dialog shows.
        assertEquals(QR, leerQr((ImageView) dialogo().findViewById(R.id.qrCodeStayIv)));
        assertEquals("1234ABC", texto(dialogo().findViewById(R.id.vQrEndStayParkingRegistrationCarTv)));
    }

    @Test
    public void theStayCounterGoesOnAfterTheAppComesBackFromTheBackground() {
        iniciarSesion();
        entrar();
        esperar(() -> !texto(R.id.circleStatesProgressTimeTv).isEmpty());

        // The activity is paused and stopped, then started and resumed, and the counter has to
        // move again.
        controlador.pause().stop();
        controlador.start().resume();
        String antes = texto(R.id.circleStatesProgressTimeTv);
        esperar(() -> !texto(R.id.circleStatesProgressTimeTv).equals(antes));
    }

    @Test
    public void leavingTheCarParkShowsTheSummaryWithTimesAndPrices() {
        iniciarSesion();
        entrar();
        servidor.advanceClock(3600);
        salir();

        assertEquals("Reus", texto(R.id.vQrEndStayParkingCityTv));
        assertEquals("Parking Centre", texto(R.id.vQrEndStayParkingLocationTv));
        assertEquals(fecha("HH:mm"), texto(R.id.vQrEndStayParkingHourEnterTv));
        assertEquals(fecha("dd-MM-yyyy"), texto(R.id.vQrEndStayParkingDateEnterTv));
        // Exit, duration and prices are shown exactly as salir's push sends them, for example
        // "2,40 €" less "0,24 €" gives "2,16 €".
        assertEquals("12:00", texto(R.id.vQrEndStayParkingHourExitTv));
        assertEquals("01-06-2030", texto(R.id.vQrEndStayParkingDateExitTv));
        assertEquals("1234ABC", texto(R.id.vQrEndStayParkingRegistrationCarTv));
        assertEquals("Seat Ibiza", texto(R.id.vQrEndStayParkingBrandModelTv));
        assertEquals("01:02", texto(R.id.vQrEndStayParkingFinalTimeTv));
        assertEquals("2,40 \u20ac", texto(R.id.vQrEndStayParkingPriceTv));
        assertEquals("0,24 \u20ac", texto(R.id.vQrEndStayParkingDiscountTv));
        assertEquals("2,16 \u20ac", texto(R.id.vQrEndStayParkingPriceTotalTv));
    }

    @Test
    public void theDrawerQrStayRowOffersTheRunningStaysToShowOrToOpenTheirQr() throws Exception {
        iniciarSesion();
        entrar();
        ver(R.id.vehiclesEnabledParkingBackButton).performClick();
        esperar(() -> mostrada() instanceof FragInicio);

        // Drawer row 6 opens a dialog that lists the running stays.
        abrirMenu(6);
        ListView estancias = esperarListaEstancias();
        View fila = estancias.getAdapter().getView(0, null, estancias);
        assertEquals("1234ABC", texto(fila.findViewById(R.id.textViewPlate)));
        assertEquals("Parking Centre", texto(fila.findViewById(R.id.resumeSQCPLocationParkingTv)));
        fila.findViewById(R.id.imageViewShowStay).performClick();
        esperar(() -> mostrada() instanceof ResumeStayQRCodeParkingFragment);
        assertEquals("1234ABC", texto(R.id.resumeSQCPRegistrationCarTv));
        ver(R.id.vehiclesEnabledParkingBackButton).performClick();
        esperar(() -> mostrada() instanceof FragInicio);

        // The list dialog is opened again to try the second action on the same row.
        abrirMenu(6);
        estancias = esperarListaEstancias();
        estancias.getAdapter().getView(0, null, estancias).findViewById(R.id.buttonOpenQr).performClick();
        assertEquals(QR, leerQr((ImageView) dialogo().findViewById(R.id.qrCodeStayIv)));
    }

    @Test
    public void theSummaryUsesUpTheStoredStaySoTheDrawerQrStayRowFindsNone() {
        iniciarSesion();
        entrar();
        salir();

        ver(R.id.imgMenu).performClick();
        // After the summary, the drawer is unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, actividad.getDrawerLayout().getDrawerLockMode(Gravity.START));
        abrirMenu(6);
        // A condition that always holds runs the looper once. After that, row 6 has not replaced
        // the summary.
        esperar(() -> true);
        assertTrue(mostrada() instanceof VQREndStayParkingFragment);
    }

    @Test
    public void openingTheQrOfAStayWithoutOneShowsNothing() {
        iniciarSesion();
        // The entry push sends an empty QR, and opening the QR then shows no dialog.
        entrar("vehicle_qr", "");

        ver(R.id.resumeSQCPButtonOpenQRLayout).performClick();
        assertNull(dialogoCon(R.id.qrCodeStayIv));
    }

    @Test
    public void swipingTheQrOfACarNotInTheAccountAfterTheExitEndedItsStayLeavesTheDialog() {
        iniciarSesion();
        // The entry is pushed for a plate the account does not have.
        entrar("vehicle_plate", "9999ZZZ");
        ver(R.id.resumeSQCPButtonOpenQRLayout).performClick();
        Dialog qr = dialogoCon(R.id.qrCodeStayIv);

        salir();
        // The swipe is dispatched to the dialog's content view, moving from x 400 to 100 within 40
        // ms. The dialog stays shown.
        View vista = ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(qr.isShowing());
    }

    /** The barrier reads the vehicle's QR at car park 101 and the server pushes the entry ("000"). */
    private void entrar() {
        entrar("vehicle_plate", "1234ABC");
    }

    /** As entrar(), with one value of the pushed entry given by the case. */
    private void entrar(String clave, String valor) {
        // The barrier read is expected to return 0 at both entry and exit.
        assertEquals(0, servidor.readQrAtBarrier(QR, 101));
        Map<String, String> datos = new HashMap<>();
        datos.put(clave, valor);
        push("000", datos);
        esperar(() -> mostrada() instanceof ResumeStayQRCodeParkingFragment);
    }

    /** The barrier reads the QR again and the server pushes the exit ("001") with the priced stay. */
    private void salir() {
        assertEquals(0, servidor.readQrAtBarrier(QR, 101));
        Map<String, String> datos = new HashMap<>();
        datos.put("exit_date", "01-06-2030");
        datos.put("exit_time", "12:00");
        datos.put("interval", "01:02");
        datos.put("amount_without_discount", "2,40 \u20ac");
        datos.put("discount_amount", "0,24 \u20ac");
        datos.put("amount_with_discount", "2,16 \u20ac");
        push("001", datos);
        esperar(() -> mostrada() instanceof VQREndStayParkingFragment);
    }

    private void push(String comando, Map<String, String> datos) {
        datos.put("app", "1");
        datos.put("comando", comando);
        datos.put("titulo", "Parking");
        datos.put("descripcion", "Parking Centre");
        // putIfAbsent keeps the plate or QR that entrar passed in.
        datos.putIfAbsent("vehicle_plate", "1234ABC");
        datos.putIfAbsent("vehicle_qr", QR);
        datos.put("entry_date", fecha("dd-MM-yyyy"));
        datos.put("entry_time", fecha("HH:mm"));
        datos.put("town", "Reus");
        datos.put("parking_name", "Parking Centre");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(datos, null));
    }

    private ListView esperarListaEstancias() {
        esperar(() -> dialogoCon(R.id.ListVehiculos) != null);
        return (ListView) dialogoCon(R.id.ListVehiculos).findViewById(R.id.ListVehiculos);
    }

    private Dialog dialogoCon(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog that contains the view counts.
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    private String fecha(String formato) {
        return new SimpleDateFormat(formato).format(entrada);
    }

    /**
     * For example "01:02:05" gives 3600 + 120 + 5 = 3725. The text must have three parts.
     */
    private int segundos(String hhmmss) {
        String[] p = hhmmss.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }
}
