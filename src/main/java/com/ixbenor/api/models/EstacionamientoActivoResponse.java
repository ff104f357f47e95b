/*
 * Wraps the parking stay found under the JSON key "estacionamiento", as returned by both
 * parking-stay endpoints in AparcarApi.
 */
package com.ixbenor.api.models;

import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.google.gson.annotations.SerializedName;

public class EstacionamientoActivoResponse {

    @SerializedName("estacionamiento")
    ItemZonaAzulEstacionamiento estacionamiento;

    public ItemZonaAzulEstacionamiento getEstacionamiento() {
        return estacionamiento;
    }

}
