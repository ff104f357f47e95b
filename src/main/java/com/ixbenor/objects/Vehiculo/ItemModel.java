package com.ixbenor.objects.Vehiculo;

/**
 * A car model of one brand, from /ws/get_models. toString returns the name, so an ArrayAdapter
 * can show it directly in a spinner.
 */
public class ItemModel {

    protected int mintId;
    protected String mstrName;
    protected int mintIdBrand;

    /**
     * idBrand matches ItemBrand.getId of the brand the model belongs to.
     */
    public ItemModel(int id, String name, int idBrand) {
        mintId = id;
        mstrName = name;
        mintIdBrand = idBrand;
    }

    public int getId() {
        return mintId;
    }

    public String getName() {
        return mstrName;
    }

    public int getIdBrand() {
        return mintIdBrand;
    }

    @Override
    public String toString() {
        return mstrName;
    }
}
