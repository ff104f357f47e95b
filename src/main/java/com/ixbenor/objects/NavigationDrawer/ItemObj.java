package com.ixbenor.objects.NavigationDrawer;

/**
 * One row of the navigation drawer: its title and the drawable resource id of its icon.
 */
public class ItemObj {

    protected String mstrTitulo;
    protected int mintIcono;

    public ItemObj(String titulo, int icono) {
        mstrTitulo = titulo;
        // This must be a resource id. 0 never names a resource.
        mintIcono = icono;
    }

    public String getTitulo() {
        return mstrTitulo;
    }

    public int getIcono() {
        return mintIcono;
    }
}
