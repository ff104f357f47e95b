/*
 * Stores the links between a promotion id and a parking id in their own table. Like the promotion
 * DAO, it needs setSQLiteDatabase before any other call. The promotion DAO drives its deletes and
 * inserts. Reads return either a list for one promotion or an open cursor over the whole table.
 */
package com.ixbenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ComercioPromocion.ItemComercioPromocionParking;

import java.util.ArrayList;

public class DAOComercioPromocionParking {

    private SQLiteDatabase moSQLiteDatabase;
    private AppAmersam mAppAmersam;

    public final String TABLE = "comercio_promocion_parking";
    public final String FIELD_ID = "id";
    public final String FIELD_ID_COMERCIO_PROMOCION = "id_comercio_promocion";
    public final String FIELD_ID_PARKING = "id_parking";
    public final String FIELD_ID_CIUDAD = "id_ciudad";

    public DAOComercioPromocionParking(Context context) {
        mAppAmersam = (AppAmersam) context.getApplicationContext();
    }

    public void setSQLiteDatabase(SQLiteDatabase pSQLiteDatabase) {
        moSQLiteDatabase = pSQLiteDatabase;
    }

    /**
     * Deletes by the promotion id column, not by this table's own id, so all links of that
     * promotion go at once.
     */
    public void deleteComercioPromocionParking(int idComercioPromocion) {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE + " WHERE " + FIELD_ID_COMERCIO_PROMOCION + " = " + idComercioPromocion);
    }

    public void deleteComercioPromocionParkings() {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
    }

    /**
     * An id of 0 is left out so SQLite assigns the key. The promotion id must already be set on
     * the item; for new promotions the promotion DAO fills it in before calling here.
     */
    public void setComercioPromocionParking(ItemComercioPromocionParking oComercioPromocionParking) {
        ContentValues v = new ContentValues();
        if (oComercioPromocionParking.getId() != 0) {
            v.put(FIELD_ID, oComercioPromocionParking.getId());
        }
        v.put(FIELD_ID_COMERCIO_PROMOCION, oComercioPromocionParking.getIdComercioPromocion());
        v.put(FIELD_ID_PARKING, oComercioPromocionParking.getIdParking());
        moSQLiteDatabase.insert(TABLE, null, v);
    }

    /**
     * Makes one insert per item, in list order. An empty list inserts nothing.
     */
    public void setComercioPromocionParking(ArrayList<ItemComercioPromocionParking> oComercioPromocionParkings) {
        for (ItemComercioPromocionParking oComercioPromocionParking : oComercioPromocionParkings) {
            setComercioPromocionParking(oComercioPromocionParking);
        }
    }

    /**
     * Returns an empty list when the promotion has no links. The cursor is closed before
     * returning.
     */
    public ArrayList<ItemComercioPromocionParking> getComercioPromocionParking(int idComercioPromocion) {
        ArrayList<ItemComercioPromocionParking> oComercioPromocionParkings = new ArrayList<ItemComercioPromocionParking>();

        Cursor c = moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_ID_COMERCIO_PROMOCION, FIELD_ID_PARKING,
                        FIELD_ID_CIUDAD},
                FIELD_ID_COMERCIO_PROMOCION + " = ?",
                new String[]{String.valueOf(idComercioPromocion)},
                null, null, null, null);

        while (c.moveToNext()) {
            oComercioPromocionParkings.add(new ItemComercioPromocionParking(c.getInt(c.getColumnIndex(FIELD_ID)),
                    c.getInt(c.getColumnIndex(FIELD_ID_COMERCIO_PROMOCION)),
                    c.getInt(c.getColumnIndex(FIELD_ID_PARKING)),
                    c.getInt(c.getColumnIndex(FIELD_ID_CIUDAD))));
        }
        c.close();

        return oComercioPromocionParkings;
    }

    /**
     * Returns an open cursor ordered by id, and the caller must close it. Unlike the list read, it
     * is not filtered by promotion.
     */
    public Cursor getComercioPromocionParkings() {

        return moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_ID_COMERCIO_PROMOCION, FIELD_ID_PARKING,
                        FIELD_ID_CIUDAD},
                null,
                null,
                null,
                null, FIELD_ID, null);

    }

    /**
     * Checks this table's own id, not the promotion id.
     */
    public boolean existe(int id) {
        boolean existe = false;
        String query = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + FIELD_ID + " = " + id;
        int count = (int) DatabaseUtils.longForQuery(moSQLiteDatabase, query, null);
        if (count > 0)
            existe = true;
        return existe;
    }
}
