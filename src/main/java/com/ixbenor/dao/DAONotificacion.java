/*
 * Keeps notifications in one table, with an archived flag that splits them into new and archived
 * lists. setSQLiteDatabase must be called before any other method. Reads hand back open cursors
 * that the caller must close.
 */
package com.ixbenor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenor.objects.Notificacion.ItemNotificacion;

public class DAONotificacion {

    private SQLiteDatabase moSQLiteDatabase;

    public final String TABLE = "notificaciones";
    public final String FIELD_ID = "id";
    public final String FIELD_TITULO = "titulo";
    public final String FIELD_DESCRIPCION = "descripcion";
    public final String FIELD_ARCHIVADA = "archivada";

    public DAONotificacion() {
    }

    public void setSQLiteDatabase(SQLiteDatabase pSQLiteDatabase) {
        moSQLiteDatabase = pSQLiteDatabase;
    }

    public void deleteNotificaciones() {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
    }

    /**
     * An id of 0 is left out so SQLite assigns the key on insert.
     */
    public void setNotificacion(ItemNotificacion oNotificacion) {
        ContentValues v = new ContentValues();
        if (oNotificacion.getId() != 0) {
            v.put(FIELD_ID, oNotificacion.getId());
        }
        v.put(FIELD_TITULO, oNotificacion.getTitulo());
        v.put(FIELD_DESCRIPCION, oNotificacion.getDescripcion());
        v.put(FIELD_ARCHIVADA, oNotificacion.getArchivada());
        moSQLiteDatabase.insert(TABLE, null, v);
    }

    public Cursor getNotificacion(int id) {

        return moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_TITULO, FIELD_DESCRIPCION, FIELD_ARCHIVADA},
                FIELD_ID + " = ?",
                new String[]{String.valueOf(id)},
                null, null, null);

    }

    /**
     * The flag is matched as the text 1 or 0, which is how the boolean values written by
     * setArchivada and setNuevas are compared. Results come newest id first.
     */
    public Cursor getNotificaciones(boolean archivada) {

        return moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_ID, FIELD_TITULO, FIELD_DESCRIPCION, FIELD_ARCHIVADA},
                FIELD_ARCHIVADA + " = ?",
                new String[]{archivada ? "1" : "0"},
                null, null, FIELD_ID + " desc", null);

    }

    /**
     * Marks only the row with this id as archived. An id with no row changes nothing.
     */
    public void setArchivada(int id) {
        ContentValues v = new ContentValues();
        v.put(FIELD_ARCHIVADA, true);
        moSQLiteDatabase.update(TABLE, v, FIELD_ID + " = " + id, null);
    }

    /**
     * Has no WHERE clause, so every notification becomes not archived.
     */
    public void setNuevas() {
        ContentValues v = new ContentValues();
        v.put(FIELD_ARCHIVADA, false);
        moSQLiteDatabase.update(TABLE, v, null, null);
    }
}
