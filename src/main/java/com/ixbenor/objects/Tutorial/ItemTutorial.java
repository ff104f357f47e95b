/*
 * Holds the content of one tutorial step: an id, a title, a description, button text and two int
 * image values. The constructor sets every field. The id, title, description and button have
 * setters, but the two image ints can only be read after construction.
 */
package com.ixbenor.objects.Tutorial;

public class ItemTutorial {

    protected int mintId;
    protected String mstrTitulo;
    protected String mstrDescripcion;
    protected String mstrBoton;
    protected int mintImagen;
    protected int mintImagenPoints;

    public ItemTutorial(int mintId, String mstrTitulo, String mstrDescripcion, String mstrBoton, int mintImagen, int mintImagenPoints) {
        this.mintId = mintId;
        this.mstrTitulo = mstrTitulo;
        this.mstrDescripcion = mstrDescripcion;
        this.mstrBoton = mstrBoton;
        this.mintImagen = mintImagen;
        this.mintImagenPoints = mintImagenPoints;
    }

    public int getId() {
        return mintId;
    }

    public void setId(int mintId) {
        this.mintId = mintId;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }

    public void setDescripcion(String mstrDescripcion) {
        this.mstrDescripcion = mstrDescripcion;
    }

    public String getTitulo() {
        return mstrTitulo;
    }

    public void setTitulo(String mstrTitulo) {
        this.mstrTitulo = mstrTitulo;
    }

    public String getBoton() {
        return mstrBoton;
    }

    public void setBoton(String mstrBoton) {
        this.mstrBoton = mstrBoton;
    }

    public int getImagen() {
        return mintImagen;
    }

    /**
     * This getter keeps the field's prefixed name, unlike getImagen, so callers must use this
     * exact name.
     */
    public int getMintImagenPoints() {
        return mintImagenPoints;
    }
}
