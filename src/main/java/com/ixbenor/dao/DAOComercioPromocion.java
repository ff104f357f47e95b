/*
 * Stores promotions in one SQLite table and keeps their parking links in step through the parking
 * DAO passed to the constructor. Every method except the constructor uses the handle set by
 * setSQLiteDatabase, so that must be called first, and the parking DAO needs its own handle set
 * too. Deletes remove promotion rows and then the matching parking rows. Inserts write the
 * promotion and then its parkings. Reads rebuild each promotion with the parking list fetched by
 * its id. Dates go to and from text through the application object, and the active-list queries
 * compare that stored text with the current date formatted the same way.
 */
package com.ixbenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ComercioPromocion.ItemComercioPromocion;
import com.ixbenor.objects.ComercioPromocion.ItemComercioPromocionParking;

import java.util.ArrayList;

public class DAOComercioPromocion {

    /**
     * Null until setSQLiteDatabase is called; any query made before then fails on a null handle.
     */
    private SQLiteDatabase moSQLiteDatabase;
    private AppAmersam mAppAmersam;
    /**
     * Every delete, insert and read in this class also goes through this DAO, so promotion rows
     * and their parking rows change together.
     */
    private DAOComercioPromocionParking moDAOComercioPromocionParkings;

    /**
     * These names are used both in SQL text and as ContentValues keys, so they must match the
     * table's real columns.
     */
    public final String TABLE = "comercio_promociones";
    public final String FIELD_ID = "id";
    public final String FIELD_NOMBRE_FICHERO = "fichero";
    public final String FIELD_FECHA_INICIAL = "fecha_inicial";
    public final String FIELD_FECHA_FINAL = "fecha_final";
    public final String FIELD_ID_CIUDAD = "id_ciudad";

    public DAOComercioPromocion(Context context, DAOComercioPromocionParking pDAOComercioPromocionParkings) {
        mAppAmersam = (AppAmersam) context.getApplicationContext();
        moDAOComercioPromocionParkings = pDAOComercioPromocionParkings;
    }

    public void setSQLiteDatabase(SQLiteDatabase pSQLiteDatabase) {
        moSQLiteDatabase = pSQLiteDatabase;
    }

