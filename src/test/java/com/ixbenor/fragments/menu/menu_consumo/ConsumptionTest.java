/*
 * Checks the consumption screen from drawer row 3: the month's stays and fines with their paid,
 * pending and month totals, type filters, moving between months, opening a ticket, and mailing
 * tickets for a date range. estancia creates a real stay on the backend before the app opens the
 * screen. It moves the server clock to set the stay's length and reads back the amount the server
 * charged, so the expected euros come from the server and not from constants. Mails are checked by
 * counting the backend's sent mails before and after an action.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbenor.R;
import com.ixbenor.fragments.menu.MenuAppTest;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

public class ConsumptionTest extends MenuAppTest {

    /** The seed user's unpaid 6 EUR fine from 40 minutes ago, on plate 1234ABC. */
    private static final BigDecimal MULTA = new BigDecimal("6.00");

    private String token() {
        return servidor.tokenOf(USUARIO);
    }

    /**
     * A blue-zone stay of the seed user's vehicle, started and ended on the server {@code segundos}
     * later (with charging when {@code electrica}); returns its amount.
     */
    private BigDecimal estancia(String matricula, String calle, boolean electrica, int segundos) {
        // Looks up the server id of the vehicle with this plate. If no plate matches, the id stays
        // empty and the start request is sent with it anyway.
        String idVehiculo = "";
        for (JsonElement v : ws("get_vehiculos", "api_token", token()).getAsJsonArray("vehiculos")) {
            if (v.getAsJsonObject().get("matricula_vehiculo").getAsString().equals(matricula)) idVehiculo = v.getAsJsonObject().get("id").getAsString();
        }
        JsonObject inicio = ws("set_zona_azul_inicio_estacionamiento", "api_token", token(), "id_vehiculo", idVehiculo,
                "id_calle", calle, "electrico", electrica ? "1" : "0", "id_estacion", electrica ? "11" : "0");
        // The whole answer is used as the failure message, so a refused start shows the server's
        // reason.
        assertEquals(inicio.toString(), 0, inicio.get("retCode").getAsInt());
        // Moving the server clock instead of waiting sets the stay's length to the exact second.
        // Ending the stay then makes the server price it.
        servidor.advanceClock(segundos);
        servidor.endActiveStay(USUARIO);
        // Returns the total of the first stay the server lists, so the tests rely on the newest
        // stay coming first.
        JsonObject estancia = ws("get_estancias", "api_token", token()).getAsJsonArray("zona_azul_estancias").get(0).getAsJsonObject();
        return estancia.get("total_euros").getAsBigDecimal();
    }

    private void abrirConsumos() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(3);
        esperar(() -> mostrada() instanceof FragMenuConsumos);
        esperarCarga();
    }

    private ListView lista() {
        return (ListView) ver(R.id.ListEstancias);
    }

    /** Row {@code i} as the list draws it. */
    private View fila(int i) {
        // Builds the row through the adapter with no view to reuse, so rows that are off screen
        // can be read too.
        return lista().getAdapter().getView(i, null, lista());
    }

    private static String euros(BigDecimal importe) {
        // Two decimals with thousands grouping in the default locale's symbols, followed by " €".
        // In an English locale, 6.00 gives "6.00 €".
        return new DecimalFormat("#,##0.00").format(importe) + " €";
    }

    private static String mes(LocalDate fecha) {
        // The month's standalone Spanish name and the year, in capitals. A date in March gives
        // "MARZO" followed by its year.
        return (fecha.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("es")) + " " + fecha.getYear()).toUpperCase();
    }

    /** Picks a type in the filter dialog: 0 all, 1 parking, 2 blue zone, 3 charging, 4 fines. */
    private void filtrar(int tipo) {
        ver(R.id.ivFilter).performClick();
        ListView tipos = dialogo().findViewById(R.id.lvCities);
        tipos.performItemClick(tipos.getChildAt(tipo), tipo, tipo);
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> true);
    }

    /**
     * Sets both date pickers of the popup and taps botonEnviar. DatePicker months start at 0,
     * hence getMonthValue() - 1.
     */
    private void enviarFechas(LocalDate desde, LocalDate hasta) {
        ((DatePicker) tutorial().getContentView().findViewById(R.id.date_picker1)).updateDate(desde.getYear(), desde.getMonthValue() - 1, desde.getDayOfMonth());
        ((DatePicker) tutorial().getContentView().findViewById(R.id.date_picker2)).updateDate(hasta.getYear(), hasta.getMonthValue() - 1, hasta.getDayOfMonth());
        tutorial().getContentView().findViewById(R.id.botonEnviar).performClick();
    }

    private List<String> correos() {
        return servidor.sentMails();
    }

    @Test
    public void theMonthListsStaysAndFinesNewestFirstWithTotalsAndCanBeFilteredAndChanged() {
        // A 20-minute blue-zone stay on 1234ABC plus the seed fine gives two rows this month. The
        // stay is newer, so it is row 0.
        BigDecimal importe = estancia("1234ABC", "102", false, 20 * 60);
        abrirConsumos();
        LocalDate hoy = LocalDate.now();
        assertEquals(mes(hoy), texto(R.id.EstanciasMesActual));
        // The current month is the latest one, so the next-month arrow is invisible.
        assertEquals(View.INVISIBLE, ver(R.id.EstanciasMesSiguiente).getVisibility());
        assertEquals(2, lista().getCount());
        assertEquals("/ Raval de Santa Anna", texto(fila(0).findViewById(R.id.txtParkingDescripcion2)));
        assertEquals(euros(importe), texto(fila(0).findViewById(R.id.txtCoste)));
        assertEquals(euros(MULTA), texto(fila(1).findViewById(R.id.txtCoste)));
        // The month total is the stay plus the fine. The stay counts as paid and the unpaid fine
        // as pending.
        assertEquals(euros(importe.add(MULTA)), texto(R.id.EstanciasTotalMes));
        assertEquals(euros(importe), texto(R.id.tvTotalPagado));
        assertEquals(euros(MULTA), texto(R.id.tvTotalPendiente));

        // Type 4 keeps only fines, so the list and the month total shrink to the fine alone.
        filtrar(4);
        assertEquals(1, lista().getCount());
        assertEquals(euros(MULTA), texto(R.id.EstanciasTotalMes));

        // The previous month has nothing, so the no-results image shows and the total is zero. The
        // fines filter still applies, as the single row after coming back shows.
        ver(R.id.EstanciasMesAnterior).performClick();
        esperar(() -> true);
        assertEquals(mes(hoy.minusMonths(1)), texto(R.id.EstanciasMesActual));
        assertEquals(View.VISIBLE, ver(R.id.ivNoResults).getVisibility());
        assertEquals(euros(BigDecimal.ZERO), texto(R.id.EstanciasTotalMes));
        assertEquals(View.VISIBLE, ver(R.id.EstanciasMesSiguiente).getVisibility());

        ver(R.id.EstanciasMesSiguiente).performClick();
        esperar(() -> true);
        assertEquals(mes(hoy), texto(R.id.EstanciasMesActual));
        assertEquals(1, lista().getCount());
    }

    @Test
    public void theChargingFilterCountsAnElectricBlueZoneStayOnce() {
        // An electric stay on 5678DEF with charging at station 11. The charging filter must list
        // it once, and count its amount once in both totals.
        BigDecimal importe = estancia("5678DEF", "101", true, 20 * 60);
        abrirConsumos();
        filtrar(3);
        assertEquals(1, lista().getCount());
        assertEquals(euros(importe), texto(R.id.EstanciasTotalMes));
        assertEquals(euros(importe), texto(R.id.tvTotalPagado));
    }

    @Test
    public void aTicketOpensFromTheListAndIsSentByMail() {
        abrirConsumos();
        // No stay was created in this test, so row 0 is the seed fine, and its ticket shows its
        // street and the plate 1234ABC.
        lista().performItemClick(fila(0), 0, 0);
        esperar(() -> mostrada() instanceof FragMenuConsumosTicket);
        assertEquals("Carrer de Llovera", texto(R.id.TiquetParkingDescripcion));
        assertEquals("1234ABC", texto(R.id.TiquetMatricula));
        int enviados = correos().size();
        ver(R.id.TiquetEnviarPorCorreo).performClick();
        // The mail is sent only after OK on the confirmation dialog. The loader then gives way to
        // the result dialog.
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(cadena(R.string.ticket_sent_correctly), texto(dialogo().findViewById(R.id.alert_text)));
        assertEquals(enviados + 1, correos().size());
        // The new mail, at index enviados, must be addressed to USUARIO with a subject that starts
        // with "Su ticket".
        assertTrue(correos().get(enviados), correos().get(enviados).startsWith("To: " + USUARIO + "\nSubject: Su ticket"));
    }

    @Test
    public void aStayOf59MinutesAndSomeSecondsShowsOneHourOnItsTicket() {
        // 59 minutes and 30 seconds. The ticket must round this to a whole hour, "01:00h".
        estancia("1234ABC", "102", false, 59 * 60 + 30);
        abrirConsumos();
        lista().performItemClick(fila(0), 0, 0);
        esperar(() -> mostrada() instanceof FragMenuConsumosTicket);
        assertEquals("01:00h", texto(R.id.TiquetTiempo));
    }

    @Test
    public void ticketsForADateRangeAreSentOnceFromIsNotAfterTo() {
        abrirConsumos();
        ver(R.id.botonMail).performClick();
        LocalDate hoy = LocalDate.now();
        // A From date one day after To must be refused with errorFecha.
        enviarFechas(hoy.plusDays(1), hoy);
        assertEquals(cadena(R.string.errorFecha), texto(dialogo().findViewById(R.id.alert_text)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        int enviados = correos().size();
        // From the first of the month to today is a valid range. After OK the popup closes and one
        // new mail names that range.
        enviarFechas(hoy.withDayOfMonth(1), hoy);
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(cadena(R.string.okayCorreoTiquet), texto(dialogo().findViewById(R.id.alert_text)));
        assertNull(tutorial());
        assertEquals(enviados + 1, correos().size());
        assertTrue(correos().get(enviados), correos().get(enviados).contains("tickets del " + hoy.withDayOfMonth(1) + " al " + hoy));
    }

    @Test
    public void aRangeWithoutTicketsIsReportedAndTheDatesStayOpen() {
        abrirConsumos();
        ver(R.id.botonMail).performClick();
        LocalDate haceUnAno = LocalDate.now().minusYears(1);
        // A week a year back has no tickets, so the server's refusal is shown and the date popup
        // stays open for another try.
        enviarFechas(haceUnAno, haceUnAno.plusDays(7));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(cadena(R.string.errorNingunTicket), texto(dialogo().findViewById(R.id.alert_text)));
        assertTrue(tutorial() != null);
    }
}
