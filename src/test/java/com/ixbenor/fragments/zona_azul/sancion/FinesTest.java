/*
 * Covers the fines section opened from the drawer: city choice, the no-card prompt, scanning or
 * typing a fine code, showing and paying a fine, and the server's refusals. abrirSanciones opens
 * the section. elegirCiudad waits for the entry screen and the town list, then picks scan or type
 * and a city in a popup. escanear hands a barcode result straight to the camera screen, while
 * teclear types the code. pagar taps Pay and confirms. Server state is changed through servidor or
 * through a direct post to set_multa.
 */
package com.ixbenor.fragments.zona_azul.sancion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.objects.Filtro.ItemFiltro;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;

public class FinesTest extends AppTest {

    /** Positions of the server's active towns in the city pickers: Reus (2) and Cambrils (5). */
    private static final int REUS = 0, CAMBRILS = 1;

    @Test
    public void theFinesEntryOffersTheActiveCitiesAndKeepsThePickedOne() {
        iniciarSesion();
        abrirSanciones();
        esperarEntrada();
        ver(R.id.EntrarCodigoDeBarras).performClick();
        Spinner ciudades = popup().getContentView().findViewById(R.id.spinnerCiudad);
        assertEquals(3, ciudades.getCount());
        assertEquals("Cambrils", ((ItemFiltro) ciudades.getItemAtPosition(CAMBRILS)).getDescripcion());
        popup().getContentView().findViewById(R.id.imgClose).performClick();
        // popup() still returns the dismissed popup, so the check is that it is no longer showing.
        assertFalse(popup().isShowing());

        elegirCiudad(R.id.EntrarCodigoDeBarras, CAMBRILS);
        esperar(() -> mostrada() instanceof FragZonaAzulSancionCodigoBarras);
        Spinner ciudad = (Spinner) ver(R.id.Filtro);
        // The city picked in the popup carries over as id 5 and is locked on the typing screen.
        assertEquals(5, ((ItemFiltro) ciudad.getSelectedItem()).getId());
        assertFalse(ciudad.isEnabled());
    }

    @Test
    public void withoutAnActiveCardTheFinesEntryShowsTheHomeCardPrompt() {
        // With a card debt set for the user on the server, opening fines shows the no-card prompt
        // over the home screen instead of the fines screen.
        servidor.setCardDebt(USUARIO, 5);
        iniciarSesion();
        // No dialog right after login, so the prompt below comes from opening fines.
        assertNull(dialogo());
        abrirSanciones();
        esperar(() -> enDialogo(R.id.alert_title).equals(actividad.getString(R.string.noHayTarjetaTitle)));
        assertTrue(mostrada() instanceof FragInicio);
    }

