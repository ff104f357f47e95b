/*
 * Adds no fields or behaviour to EstadoEstacion: it passes all sixteen constructor arguments
 * through unchanged, longitude before latitude, so it differs from its parent only in type.
 */
package com.ixbenor.objects.VehiculoElectrico;

public class ItemInicioRecarga extends EstadoEstacion {

    public ItemInicioRecarga(int mintIdEstacion, int mintIdEstado, String mstrEstadoEstacion, String mstrTiempoRecarga, String mstrConsumo, String mstrBateria, int mintUltraRapido, int mintZonaAzul, int mintIdCalle, String mstrNombreCalle, double Longitud, double Latitud, String mstrMatricula, int mintIdVehiculo, String mstrNombreCiudad, int mintIdCiudad) {
        super(mintIdEstacion, mintIdEstado, mstrEstadoEstacion, mstrTiempoRecarga, mstrConsumo, mstrBateria, mintUltraRapido, mintZonaAzul, mintIdCalle, mstrNombreCalle, Longitud, Latitud, mstrMatricula, mintIdVehiculo, mstrNombreCiudad, mintIdCiudad);
    }
}
