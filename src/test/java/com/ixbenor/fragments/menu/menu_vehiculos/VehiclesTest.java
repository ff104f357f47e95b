/*
 * Adds, edits and deletes a vehicle from Mi perfil row 1 and checks each step in three places.
 * Those places are the on-screen list, the server's get_vehiculos answer and the app's local
 * database, read through DAO. Spinner choices go through elegir, which keeps reselecting until the
 * choice holds steady with nothing loading. A second test checks that a plate the account already
 * has is refused with the server's message and nothing is stored locally.
 */
package com.ixbenor.fragments.menu.menu_vehiculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbenor.R;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.menu.MenuAppTest;
import com.ixbenor.fragments.menu.menu_mi_perfil.FragMenuMiPerfil;
import com.ixbenor.fragments.registro.FragAddCar;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import org.junit.Test;

import java.util.ArrayList;

public class VehiclesTest extends MenuAppTest {

    /** From the start: logged in, Mi perfil, Vehículos. */
    private void abrirVehiculos() {
        iniciarSesion();
        abrirMenu();
        pulsarMenu(1);
        esperar(() -> mostrada() instanceof FragMenuMiPerfil);
        ((ListView) ver(R.id.ListMiPerfil)).performItemClick(null, 1, 1);
        // The profile row is clicked with a null view at position 1 and id 1.
        esperar(() -> mostrada() instanceof FragMenuVehiculos);
    }

    private ListView lista() {
        return (ListView) ver(R.id.listVehiculos);
    }

    /**
     * Returns the adapter position of the plate, or -1 when it is absent. It walks adapter items,
     * not laid-out rows, so it also finds rows that are off screen.
     */
    private int fila(String matricula) {
        for (int i = 0; i < lista().getCount(); i++) {
            if (((ItemVehiculo) lista().getItemAtPosition(i)).getMatricula().equals(matricula)) return i;
        }
        return -1;
    }

    /** Picks the spinner entry whose text is {@code nombre}, once the spinner has settled on it. */
    private void elegir(int spinner, String nombre) {
        // A one-element array lets the lambda keep a count across polls, since it cannot assign a
        // captured local.
        int[] vistas = {0};
        esperar(() -> {
            Spinner s = (Spinner) ver(spinner);
            if (s.getSelectedItem() != null && s.getSelectedItem().toString().equals(nombre) && !cargando()) {
                // The choice must hold on three polls in a row with nothing loading: the first two
                // return false and the third returns true. Any poll where it does not hold resets
                // the count to 0 below.
                return ++vistas[0] > 2;
            }
            vistas[0] = 0;
            // Every matching entry is selected in turn, so if names repeat, the last match wins.
            for (int i = 0; i < s.getCount(); i++) {
                if (s.getItemAtPosition(i).toString().equals(nombre)) s.setSelection(i);
            }
            return false;
        });
    }

    private JsonObject delServidor(String matricula) {
        // Asks the server afresh on each call and returns that plate's object, or null when the
        // server no longer lists it.
        for (JsonElement v : ws("get_vehiculos", "api_token", servidor.tokenOf(USUARIO)).getAsJsonArray("vehiculos")) {
            if (v.getAsJsonObject().get("matricula_vehiculo").getAsString().equals(matricula)) return v.getAsJsonObject();
        }
        return null;
    }

    private ArrayList<ItemVehiculo> tablaLocal() {
        // Each read opens its own DAO and closes it before returning the list.
        DAO dao = new DAO(actividad);
        dao.openDB();
        ArrayList<ItemVehiculo> vehiculos = dao.Vehiculos().getVehiculos();
        dao.closeDB();
        return vehiculos;
    }

    private ItemVehiculo local(String matricula) {
        for (ItemVehiculo v : tablaLocal()) if (v.getMatricula().equals(matricula)) return v;
        return null;
    }

