/*
 * Checks, under Robolectric, that DAO's vehicle table stores a list of vehicles with their
 * default, parking and electric flags and finds them again by flag or by id, and that clearAll
 * empties it. The DAO is opened with openDB before Vehiculos() is used and closed with closeDB
 * after. The test closes it before clearAll and reopens it to read the emptied table.
 */
package com.ixbenor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    /**
     * Builds a vehicle whose name and QR code come from the id, so id 3 gives "Coche 3" and "QR3".
     * Only the id, plate and three flags differ between calls.
     */
    private ItemVehiculo vehiculo(int id, String matricula, boolean defecto, boolean electrico, boolean parking) {
        return new ItemVehiculo(id, "Coche " + id, matricula, 1, defecto, electrico, parking, 1, 2, "Seat", "Ibiza", "Rojo", "C", "0", "QR" + id);
    }

    @Test
    public void vehiculosKeepTheirFlagsAndTheDefaultOneIsFound() {
        DAO dao = new DAO(RuntimeEnvironment.getApplication());
        dao.openDB();
        // Only vehicle 2 is marked default and parking, and only vehicle 3 is electric, so each
        // lookup below has a single expected answer.
        dao.Vehiculos().setVehiculos(new ArrayList<>(Arrays.asList(
                vehiculo(1, "1111AAA", false, false, false),
                vehiculo(2, "2222BBB", true, false, true),
                vehiculo(3, "3333CCC", false, true, false))));

        assertEquals(3, dao.Vehiculos().getVehiculos().size());
        assertEquals("2222BBB", dao.Vehiculos().getVehiculoDefecto().getMatricula());
        assertEquals("2222BBB", dao.Vehiculos().getVehiculoParking().getMatricula());
        // getVehiculoElectrico returns a list. Only vehicle 3 has the electric flag, so the list
        // holds one vehicle.
        assertEquals(1, dao.Vehiculos().getVehiculoElectrico().size());
        assertEquals("3333CCC", dao.Vehiculos().getVehiculoElectrico().get(0).getMatricula());
        assertEquals("QR3", dao.Vehiculos().getVehiculo(3).getQrCode());
        // Id 9 was never stored, so the lookup must give null.
        assertNull(dao.Vehiculos().getVehiculo(9));
        dao.closeDB();

        // clearAll runs while the database is closed. The reopen that follows must find no
        // vehicles left.
        dao.clearAll();
        dao.openDB();
        assertTrue(dao.Vehiculos().getVehiculos().isEmpty());
        dao.closeDB();
    }
}
