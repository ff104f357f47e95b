/*
 * Follows a blue-zone stay on its screen: the elapsed and remaining time, the limit watch run by
 * DateHourService, and ending the stay by hand. Each test logs in at Reus centre and parks through
 * the shared helpers. It then checks the stay saved in the app, its notification and the server's
 * stay. arrancarVigilanciaDelLimite runs the service the way the system would for the start
 * request the stay screen queued.
 */
package com.ixbenor.fragments.zona_azul.estancia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixbenor.R;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;
import com.ixbenor.fragments.zona_azul.fin_estancia.FragZonaAzulEnd;
import com.ixbenor.service.DateHourService;
import com.ixbenor.utils.StorageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Following the running stay and ending it from its screen. */
public class EstanciaTest extends ZonaAzulAppTest {

    @Test
    public void aStayPastItsLimitShowsNoTimeLeftAndTheLimitWatchEndsIt() {
        // The server's clock runs 121 minutes behind the phone's, so the two-hour stay it starts
        // reached its limit a minute ago by the phone's clock.
        servidor.advanceClock(-121 * 60);
        iniciarSesionEnReus();
        aparcarAqui();
        // With the server 121 minutes behind, the elapsed time reads 02:01:xx. The remaining time
        // stops at 00:00:00 rather than going negative.
        assertTrue(texto(R.id.txtResumeTiempo).contains("02:01:"));
        assertTrue(texto(R.id.txtResumeTiempoRestante).contains("00:00:00"));

        arrancarVigilanciaDelLimite();
        esperar(() -> mostrada() instanceof FragZonaAzulEnd);
        // Ending at the limit clears the stay in the app and on the server, and stores
        // "auto_end_stay" as true.
        assertNull(estanciaGuardada());
        assertNull(estanciaEnServidor());
        assertTrue(StorageUtil.getInstance().getPreferencesBoolean(app(), "auto_end_stay", false));
    }

    @Test
    public void theLimitWatchLeavesAStayWithinItsLimitRunning() {
        iniciarSesionEnReus();
        aparcarAqui();
        // A stay just started with a two-hour limit has about 1:59 left, so the text begins
        // "01:5".
        assertTrue(texto(R.id.txtResumeTiempoRestante).contains("01:5"));

        arrancarVigilanciaDelLimite();
        // Lets one second of real time pass so the service has a chance to act before the stay is
        // checked as still running.
        long fin = System.currentTimeMillis() + 1000;
        esperar(() -> System.currentTimeMillis() > fin);
        assertTrue(mostrada() instanceof FragZonaAzulResume);
        assertNotNull(estanciaEnServidor());
    }

    @Test
    public void endingTheStayShowsTheServerTicketAndClearsTheStay() {
        iniciarSesionEnReus();
        aparcarAqui();
        Date entrada = estanciaGuardada().getFechaHoraEntrada();

        ver(R.id.btnFinalizarEstancia).performClick();
        // The stay ends only after OK in the confirmation dialog.
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulEnd);

        assertEquals("Carrer de Llovera", texto(R.id.TiquetParkingDescripcion));
        // The entry time is shown as HH:mm:ss plus "h": an entry at 10:05:30 reads "10:05:30h".
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(entrada) + "h", texto(R.id.TiquetEntradaHora));
        assertEquals("1234ABC", texto(R.id.TiquetMatricula));
        assertEquals("00:10h", texto(R.id.TiquetTiempoTarifable)); // the zone's 10-minute minimum
        assertEquals("0.18 €", texto(R.id.TiquetTotalPagar));    // 10 min at 1.10 €/h
        assertNull(estanciaGuardada());
        assertNull(notificacionEstancia());
        assertNull(estanciaEnServidor());
    }

    /** Runs DateHourService as the system would for the stay screen's start request. */
    private void arrancarVigilanciaDelLimite() {
        Intent intent;
        do {
            // Started-service intents are taken in order, skipping any without a component or
            // aimed at another class. If the queue runs out, the null intent makes the loop throw
            // and the test fails.
            intent = shadowOf(app()).getNextStartedService();
        } while (intent.getComponent() == null || !DateHourService.class.getName().equals(intent.getComponent().getClassName()));
        // create() followed by startCommand(flags 0, startId 1) matches the system's onCreate then
        // onStartCommand.
        Robolectric.buildService(DateHourService.class, intent).create().startCommand(0, 1);
    }
}
