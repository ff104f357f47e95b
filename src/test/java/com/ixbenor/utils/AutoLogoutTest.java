/*
 * Checks that an expired session is handled like a remote logout: once the server has expired the
 * token, the next authenticated request from the app must wipe the token, the profile e-mail and
 * the promotions folder, show the logged-out dialog, and close the app on OK.
 */
package com.ixbenor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixbenor.AppTest;
import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class AutoLogoutTest extends AppTest {

    /** The "logged out" dialog among those shown (the screen that made the call may add its own error on top). */
    private Dialog avisoDeSesionCerrada(AppAmersam app) {
        // Only dialogs still showing and titled with logoutTitle match; others are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView titulo = d.findViewById(R.id.alert_title);
            if (d.isShowing() && titulo != null && titulo.getText().toString().equals(app.getString(R.string.logoutTitle))) return d;
        }
        return null;
    }

    @Test
    public void anExpiredSessionAnswer401LogsOutAndClosesTheApp() {
        iniciarSesion();
        AppAmersam app = app();
        File promociones = new File(app.getComercioPromocionesFolder());
        promociones.mkdirs();
        // From now on the server answers the old token with 401.
        servidor.expireToken(USUARIO);

        abrirMenu(2);   // the messages, from the server

        esperar(() -> avisoDeSesionCerrada(app) != null);
        assertEquals("", app.getLoginTokenUsuario());
        assertEquals("", app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token_usuario", ""));
        assertEquals("", app.getPerfilEmail());
        assertFalse(promociones.exists());
        avisoDeSesionCerrada(app).findViewById(R.id.dialogButtonOK).performClick();
        // OK on the dialog finishes the activity.
        assertTrue(actividad.isFinishing());
    }
}
