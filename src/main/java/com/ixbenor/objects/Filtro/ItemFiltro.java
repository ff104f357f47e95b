package com.ixbenor.objects.Filtro;

/**
 * One entry of a filter spinner: an id (a city id, or 0 for "no filter") and the text shown for
 * it.
 */
public class ItemFiltro {

    protected int mintId;
    protected String mstrDescripcion;

    public ItemFiltro(int id, String descripcion) {
        mintId = id;
        mstrDescripcion = descripcion;
    }

    public int getId() {
        return mintId;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }

    /**
     * ArrayAdapter shows toString() in the closed spinner, so it returns the description.
     */
    @Override
    public String toString() {
        return mstrDescripcion;
    }

    /**
     * Two entries are equal when both id and description match, so List.contains can drop repeated
     * cities.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemFiltro)) {
            return false;
        }
        ItemFiltro other = (ItemFiltro) o;
        // Two null descriptions count as equal. The same id with different text gives two distinct
        // entries.
        return mintId == other.mintId
                && (mstrDescripcion == null ? other.mstrDescripcion == null : mstrDescripcion.equals(other.mstrDescripcion));
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so hashed collections agree with
        // List.contains. For example, id 3 with a null description hashes to 93.
        return 31 * mintId + (mstrDescripcion == null ? 0 : mstrDescripcion.hashCode());
    }
}
