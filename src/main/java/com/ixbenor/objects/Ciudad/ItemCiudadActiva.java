/*
 * Represents one active city as an id and a name, in a form Gson can fill straight from JSON.
 * toString returns the name so text-based widgets show it.
 */
package com.ixbenor.objects.Ciudad;

import com.google.gson.annotations.SerializedName;

public class ItemCiudadActiva {

    /**
     * Gson maps the JSON keys "id" and "nombre" onto these prefixed fields, so the field names can
     * change without changing the JSON format.
     */
    @SerializedName("id")
    protected int mintId;

    @SerializedName("nombre")
    protected String mstrNombre;

    public ItemCiudadActiva(int id, String nombre ){
        mintId = id;
        mstrNombre = nombre;
    }

    public int getMintId() {
        return mintId;
    }

    public void setMintId(int mintId) {
        this.mintId = mintId;
    }

    public String getMstrNombre() {
        return mstrNombre;
    }

    public void setMstrNombre(String mstrNombre) {
        this.mstrNombre = mstrNombre;
    }

    /**
     * El toString devuelve el nombre de la ciudad
     * **/
    @Override
    public String toString() {
        return mstrNombre;
    }
}
