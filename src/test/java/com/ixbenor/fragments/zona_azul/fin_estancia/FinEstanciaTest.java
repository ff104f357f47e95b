/*
 * Ends a stay to reach the ticket screen, then checks that mailing the ticket needs confirmation.
 * Declining sends nothing; accepting sends one mail whose subject and street are checked, and the
 * final OK returns home.
 */
package com.ixbenor.fragments.zona_azul.fin_estancia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixbenor.R;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.ZonaAzulAppTest;

import org.junit.Test;

/** The ticket screen mails the ticket. */
public class FinEstanciaTest extends ZonaAzulAppTest {

    @Test
    public void theTicketIsMailedOnlyOnceConfirmed() {
        iniciarSesionEnReus();
        aparcarAqui();
        ver(R.id.btnFinalizarEstancia).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragZonaAzulEnd);
        // This count is the baseline, so only mail sent from the ticket screen is measured.
        int correos = servidor.sentMails().size();

        ver(R.id.TiquetEnviarPorCorreo).performClick();
        dialogo().findViewById(R.id.dialogButtonNO).performClick();
        assertNull(dialogo());
        assertEquals(correos, servidor.sentMails().size());

        ver(R.id.TiquetEnviarPorCorreo).performClick();
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> actividad.getString(R.string.ticket_sent_correctly).equals(textoDialogo()));
        assertEquals(correos + 1, servidor.sentMails().size());
        // The list grew by exactly one from the baseline, so the ticket mail sits at index
        // correos.
        String correo = servidor.sentMails().get(correos);
        assertTrue(correo.contains("Subject: Su ticket") && correo.contains("Carrer de Llovera"));

        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperar(() -> mostrada() instanceof FragInicio);
    }
}
