/*
 * Holds one car park as a value object. The constructor sets all eleven fields at once, and
 * setDistancia is the only setter, so through the public methods every field except the distance
 * is fixed after construction.
 */
package com.ixbenor.objects.Parking;

/**
 * A car park from /ws/get_parkings. Place counts below zero mean the server has no data; the
 * distance is in metres from the user and is filled in by the screen, not by the server.
 */
public class ItemParking {

    protected int mintId;
    protected String mstrDescripcion;
    protected String mstrDireccion;
    protected String mstrTelefono;
    protected String mstrEmail;
    protected double mdblLatitud;
    protected double mdblLongitud;
    /**
     * Both counts are stored exactly as passed, with no range check. A negative value therefore
     * reaches getPlazasTotales or getPlazasDisponibles unchanged, and callers must test for it
     * themselves.
     */
    protected int mintPlazasTotales;
    protected int mintPlazasDisponibles;
    /**
     * The distance starts as the constructor's argument, and each call to setDistancia replaces
     * it. As an int it holds whole metres only, for example 1234.
     */
    protected int mintDistancia;
    protected int mintIdCiudad;

    public ItemParking(int id, String descripcion, String direccion, String telefono, String email, double latitud, double longitud,
                       int plazasTotales, int plazasDisponibles, int distancia, int idCiudad) {
        mintId = id;
        mstrDescripcion = descripcion;
        mstrDireccion = direccion;
        mstrTelefono = telefono;
        mstrEmail = email;
        mdblLatitud = latitud;
        mdblLongitud = longitud;
        mintPlazasTotales = plazasTotales;
        mintPlazasDisponibles = plazasDisponibles;
        mintDistancia = distancia;
        mintIdCiudad = idCiudad;
    }

    public int getId() {
        return mintId;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }

    public String getDireccion() {
        return mstrDireccion;
    }

    public String getTelefono() {
        return mstrTelefono;
    }

    public String getEmail() {
        return mstrEmail;
    }

    public double getLatitud() {
        return mdblLatitud;
    }

    public double getLongitud() {
        return mdblLongitud;
    }

    public int getPlazasTotales() {
        return mintPlazasTotales;
    }

    public int getPlazasDisponibles() {
        return mintPlazasDisponibles;
    }

    public int getDistancia() {
        return mintDistancia;
    }

    public void setDistancia(int distancia) {
        mintDistancia = distancia;
    }

    public int getIdCiudad() {
        return mintIdCiudad;
    }
}
