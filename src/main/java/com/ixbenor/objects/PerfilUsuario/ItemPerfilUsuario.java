/*
 * Holds the user's profile as a mutable bean filled field by field. Every field has a getter and a
 * setter, and a field whose setter is never called keeps its Java default (null, 0 or false).
 * PerfilUsuario.guardarPerfilUsuario copies each of the fifteen fields into AppAmersam one by one,
 * so a field added here also needs its own line there to be saved.
 */
package com.ixbenor.objects.PerfilUsuario;

/**
 * The user profile from /ws/get_perfil_usuario, filled through the setters and stored by
 * PerfilUsuario.guardarPerfilUsuario. Strings are kept as the server sent them, which may be the
 * text "null".
 */
public class ItemPerfilUsuario {

    protected String mstrNombre;
    protected String mstrApellido1;
    protected String mstrApellido2;
    /**
     * This value is stored as given, with no check on its range.
     */
    protected int mintTipoDocumento;
    protected String mstrNif;
    protected String mstrEmail;
    /**
     * The phone number is kept as text, so leading zeros or a leading plus sign survive unchanged.
     */
    protected String mstrTelefono;
    /**
     * These flags read false until set, so a profile that never received them looks the same as
     * one where they were switched off.
     */
    protected boolean mblnNotificaciones;
    protected boolean mblnRecibirTicket;
    protected boolean mblnConfirmacionEstancia;
    /**
     * The language may be the text "null" as well as a real null, so a caller choosing a language
     * from it must handle both cases.
     */
    protected String mstrIdioma;
    /**
     * The number of minutes defaults to 0 when the setter never runs, so an unset value cannot be
     * told apart from a real setting of 0.
     */
    protected int mintMinutosAvisoZonaAzul;
    protected boolean mblnValidado;
    /**
     * The pending count is whatever the server sent, with no lower bound. It also defaults to 0,
     * which reads the same as having nothing pending.
     */
    protected int mintNotificacionesPendientes;
    protected boolean mblnIsTester;

    public ItemPerfilUsuario() {
    }

    public String getNombre() {
        return mstrNombre;
    }

    public void setNombre(String nombre) {
        mstrNombre = nombre;
    }

    public String getApellido1() {
        return mstrApellido1;
    }

    public void setApellido1(String apellido1) {
        mstrApellido1 = apellido1;
    }

    public String getApellido2() {
        return mstrApellido2;
    }

    public void setApellido2(String apellido2) {
        mstrApellido2 = apellido2;
    }

    public int getTipoDocumento() {
        return mintTipoDocumento;
    }

    public void setTipoDocumento(int tipoDocumento) {
        mintTipoDocumento = tipoDocumento;
    }

    public String getNif() {
        return mstrNif;
    }

    public void setNif(String nif) {
        mstrNif = nif;
    }

    public String getEmail() {
        return mstrEmail;
    }

    public void setEmail(String email) {
        mstrEmail = email;
    }

    public String getTelefono() {
        return mstrTelefono;
    }

    public void setTelefono(String telefono) {
        mstrTelefono = telefono;
    }

    public boolean getNotificaciones() {
        return mblnNotificaciones;
    }

    public void setNotificaciones(boolean notificaciones) {
        mblnNotificaciones = notificaciones;
    }

    public boolean getRecibirTicket() {
        return mblnRecibirTicket;
    }

    public void setRecibirTicket(boolean recibirTicket) {
        mblnRecibirTicket = recibirTicket;
    }

    public boolean getConfirmacionEstancia() {
        return mblnConfirmacionEstancia;
    }

    public void setConfirmacionEstancia(boolean confirmacionEstancia) {
        mblnConfirmacionEstancia = confirmacionEstancia;
    }

    public String getIdioma() {
        return mstrIdioma;
    }

    public void setIdioma(String idioma) {
        mstrIdioma = idioma;
    }

    public int getMinutosAvisoZonaAzul() {
        return mintMinutosAvisoZonaAzul;
    }

    public void setMinutosAvisoZonaAzul(int minutosAvisoZonaAzul) {
        mintMinutosAvisoZonaAzul = minutosAvisoZonaAzul;
    }

    public boolean getValidado() {
        return mblnValidado;
    }

    public void setValidado(boolean validado) {
        mblnValidado = validado;
    }

    public int getNotificacionesPendientes() {
        return mintNotificacionesPendientes;
    }

    public void setNotificacionesPendientes(int notificacionesPendientes) {
        mintNotificacionesPendientes = notificacionesPendientes;
    }

    /**
     * Boolean getters here use the get prefix, so this one reads as getIsTester, not isTester.
     */
    public boolean getIsTester() {
        return mblnIsTester;
    }

    public void setIsTester(boolean isTester) {
        mblnIsTester = isTester;
    }
}
