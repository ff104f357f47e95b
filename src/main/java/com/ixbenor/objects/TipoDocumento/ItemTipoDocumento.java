/*
 * Pairs a numeric document-type id with its description, and toString shows the description as the
 * object's text.
 */
package com.ixbenor.objects.TipoDocumento;

public class ItemTipoDocumento {

    protected int mintId;
    protected String mstrDescripcion;

    public ItemTipoDocumento(int mintId, String mstrDescripcion) {
        this.mintId = mintId;
        this.mstrDescripcion = mstrDescripcion;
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

    /**
     * Only the description is returned and the id is left out, so two types with the same
     * description print alike.
     */
    @Override
    public String toString() {
        return mstrDescripcion;
    }
}
