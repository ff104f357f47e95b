/*
 * Holds three legal texts as plain strings: a privacy policy, a cookies notice and terms of use.
 * Each text has its own getter and setter, and the class keeps no other state and does no
 * checking.
 */
package com.ixbenor.objects.TextoLegal;

public class ItemTextoLegal {

    protected String mstrPoliticaPrivacidad;
    protected String mstrCookies;
    protected String mstrCondicionesUso;

    /**
     * All three texts start empty rather than null, so the getters return a string even before any
     * setter runs.
     */
    public ItemTextoLegal() {
        this.mstrPoliticaPrivacidad = "";
        this.mstrCookies = "";
        this.mstrCondicionesUso = "";
    }

    /**
     * The values are stored as given, so a null argument stays null.
     */
    public ItemTextoLegal(String mstrPoliticaPrivacidad, String mstrCookies, String mstrCondicionesUso) {
        this.mstrPoliticaPrivacidad = mstrPoliticaPrivacidad;
        this.mstrCookies = mstrCookies;
        this.mstrCondicionesUso = mstrCondicionesUso;
    }

    public String getPoliticaPrivacidad() {
        return mstrPoliticaPrivacidad;
    }

    public void setPoliticaPrivacidad(String mstrPoliticaPrivacidad) {
        this.mstrPoliticaPrivacidad = mstrPoliticaPrivacidad;
    }

    public String getCookies() {
        return mstrCookies;
    }

    public void setCookies(String mstrCookies) {
        this.mstrCookies = mstrCookies;
    }

    public String getCondicionesUso() {
        return mstrCondicionesUso;
    }

    public void setCondicionesUso(String mstrCondicionesUso) {
        this.mstrCondicionesUso = mstrCondicionesUso;
    }


}
