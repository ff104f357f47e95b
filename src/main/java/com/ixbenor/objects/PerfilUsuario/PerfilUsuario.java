package com.ixbenor.objects.PerfilUsuario;

import com.ixbenor.app.AppAmersam;

/**
 * Stores a profile downloaded from the server in the application's profile preferences.
 */
public class PerfilUsuario {

    /**
     * The constructor is private, so no instance can be made. The class only offers its static
     * method.
     */
    private PerfilUsuario() {
    }

    /**
     * Copies every profile field into AppAmersam and then persists them with
     * setPerfilPreferences, which must come last or the old values would be saved. Callers read
     * getPerfilIdioma right afterwards to set the language. CnnGetPerfilUsuario never passes a
     * null profile.
     */
    public static void guardarPerfilUsuario(AppAmersam appAmersam, ItemPerfilUsuario perfil) {
        // A null perfil throws here, at the first getter, before any AppAmersam field has changed.
        appAmersam.setPerfilNombre(perfil.getNombre());
        appAmersam.setPerfilApellido1(perfil.getApellido1());
        appAmersam.setPerfilApellido2(perfil.getApellido2());
        appAmersam.setPerfilNif(perfil.getNif());
        appAmersam.setPerfilTipoDocumento(perfil.getTipoDocumento());
        appAmersam.setPerfilEmail(perfil.getEmail());
        appAmersam.setPerfilTelefono(perfil.getTelefono());
        appAmersam.setPerfilNotificaciones(perfil.getNotificaciones());
        appAmersam.setPerfilRecibirTicket(perfil.getRecibirTicket());
        appAmersam.setPerfilConfirmacionEstancia(perfil.getConfirmacionEstancia());
        // Callers read the language back with getPerfilIdioma once this method returns.
        appAmersam.setPerfilIdioma(perfil.getIdioma());
        appAmersam.setPerfilMinutosAvisoZonaAzul(perfil.getMinutosAvisoZonaAzul());
        appAmersam.setPerfilValidado(perfil.getValidado());
        // Pending notifications and the tester flag are copied before setPerfilPreferences, like
        // the rest.
        appAmersam.setNotificacionesPendientes(perfil.getNotificacionesPendientes());
        appAmersam.setIsTester(perfil.getIsTester());
        appAmersam.setPerfilPreferences();
    }
}
