package com.ixbenor.objects.Vehiculo;

/**
 * A car brand from /ws/get_brands. toString returns the name, so an ArrayAdapter can show it
 * directly in a spinner.
 */
public class ItemBrand {

    protected int mintId;
    protected String mstrName;
    protected String mstrCountry;

    /**
     * The country has no getter. Only subclasses and this package can read it.
     */
    public ItemBrand(int id, String name, String country) {
        mintId = id;
        mstrName = name;
        mstrCountry = country;
    }

    public int getId() {
        return mintId;
    }

    public String getName() {
        return mstrName;
    }

    @Override
    public String toString() {
        return mstrName;
    }
}
