/*
 * Holds one promotion: its id, either raw image bytes or the name of the file they were saved to,
 * a start and end date, a city id and the parkings it is linked to. The save code builds incoming
 * items with bytes and stored items with a null image and a file name. existeParking answers
 * whether a given parking belongs to the promotion by scanning the linked list.
 */
package com.ixbenor.objects.ComercioPromocion;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class ItemComercioPromocion {

    protected int mintId;
    protected byte [] marrImagen;
    protected String mstrNombreFichero;
    protected Date mdatFechaInicial;
    protected Date mdatFechaFinal;
    protected int mintCiudad;
    /**
     * Must not be null: the constructor, setParkings and existeParking all call methods on it.
     */
    protected ArrayList<ItemComercioPromocionParking> mlistComercioPromocionParkings;

    public ItemComercioPromocion( int id,
                                  byte [] imagen,
                                  String nombreFichero,
                                  Date fechaInicial,
                                  Date fechaFinal,
                                  int idCiudad,
                                  ArrayList<ItemComercioPromocionParking> listComercioPromocionParkings ) {
        mintId = id;
        marrImagen = imagen;
        mstrNombreFichero = nombreFichero;
        mdatFechaInicial = fechaInicial;
        mdatFechaFinal = fechaFinal;
        mlistComercioPromocionParkings = listComercioPromocionParkings;
        mintCiudad = idCiudad;
        // Logging the list size dereferences the argument, so passing a null parking list throws
        // NullPointerException here.
        Log.d("ItemComercioPromocion", "size: " + listComercioPromocionParkings.size());
    }

    public int getId() {
        return mintId;
    }

    public void setId(int id) {
        mintId = id;
    }

    public byte[] getImagen() {
        return marrImagen;
    }

    public void setImagen(byte [] imagen) {
        marrImagen = imagen;
    }

    public String getNombreFichero() {
        return mstrNombreFichero;
    }

    public void setNombreFichero( String NombreFichero ) {
        mstrNombreFichero = NombreFichero;
    }

    public Date getFechaInicial() {
        return mdatFechaInicial;
    }

    public void setFechaInicial(Date fechaInicial) {
        mdatFechaInicial = fechaInicial;
    }

    public Date getFechaFinal() {
        return mdatFechaFinal;
    }

    public void setFechaFinal(Date fechaFinal) {
        mdatFechaFinal = fechaFinal;
    }

    public int getCiudad() {
        return mintCiudad;
    }

    public void setCiudad(int idCiudad) {
        mintCiudad = idCiudad;
    }

    public ArrayList<ItemComercioPromocionParking> getParkings() {
        return mlistComercioPromocionParkings;
    }

    public void setParkings( ArrayList<ItemComercioPromocionParking> listComercioPromocionParkings ) {
        // As in the constructor, a null list fails here before it is stored.
        Log.d("setParkings", "size: " + listComercioPromocionParkings.size());
        mlistComercioPromocionParkings = listComercioPromocionParkings;
    }

    /**
     * Linear scan that stops at the first link with a matching parking id; for links with parking
     * ids 3 and 7, asking for 7 returns true on the second element, and an empty list returns
     * false.
     */
    public boolean existeParking( int idParking ){
        boolean existe = false;
        Log.d("existeParking", "inicio");
        for(ItemComercioPromocionParking itemComercioPromocionParking : mlistComercioPromocionParkings){
            // Each compared id is logged until a match is found.
            Log.d("existeParking", "IdParking: " + itemComercioPromocionParking.getIdParking() );
            if(itemComercioPromocionParking.getIdParking() == idParking){
               existe = true;
               break;
            }
        }
        return existe;
    }

}