    @Test
    public void aScannedCodeThatIsNoFineShowsTheReadErrorThatLeadsToTypingIt() {
        iniciarSesion();
        abrirSanciones();
        // This code is read but is not a fine. The read-error dialog's OK, followed by the popup's
        // OK, leads to typing the code.
        escanear(REUS, "8410000000007");
        esperar(() -> enDialogo(R.id.alert_text).equals(actividad.getString(R.string.textoErrorLecturaCodigoBarras)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        popup().getContentView().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulSancionCodigoBarras);
    }

    @Test
    public void typingAFineCodeShowsTheFineAndAnEmptyCodeSendsNothing() {
        iniciarSesion();
        abrirSanciones();
        teclear(REUS, "");
        // An empty code sends nothing: no dialog, and the typing screen stays.
        assertNull(dialogo());
        assertTrue(mostrada() instanceof FragZonaAzulSancionCodigoBarras);

        ((EditText) ver(R.id.CodigoDeBarrasManual)).setText("1234567");
        ver(R.id.CodigoDeBarrasManualContinuar).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        assertEquals("1234ABC", texto(R.id.txtMatricula));
    }

    @Test
    public void payingAFineChargesItOnTheServerAndShowsItPaid() {
        iniciarSesion();
        abrirSanciones();
        // Typed in Cambrils, the fine is known as "05-7654321", the city id as two digits plus a
        // dash ahead of the code, as the receipt subject below shows.
        teclear(CAMBRILS, "7654321");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        assertEquals(actividad.getString(R.string.pendiente), texto(R.id.Estado));
        pagar();
        esperar(() -> mostrada() instanceof FragZonaAzulSancionResultado);
        ArrayList<View> abonada = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, and
        // exactly one such view is expected.
        mostrada().getView().findViewsWithText(abonada, actividad.getString(R.string.abonada), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, abonada.size());
        String justificante = servidor.sentMails().get(servidor.sentMails().size() - 1);
        assertTrue(justificante.startsWith("To: " + USUARIO + "\nSubject: Justificante de anulaci\u00f3n 05-7654321"));
        assertTrue(justificante.contains("cobrado: 1"));
        ver(R.id.btnVolverInicio).performClick();
        esperar(() -> mostrada() instanceof FragInicio);
    }

    @Test
    public void theCityPrefixIsAddedOnlyWhereMissingAndForScansFromCity3() {
        iniciarSesion();
        abrirSanciones();
        // A code that already carries "02-" is used as given and finds the same fine that
        // "1234567" finds in Reus.
        escanear(REUS, "02-1234567");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        assertEquals("1234ABC", texto(R.id.txtMatricula));
        ver(R.id.imgBack).performClick();

        // An unprefixed Cambrils scan gets that city's prefix and finds the fine for 9999XYZ.
        escanear(CAMBRILS, "7654321");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        assertEquals("9999XYZ", texto(R.id.txtMatricula));
        ver(R.id.imgBack).performClick();

        teclear(REUS, "02-1234567");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        assertEquals("1234ABC", texto(R.id.txtMatricula));
    }

    @Test
    public void onlyACancellableUnpaidFineCanBePaid() {
        iniciarSesion();
        abrirSanciones();
        escanear(CAMBRILS, "5550002");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        assertEquals(actividad.getString(R.string.abonada), texto(R.id.Estado));
        // A paid fine shows abonada and hides Pay.
        assertEquals(View.GONE, ver(R.id.Pagar).getVisibility());
        ver(R.id.imgBack).performClick();

        escanear(REUS, "5550001");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        // A fine past its cancellation deadline hides both Pay and the state, and explains why
        // instead.
        assertEquals(View.GONE, ver(R.id.Pagar).getVisibility());
        assertEquals(View.GONE, ver(R.id.layoutEstado).getVisibility());
        assertEquals("Ha pasado el plazo para anular esta denuncia desde la app.", texto(R.id.textoDescripcionError));
    }

    @Test
    public void aFinePaidMeanwhileOrABlockedUserIsRefused() {
        iniciarSesion();
        abrirSanciones();
        escanear(REUS, "1234567");
        esperar(() -> mostrada() instanceof FragZonaAzulSancionDatos);
        // The scanned fine, its cancellation Deadline still ahead.
        assertEquals("1234ABC", texto(R.id.txtMatricula));
        // The limit is shown as, for example, "14:30 h"; dropping " h" leaves text LocalTime can
        // parse.
        LocalTime limite = LocalTime.parse(texto(R.id.txtHoraLimite).replace(" h", ""));
        // floorMod by 1440 puts the gap in 0 to 1439 minutes, so a deadline after midnight counts
        // forward: now 23:30 and limit 00:30 give -1380, which becomes 60.
        long minutos = Math.floorMod(Duration.between(LocalTime.now(), limite).toMinutes(), 1440);
        assertTrue(texto(R.id.txtHoraLimite), minutos > 0 && minutos <= 120);
        // The fine is paid on the server under its full code "02-1234567", so the app's payment
        // that follows gets laSancionYaHaSidoAbonadaAnteriormente.
        pagarDesdeOtroMovil("02-1234567");
        pagar();
        esperar(() -> enDialogo(R.id.alert_text).equals(actividad.getString(R.string.laSancionYaHaSidoAbonadaAnteriormente)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();

        // Once the user is blocked, paying, scanning and typing are each refused. Each refusal's
        // dialog is closed before going back.
        servidor.blockUser(USUARIO);
        pagar();
        esperarBloqueado();
        ver(R.id.imgBack).performClick();
        escanear(REUS, "1234567");
        esperarBloqueado();
        ver(R.id.imgBack).performClick();
        teclear(REUS, "1234567");
        esperarBloqueado();
    }

    private void esperarBloqueado() {
        // Waits for the blocked-user dialog, then closes it so the next step can go ahead.
        esperar(() -> enDialogo(R.id.alert_text).equals(actividad.getString(R.string.errorUsuarioBloqueado)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
    }

    private PopupWindow popup() {
        // Returns the latest popup the application recorded, even if it has already been
        // dismissed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the drawer's fines row. */
    private void abrirSanciones() {
        // Drawer index 7 is the fines row.
        abrirMenu(7);
    }

    /** The fines entry screen, once the active towns (loaded at the tutorial) are in. */
    private void esperarEntrada() {
        esperar(() -> mostrada() instanceof FragZonaAzulSancionInicio);
        // elegirCiudad selects a city by index, so it must wait until the town list has loaded.
        esperar(() -> !app().getCiudades().isEmpty());
    }

    /** On the fines entry screen: taps scan or type, picks the city and presses OK. */
    private void elegirCiudad(int boton, int ciudad) {
        esperarEntrada();
        ver(boton).performClick();
        ((Spinner) popup().getContentView().findViewById(R.id.spinnerCiudad)).setSelection(ciudad);
        popup().getContentView().findViewById(R.id.dialogButtonOK).performClick();
    }

    /** Scans a barcode: the camera is a device, so the scanner's result is handed to the screen. */
    private void escanear(int ciudad, String codigo) {
        // The camera permission is granted before the camera screen is requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        elegirCiudad(R.id.EscanearCodigoDeBarras, ciudad);
        esperar(() -> mostrada() instanceof FragZonaAzulSancionCamara);
        ((FragZonaAzulSancionCamara) mostrada()).handleResult(new Result(codigo, null, null, BarcodeFormat.CODE_128));
    }

    private void teclear(int ciudad, String codigo) {
        elegirCiudad(R.id.EntrarCodigoDeBarras, ciudad);
        esperar(() -> mostrada() instanceof FragZonaAzulSancionCodigoBarras);
        ((EditText) ver(R.id.CodigoDeBarrasManual)).setText(codigo);
        ver(R.id.CodigoDeBarrasManualContinuar).performClick();
    }

    /** On the fine's detail: Pagar, then Sí in the confirmation. */
    private void pagar() {
        ver(R.id.Pagar).performClick();
        // The confirmation's title must be pagarSancionTitulo before OK is tapped.
        assertEquals(actividad.getString(R.string.pagarSancionTitulo), enDialogo(R.id.alert_title));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
    }

    /** The same user pays the fine from another phone. */
    private void pagarDesdeOtroMovil(String codigo) {
        // Posts to the server address held in the "servidor" system property. The test requires
        // "retCode":0 in the JSON reply.
        assertTrue(post(System.getProperty("servidor") + "/ws/set_multa", "api_token", servidor.tokenOf(USUARIO), "codigo_ean", codigo).contains("\"retCode\":0"));
    }
}