    /**
     * Deletes the promotion first and then the parking rows whose promotion id equals id. If no
     * row matches, both statements delete nothing and no error is raised.
     */
    public void deleteComercioPromocion(int id) {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE + " WHERE " + FIELD_ID + " = " + id);
        moDAOComercioPromocionParkings.deleteComercioPromocionParking(id);
    }

    /**
     * Empties both tables, promotions first and parkings second.
     */
    public void deleteComercioPromociones() {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
        moDAOComercioPromocionParkings.deleteComercioPromocionParkings();
    }

    /**
     * An id of 0 means the promotion has no key yet, so the column is left out and SQLite assigns
     * one on insert.
     */
    public void setComercioPromocion(ItemComercioPromocion oComercioPromocion) {
        ContentValues v = new ContentValues();
        if (oComercioPromocion.getId() != 0) {
            v.put(FIELD_ID, oComercioPromocion.getId());
        }
        v.put(FIELD_NOMBRE_FICHERO, oComercioPromocion.getNombreFichero());
        // Reads parse these strings back with the pattern yyyy-MM-dd. The range queries compare
        // them as text, so the stored format must sort in date order.
        v.put(FIELD_FECHA_INICIAL, mAppAmersam.dateToString(oComercioPromocion.getFechaInicial()));
        v.put(FIELD_FECHA_FINAL, mAppAmersam.dateToString(oComercioPromocion.getFechaFinal()));
        // Stored as the string form of the city id. A value of 0 makes the city-filtered read
        // match this promotion for every city.
        v.put(FIELD_ID_CIUDAD, oComercioPromocion.getCiudad() + "");
        long lngId = moSQLiteDatabase.insert(TABLE, null, v);

        // The parkings of a promotion stored with id 0 are linked to the key SQLite assigned;
        // otherwise they are inserted with the promotion ids their items already carry.
        if (oComercioPromocion.getId() == 0) {
            for (ItemComercioPromocionParking oComercioPromocionParking : oComercioPromocion.getParkings()) {
                // The long rowid from insert is narrowed to int to fit the parking item's
                // promotion id.
                oComercioPromocionParking.setIdComercioPromocion((int) lngId);
            }
        }
        moDAOComercioPromocionParkings.setComercioPromocionParking(oComercioPromocion.getParkings());
    }

    /**
     * Returns the promotion with this id, or null when no row matches. The parking list is read
     * before the cursor is checked, so it is fetched even when the promotion is absent. The second
     * constructor argument is always null here.
     */
    public ItemComercioPromocion getComercioPromocion(int id) {
        ItemComercioPromocion oComercioPromocion = null;

        Cursor c = moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_NOMBRE_FICHERO, FIELD_FECHA_INICIAL, FIELD_FECHA_FINAL,
                        FIELD_ID_CIUDAD},
                FIELD_ID + " = ?",
                new String[]{String.valueOf(id)},
                null, null, null, null);

        ArrayList<ItemComercioPromocionParking> oComercioPromocionParkings = moDAOComercioPromocionParkings.getComercioPromocionParking(id);

        // Only the first matching row is read.
        if (c.moveToNext()) {
            oComercioPromocion = new ItemComercioPromocion(c.getInt(c.getColumnIndex(FIELD_ID)),
                    null,
                    c.getString(c.getColumnIndex(FIELD_NOMBRE_FICHERO)),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_INICIAL)), "yyyy-MM-dd"),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_FINAL)), "yyyy-MM-dd"),
                    c.getInt(c.getColumnIndex(FIELD_ID_CIUDAD)),
                    oComercioPromocionParkings);
        }

        // The cursor is closed on both the found and not-found paths before returning.
        c.close();

        return oComercioPromocion;
    }

    /**
     * Returns promotions whose start and end dates both include today, limited to the given city
     * or to city 0, sorted by id. For example, a row with city 0 appears for any idCiudad, while a
     * row with city 5 appears only when idCiudad is 5.
     */
    public ArrayList<ItemComercioPromocion> getComercioPromociones(int idCiudad) {
        ArrayList<ItemComercioPromocion> oComercioPromociones = new ArrayList<ItemComercioPromocion>();

        Cursor c = moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_NOMBRE_FICHERO, FIELD_FECHA_INICIAL, FIELD_FECHA_FINAL,
                        FIELD_ID_CIUDAD},
                FIELD_FECHA_INICIAL + " <= ? AND " + FIELD_FECHA_FINAL + " >= ? AND (" + FIELD_ID_CIUDAD + " = 0 OR " + FIELD_ID_CIUDAD + " = ?)",
                new String[]{mAppAmersam.dateToString(mAppAmersam.fechaHoraActual()), mAppAmersam.dateToString(mAppAmersam.fechaHoraActual()), idCiudad + ""},
                null, null, FIELD_ID, null);

        while (c.moveToNext()) {
            oComercioPromociones.add(new ItemComercioPromocion(c.getInt(c.getColumnIndex(FIELD_ID)),
                    null,
                    c.getString(c.getColumnIndex(FIELD_NOMBRE_FICHERO)),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_INICIAL)), "yyyy-MM-dd"),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_FINAL)), "yyyy-MM-dd"),
                    c.getInt(c.getColumnIndex(FIELD_ID_CIUDAD)),
                    moDAOComercioPromocionParkings.getComercioPromocionParking(c.getInt(c.getColumnIndex(FIELD_ID)))));
        }

        c.close();

        return oComercioPromociones;
    }

    /**
     * Applies the same date filter as the city-filtered read but has no city condition, so it
     * returns active promotions for every city.
     */
    public ArrayList<ItemComercioPromocion> getComercioPromociones() {
        ArrayList<ItemComercioPromocion> oComercioPromociones = new ArrayList<ItemComercioPromocion>();

        Cursor c = moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_NOMBRE_FICHERO, FIELD_FECHA_INICIAL, FIELD_FECHA_FINAL,
                        FIELD_ID_CIUDAD},
                FIELD_FECHA_INICIAL + " <= ? AND " + FIELD_FECHA_FINAL + " >= ?",
                new String[]{mAppAmersam.dateToString(mAppAmersam.fechaHoraActual()), mAppAmersam.dateToString(mAppAmersam.fechaHoraActual())},
                null, null, FIELD_ID, null);

        while (c.moveToNext()) {
            oComercioPromociones.add(new ItemComercioPromocion(c.getInt(c.getColumnIndex(FIELD_ID)),
                    null,
                    c.getString(c.getColumnIndex(FIELD_NOMBRE_FICHERO)),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_INICIAL)), "yyyy-MM-dd"),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_FINAL)), "yyyy-MM-dd"),
                    c.getInt(c.getColumnIndex(FIELD_ID_CIUDAD)),
                    moDAOComercioPromocionParkings.getComercioPromocionParking(c.getInt(c.getColumnIndex(FIELD_ID)))));
        }

        c.close();

        return oComercioPromociones;
    }

    /**
     * COUNT(*) always returns one row, even when it is 0, so longForQuery has a value to read. The
     * result is true when at least one row has this id.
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
