/*
 * Plain data holder for one street or area entry: its two descriptions, coordinates, owning city
 * and zone details. Every value is set through the constructor and can be replaced through its
 * setter. Nothing is validated or derived. The only behaviour is toString, which lets any widget
 * that renders items as text show the app description.
 */
package com.ixbenor.objects.Calle;

public class ItemCalle {

    /**
     * Identity and location fields; misArea marks whether the entry is an area, with the same
     * coordinate fields used in both cases.
     */
    protected int mintId;
    protected String mstrDescripcion;
    /**
     * Text shown to the user through toString, kept apart from mstrDescripcion so the two can
     * differ.
     */
    protected String mstrDescripcionApp;
    protected boolean misArea;
    protected double mdblLatitud;
    protected double mdblLongitud;
    /**
     * The city is held both as an id and as a display name, and the two setters change them
     * independently, so keeping them consistent is up to the caller.
     */
    protected int    mintCiudadId;
    protected String mstrCiudadNombre;

    /**
     * Zone fields travel with the street so one object carries everything needed to show the zone;
     * mstrZonaColor is kept as a string and is never parsed here.
     */
    protected int    mintZonaId;
    protected String mstrZonaDescripcion;
    protected String mstrZonaInfo;
    protected String mstrZonaColor;

    /**
     * Stores every argument exactly as given, with no null or range checks, so a null description
     * or zone string is kept as null.
     */
    public ItemCalle( int id, String descripcion, String descripcionApp, boolean isArea, double latitud, double longitud, int ciudadId, String ciudadNombre, int zonaId, String zonaDescripcion, String zonaInfo, String zonaColor ) {
        mintId = id;
        mstrDescripcion = descripcion;
        mstrDescripcionApp = descripcionApp;
        misArea = isArea;
        mdblLatitud = latitud;
        mdblLongitud = longitud;
        mintCiudadId = ciudadId;
        mstrCiudadNombre = ciudadNombre;
        mintZonaId = zonaId;
        mstrZonaDescripcion = zonaDescripcion;
        mstrZonaInfo = zonaInfo;
        mstrZonaColor = zonaColor;
    }

    public int getId() {
        return mintId;
    }

    public void setId( int id ) {
        mintId = id;
    }

    public boolean isArea() {
        return misArea;
    }

    public void setArea(boolean area) {
        this.misArea = area;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }

    public String getDescripcionApp() {
        return mstrDescripcionApp;
    }

    public void setDescripcion( String descripcion ) {
        mstrDescripcion = descripcion;
    }

    public void setDescripcionApp( String descripcionApp ) {
        mstrDescripcionApp = descripcionApp;
    }

    public String getCiudadNombre() {
        return mstrCiudadNombre;
    }

    public void setCiudadNombre(String ciudadNombre) {
        this.mstrCiudadNombre = ciudadNombre;
    }

    public int getCiudadId() {
        return mintCiudadId;
    }

    public void setCiudadId(int ciudadId) {
        this.mintCiudadId = ciudadId;
    }

    public double getLatitud() {
        return mdblLatitud;
    }

    public void setLatitud( double latitud ) {
        mdblLatitud = latitud;
    }

    public double getLongitud() {
        return mdblLongitud;
    }

    public void setLongitud( double longitud ) {
        mdblLongitud = longitud;
    }

    public int getZonaId() {
        return mintZonaId;
    }

    public void setZonaId( int zonaId ) {
        mintZonaId = zonaId;
    }

    public String getZonaDescripcion() {
        return mstrZonaDescripcion;
    }

    public void setZonaDescripcion( String zonaDescripcion ) {
        mstrZonaDescripcion = zonaDescripcion;
    }

    public String getZonaInfo() {
        return mstrZonaInfo;
    }

    public void setZonaInfo( String zonaInfo ) {
        mstrZonaInfo = zonaInfo;
    }

    public String getZonaColor() {
        return mstrZonaColor;
    }

    public void setZonaColor( String zonaColor ) {
        mstrZonaColor = zonaColor;
    }

    /**
     * El toString devuelve la descripción de la calle para la app
     * **/
    @Override
    public String toString() {
        // There is no fallback to mstrDescripcion, so an item built with a null descripcionApp
        // returns null here.
        return mstrDescripcionApp;
    }

}
