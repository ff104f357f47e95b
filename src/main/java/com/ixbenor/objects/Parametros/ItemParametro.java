package com.ixbenor.objects.Parametros;

/**
 * A server configuration parameter from /ws/get_parametros: a name and its value as text.
 */
public class ItemParametro {

    protected int mintId;
    protected String mstrNombre;
    protected String mstrValor;

    /**
     * There are no getters. The values can be read only by subclasses and classes in this package.
     */
    public ItemParametro(int id, String nombre, String valor) {
        mintId = id;
        mstrNombre = nombre;
        mstrValor = valor;
    }
}
