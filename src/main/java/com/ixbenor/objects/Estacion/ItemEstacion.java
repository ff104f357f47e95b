/*
 * Carries one station entry as plain mutable fields, read and written through getters and setters,
 * plus one derived value. The full constructor copies every argument and starts distancia at 0, so
 * a distance has to be filled in later through setDistancia. The empty constructor leaves every
 * field at its Java default, with name and the other strings null. getNombreGrupo turns the name
 * into a grouping key, and ItemGrupoEstaciones reads state, counting 0 as a free charger.
 */
package com.ixbenor.objects.Estacion;

public class ItemEstacion
{
    private int     id;
    private String  name;
    private int     plug;
    /**
     * Status code; ItemGrupoEstaciones.getCargadoresLibres treats only 0 as free and any other
     * value as taken.
     */
    private int     state;
    private String  communication_error;
    private boolean ultrafast;
    private boolean bluezone;
    private int     idStreet;
    private double  latitude;
    private double  longitude;
    private String  streetName;
    private int     idCity;
    private String  cityName;
    /**
     * Neither constructor sets this from input, so it stays 0 until setDistancia is called, and it
     * holds whole numbers only because it is an int.
     */
    private int     distancia;

    public ItemEstacion()
    {
    }

    public ItemEstacion(int id, String name, int plug, int state, String communication_error, boolean ultrafast, boolean bluezone, int idStreet, double latitude, double longitude, String streetName, int idCity, String cityName)
    {
        this.id                   = id;
        this.name                 = name;
        this.plug                 = plug;
        this.state                = state;
        this.communication_error  = communication_error;
        this.ultrafast            = ultrafast;
        this.bluezone             = bluezone;
        this.idStreet             = idStreet;
        this.latitude             = latitude;
        this.longitude            = longitude;
        this.streetName           = streetName;
        this.idCity               = idCity;
        this.cityName             = cityName;
        this.distancia            = 0;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPlug()
    {
        return plug;
    }

    public void setPlug(int plug)
    {
        this.plug = plug;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getCommunication_error()
    {
        return communication_error;
    }

    public void setCommunication_error(String communication_error)
    {
        this.communication_error = communication_error;
    }

    public boolean isUltrafast()
    {
        return ultrafast;
    }

    public void setUltrafast(boolean ultrafast)
    {
        this.ultrafast = ultrafast;
    }

    public boolean isBluezone()
    {
        return bluezone;
    }

    public void setBluezone(boolean bluezone)
    {
        this.bluezone = bluezone;
    }

    public int getIdStreet()
    {
        return idStreet;
    }

    public void setIdStreet(int idStreet)
    {
        this.idStreet = idStreet;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public String getStreetName()
    {
        return streetName;
    }

    public void setStreetName(String streetName)
    {
        this.streetName = streetName;
    }

    public int getIdCity()
    {
        return idCity;
    }

    public void setIdCity(int idCity)
    {
        this.idCity = idCity;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public int getDistancia()
    {
        return distancia;
    }

    public void setDistancia(int distancia)
    {
        this.distancia = distancia;
    }

    // En base al nombre de la estacion sin los numeros, se sabe que estaciones pertenecen al mismo grupo
    public String getNombreGrupo()
    {
        // A null name, as the empty constructor leaves it, makes the first replace call throw
        // NullPointerException.
        String nombre = this.name;

        // Removes each digit 0 to 9 anywhere in the string, not just at the end: "Cargador 12B"
        // becomes "Cargador B", and the space before the digits stays.
        for (int i = 0; i < 10; i++)
        {
            nombre = nombre.replace("" + i, "");
        }

        // A name made only of digits gives an empty string, so all such stations share one group
        // key.
        return nombre;
    }
}
