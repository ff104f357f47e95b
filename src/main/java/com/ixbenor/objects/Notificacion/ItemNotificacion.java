package com.ixbenor.objects.Notificacion;

/**
 * A user notification as sent by /ws/get_notificaciones. The server's "leido" flag is kept as
 * the archived flag, and the date is display text ("yyyy-MM-dd HH:mm").
 */
public class ItemNotificacion {

    protected int mintId;
    protected String mstrTitulo;
    protected String mstrDescripcion;
    protected boolean mblnArchivada;
    protected String mstrFecha;

    public ItemNotificacion(int id, String titulo, String descripcion, boolean archivada, String fecha) {
        mintId = id;
        mstrTitulo = titulo;
        mstrDescripcion = descripcion;
        mblnArchivada = archivada;
        // The date stays text. In the fixed-width "yyyy-MM-dd HH:mm" form, text order matches time
        // order.
        mstrFecha = fecha;
    }

    public int getId() {
        return mintId;
    }

    public String getTitulo() {
        return mstrTitulo;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }

    public boolean getArchivada() {
        return mblnArchivada;
    }

    /**
     * This is the only setter. It changes local state alone, and nothing here sends it to the
     * server.
     */
    public void setArchivada(boolean archivada) {
        mblnArchivada = archivada;
    }

    public String getFecha() {
        return mstrFecha;
    }
}
