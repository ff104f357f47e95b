/*
 * Plain value object holding one title and message pair together with the idLocale it is tagged
 * with. All three values are set through the constructor and can each be replaced through its own
 * setter, with no checks.
 */
package com.ixbenor.objects;

public class Novelties {

    private int idLocale;
    private String titleNovelty;
    private String messageNovelty;

    public Novelties(int idLocale, String titleNovelty, String messageNovelty) {
        this.idLocale = idLocale;
        this.titleNovelty = titleNovelty;
        this.messageNovelty = messageNovelty;
    }

    public int getIdLocale() {
        return idLocale;
    }

    public void setIdLocale(int idLocale) {
        this.idLocale = idLocale;
    }

    public String getTitleNovelty() {
        return this.titleNovelty;
    }

    public void setTitleNovelty(String titleNovelty) {
        this.titleNovelty = titleNovelty;
    }

    public String getMessageNovelty() {
        return messageNovelty;
    }

    public void setMessageNovelty(String messageNovelty) {
        this.messageNovelty = messageNovelty;
    }
}
