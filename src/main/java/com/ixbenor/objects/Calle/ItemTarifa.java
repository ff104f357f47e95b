/*
 * Immutable-looking record of the rate that applies to one plate in one zone and city: the rate
 * label, maximum time, hourly price and a resident flag. All fields are filled by the constructor.
 * Every field except the resident flag also has a setter, so that flag is fixed once the object is
 * built.
 */
package com.ixbenor.objects.Calle;

import java.math.BigDecimal;

public class ItemTarifa {

    protected String mstrMatricula;
    protected String mstrZona;
    protected String mstrCiudadNombre;
    /**
     * Rate and maximum time are kept as display text and are never parsed or checked against each
     * other here.
     */
    protected String mstrTarifa;
    protected String mstrTiempoMaximo;
    /**
     * BigDecimal keeps the hourly price as an exact decimal, so amounts such as 0.10 are not
     * rounded the way a double would round them.
     */
    protected BigDecimal mdecPrecioHora;
    /**
     * Read only through isResident; with no setter, this value can only be chosen at construction.
     */
    protected boolean mblResident;

    public ItemTarifa( String matricula, String zona, String ciudadNombre, String tarifa, String tiempoMaximo, BigDecimal precioHora, boolean resident ) {
        mstrMatricula = matricula;
        mstrZona = zona;
        mstrCiudadNombre = ciudadNombre;
        mstrTarifa = tarifa;
        mstrTiempoMaximo = tiempoMaximo;
        mdecPrecioHora = precioHora;
        mblResident = resident;
    }

    public String getMatricula() {
        return mstrMatricula;
    }

    public void setMatricula( String matricula ) {
        mstrMatricula = matricula;
    }

    public String getZona() {
        return mstrZona;
    }

    public void setZona( String zona ) {
        mstrZona = zona;
    }

    public String getTarifa() {
        return mstrTarifa;
    }

    public void setTarifa( String tarifa ) {
        mstrTarifa = tarifa;
    }

    public String getCiudadNombre() {
        return mstrCiudadNombre;
    }

    public void setCiudadNombre(String ciudadNombre) {
        this.mstrCiudadNombre = ciudadNombre;
    }

    public String getTiempoMaximo() {
        return mstrTiempoMaximo;
    }

    public void setTiempoMaximo( String tiempoMaximo ) {
        mstrTiempoMaximo = tiempoMaximo;
    }

    public BigDecimal getPrecioHora() {
        return mdecPrecioHora;
    }

    public void setPrecioHora( BigDecimal precioHora ) {
        mdecPrecioHora = precioHora;
    }

    public boolean isResident() {
        return mblResident;
    }
}