    @Test
    public void vehiclesAreAddedWithBrandAndModelEditedAndDeletedInStepWithTheServer() {
        abrirVehiculos();
        assertEquals(2, lista().getCount());

        ver(R.id.btnAnadirVehiculo).performClick();
        esperar(() -> mostrada() instanceof FragAddCar);
        esperarCarga();
        ((EditText) ver(R.id.etMatricula)).setText("7777GGG");
        elegir(R.id.spinnerMarca, "Renault");
        elegir(R.id.spinnerModelo, "Zoe");
        ((EditText) ver(R.id.etNuevoModelo)).setText("Twingo");
        // Requesting the new model "Twingo" is a separate server call that answers with a
        // confirmation dialog. The vehicle itself is saved with Zoe.
        ver(R.id.btnSolicitarModelo).performClick();
        esperarCarga();
        assertEquals(cadena(R.string.vehiculoModeloSolicitado), texto(dialogo().findViewById(R.id.alert_text)));
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        ver(R.id.btnGuardarVehiculo).performClick();
        esperar(() -> mostrada() instanceof FragMenuVehiculos);
        assertEquals(3, lista().getCount());
        // The server stores brand and model ids, 2 and 5 for Renault Zoe here, while the local row
        // keeps the model name.
        assertEquals(2, delServidor("7777GGG").get("id_brand").getAsInt());
        assertEquals(5, delServidor("7777GGG").get("id_model").getAsInt());
        assertEquals("Zoe", local("7777GGG").getMstrModel());

        // Editing starts from the plate's current adapter position, with id 0.
        lista().performItemClick(null, fila("7777GGG"), 0);
        esperar(() -> mostrada() instanceof FragAddCar);
        esperarCarga();
        assertEquals(cadena(R.string.vehiculoEditar), texto(R.id.txtTituloVehiculo));
        // The stored model is selected once the brand's models have arrived, as the user would see it.
        esperar(() -> "Zoe".equals(String.valueOf(((Spinner) ver(R.id.spinnerModelo)).getSelectedItem())));
        ((EditText) ver(R.id.etDescripcion)).setText("Furgoneta");
        // Only the description changes, and the model must survive the edit as id 5 in the local
        // row.
        ver(R.id.btnGuardarVehiculo).performClick();
        esperar(() -> mostrada() instanceof FragMenuVehiculos);
        assertEquals("Furgoneta", delServidor("7777GGG").get("descripcion_vehiculo").getAsString());
        assertEquals("Furgoneta", local("7777GGG").getDescripcion());
        assertEquals(5, local("7777GGG").getMintModel());

        int posicion = fila("7777GGG");
        // The long-click listener is called directly with a null view, which opens the delete
        // confirmation.
        lista().getOnItemLongClickListener().onItemLongClick(lista(), null, posicion, 0);
        dialogo().findViewById(R.id.dialogButtonOK).performClick();
        esperarCarga();
        assertEquals(2, lista().getCount());
        assertNull(delServidor("7777GGG"));
        // After deletion the plate is gone from the server and the local table, which is back to
        // two rows.
        assertNull(local("7777GGG"));
        assertEquals(2, tablaLocal().size());
    }

    @Test
    public void aPlateTheAccountAlreadyHasShowsTheServerText() {
        abrirVehiculos();
        ver(R.id.btnAnadirVehiculo).performClick();
        esperar(() -> mostrada() instanceof FragAddCar);
        esperarCarga();
        ((EditText) ver(R.id.etMatricula)).setText("1234abc");
        // The plate was typed in lower case, and the server's message quotes it as 1234ABC.
        ver(R.id.btnGuardarVehiculo).performClick();
        esperarCarga();
        assertEquals("Ya tiene un vehículo con la matrícula 1234ABC", texto(dialogo().findViewById(R.id.alert_text)));
        assertTrue(mostrada() instanceof FragAddCar);
        // The refused save adds nothing to the local table.
        assertEquals(2, tablaLocal().size());
    }
}
