/*
 * Groups station entries under one name, and counts how many entries the group holds and how many
 * of them have state 0.
 */
package com.ixbenor.objects.Estacion;

import java.util.ArrayList;

public class ItemGrupoEstaciones
{
    private String name;
    private ArrayList<ItemEstacion> mlistEstaciones;

    /**
     * Leaves the list null, so addEstacion, getEstacion and both counters throw
     * NullPointerException until setEstaciones is called.
     */
    public ItemGrupoEstaciones()
    {

    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made on either side show in
     * both.
     */
    public ItemGrupoEstaciones(String name, ArrayList<ItemEstacion> estaciones)
    {
        this.name = name;
        this.mlistEstaciones = estaciones;
    }

    public ItemGrupoEstaciones(String name, ItemEstacion estacion)
    {
        this.name = name;
        this.mlistEstaciones = new ArrayList<>();
        this.mlistEstaciones.add(estacion);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ArrayList<ItemEstacion> getEstaciones()
    {
        return mlistEstaciones;
    }

    public void setEstaciones(ArrayList<ItemEstacion> estaciones)
    {
        this.mlistEstaciones = estaciones;
    }

    public void addEstacion(ItemEstacion estacion) {
        this.mlistEstaciones.add(estacion);
    }

    public ItemEstacion getEstacion(int position)
    {
        // Throws IndexOutOfBoundsException for a position below 0 or not below the list size.
        return mlistEstaciones.get(position);
    }

    public int getCargadoresTotales()
    {
        return mlistEstaciones.size();
    }

    public int getCargadoresLibres()
    {
        int cargadoresLibres = 0;

        for (int i = 0; i < mlistEstaciones.size(); i++)
        {
            if (mlistEstaciones.get(i).getState() == 0) cargadoresLibres++;
        }

        return cargadoresLibres;
    }
}
