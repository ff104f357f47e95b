/*
 * Holds the status of a charging point: its station and state ids, a state text, charge time,
 * consumption and battery strings, ultra-fast and blue-zone ints, the street and its map position,
 * the linked plate and vehicle id, and the city. Data comes in either through the full
 * constructor, which builds a LatLng from two separate coordinates, or through the empty
 * constructor plus setters. isPossibleChargeCar decides from the state id alone whether charging
 * can start.
 */
package com.ixbenor.objects.VehiculoElectrico;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class EstadoEstacion {

    protected int mintIdEstacion;
    protected int mintIdEstado;
    protected String mstrEstadoEstacion;

    protected String mstrTiempoRecarga;
    protected String mstrConsumo;
    protected String mstrBateria;
    protected int mintUltraRapido;
    protected int mintZonaAzul;

    protected int mintIdCalle;
    protected String mstrNombreCalle;
    protected LatLng latLong;

    protected String mstrMatricula;
    protected int mintIdVehiculo;

    protected String mstrNombreCiudad;
    /**
     * Unlike the other fields this one is private, so subclasses such as ItemInicioRecarga reach
     * it only through its getter and setter.
     */
    private int mintIdCiudad;

    /**
     * Every field keeps its Java default: ints are 0, while the strings and latLong are null.
     * Because the state id is then 0, isPossibleChargeCar returns true for a freshly built empty
     * object.
     */
    public EstadoEstacion() {

    }

    /**
     * Longitud comes before Latitud in the parameter list, but LatLng takes latitude first, so the
     * two are swapped when the position is built and callers must pass longitude first.
     */
    public EstadoEstacion(int mintIdEstacion, int mintIdEstado, String mstrEstadoEstacion, String mstrTiempoRecarga, String mstrConsumo, String mstrBateria, int mintUltraRapido, int mintZonaAzul, int mintIdCalle, String mstrNombreCalle, double Longitud, double Latitud, String mstrMatricula, int mintIdVehiculo, String mstrNombreCiudad, int mintIdCiudad) {
        this.mintIdEstacion = mintIdEstacion;
        this.mintIdEstado = mintIdEstado;
        this.mstrEstadoEstacion = mstrEstadoEstacion;
        this.mstrTiempoRecarga = mstrTiempoRecarga;
        this.mstrConsumo = mstrConsumo;
        this.mstrBateria = mstrBateria;
        this.mintUltraRapido = mintUltraRapido;
        this.mintZonaAzul = mintZonaAzul;
        this.mintIdCalle = mintIdCalle;
        this.mstrNombreCalle = mstrNombreCalle;
        // LatLng clamps latitude into -90..90 and wraps longitude into -180..180, so coordinates
        // passed in the wrong order are silently changed rather than rejected.
        this.latLong = new LatLng(Latitud, Longitud);
        this.mstrMatricula = mstrMatricula;
        this.mintIdVehiculo = mintIdVehiculo;
        this.mstrNombreCiudad = mstrNombreCiudad;
        this.mintIdCiudad = mintIdCiudad;
    }

    public int getMintIdEstacion() {
        return mintIdEstacion;
    }

    public void setMintIdEstacion(int mintIdEstacion) {
        this.mintIdEstacion = mintIdEstacion;
    }

    public int getMintIdEstado() {
        return mintIdEstado;
    }

    public void setMintIdEstado(int mintIdEstado) {
        this.mintIdEstado = mintIdEstado;
    }

    public String getMstrEstadoEstacion() {
        return mstrEstadoEstacion;
    }

    public void setMstrEstadoEstacion(String mstrEstadoEstacion) {
        this.mstrEstadoEstacion = mstrEstadoEstacion;
    }

    public String getMstrTiempoRecarga() {
        return mstrTiempoRecarga;
    }

    public void setMstrTiempoRecarga(String mstrTiempoRecarga) {
        this.mstrTiempoRecarga = mstrTiempoRecarga;
    }

    public String getMstrConsumo() {
        return mstrConsumo;
    }

    public void setMstrConsumo(String mstrConsumo) {
        this.mstrConsumo = mstrConsumo;
    }

    public String getMstrBateria() {
        return mstrBateria;
    }

    public void setMstrBateria(String mstrBateria) {
        this.mstrBateria = mstrBateria;
    }

    public int getMintUltraRapido() {
        return mintUltraRapido;
    }

    public void setMintUltraRapido(int mintUltraRapido) {
        this.mintUltraRapido = mintUltraRapido;
    }

    public int getMintZonaAzul() {
        return mintZonaAzul;
    }

    public void setMintZonaAzul(int mintZonaAzul) {
        this.mintZonaAzul = mintZonaAzul;
    }

    public LatLng getLatLong() {
        return latLong;
    }

    public void setLatLong(LatLng latLong) {
        this.latLong = latLong;
    }

    public int getMintIdCalle() {
        return mintIdCalle;
    }

    public void setMintIdCalle(int mintIdCalle) {
        this.mintIdCalle = mintIdCalle;
    }

    public String getMstrNombreCalle() {
        return mstrNombreCalle;
    }

    public void setMstrNombreCalle(String mstrNombreCalle) {
        this.mstrNombreCalle = mstrNombreCalle;
    }

    public String getMstrMatricula() {
        return mstrMatricula;
    }

    public void setMstrMatricula(String mstrMatricula) {
        this.mstrMatricula = mstrMatricula;
    }

    public int getMintIdVehiculo() {
        return mintIdVehiculo;
    }

    public void setMintIdVehiculo(int mintIdVehiculo) {
        this.mintIdVehiculo = mintIdVehiculo;
    }

    // Solo los estados 0 y 12 permiten cargar
    public Boolean isPossibleChargeCar() {

        // Each call logs the state id first and then the branch that matched. The result is a
        // boxed Boolean that is never null: state 12 logs "12" and returns true, while state 5
        // logs "OCUPADO" and returns false.
        Log.i("ESTADO: ","DESCONOCIDO "+mintIdEstado);

        // isPossible never changes, so both early returns give true.
        Boolean isPossible = true;

        if (mintIdEstado == 0) {
            Log.i("ESTADO: ","0");
            return isPossible;
        }
        if (mintIdEstado == 12) {
            Log.i("ESTADO: ","12");
            return isPossible;
        }

        // Any other id reaches this point, including negative ones, and is reported as occupied.
        Log.i("ESTADO: ","OCUPADO");

        return false;
    }

    public String getMstrNombreCiudad() {
        return mstrNombreCiudad;
    }

    public void setMstrNombreCiudad(String mstrNombreCiudad) {
        this.mstrNombreCiudad = mstrNombreCiudad;
    }

    public int getMintIdCiudad() {
        return mintIdCiudad;
    }

    public void setMintIdCiudad(int mintIdCiudad) {
        this.mintIdCiudad = mintIdCiudad;
    }
}
