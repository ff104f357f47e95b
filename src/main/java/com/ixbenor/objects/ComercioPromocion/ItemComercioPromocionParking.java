/*
 * Link record joining one promotion to one parking, with its own id and a city id.
 * ItemComercioPromocion keeps a list of these and matches against getIdParking when checking
 * whether a parking is included.
 */
package com.ixbenor.objects.ComercioPromocion;

public class ItemComercioPromocionParking {

    /**
     * Own id of the link, separate from the promotion id and the parking id it joins.
     */
    protected int mintId;
    protected int mintIdComercioPromocion;
    /**
     * The value existeParking compares against.
     */
    protected int mintIdParking;
    protected int mintCiudad;

    public ItemComercioPromocionParking( int id,
                                         int idComercioPromocion,
                                         int idParking,
                                         int idCiudad ) {
        mintId = id;
        mintIdComercioPromocion = idComercioPromocion;
        mintIdParking = idParking;
        mintCiudad = idCiudad;
    }

    public int getId() {
        return mintId;
    }

    public void setId(int id) {
        mintId = id;
    }

    public int getIdComercioPromocion() {
        return mintIdComercioPromocion;
    }

    public void setIdComercioPromocion(int id) {
        mintIdComercioPromocion = id;
    }

    public int getIdParking() {
        return mintIdParking;
    }

    public void setIdParking(int idParking) {
        mintIdParking = idParking;
    }

    public int getCiudad() {
        return mintCiudad;
    }

    public void setCiudad(int idCiudad) {
        mintCiudad = idCiudad;
    }

}
