/*
 * Keeps generated QR codes, each identified in practice by its qr_id string, with an entry flag
 * and time, a parking description and a parking id. setSQLiteDatabase must be called before any
 * other method. Updates and deletes select rows by qr_id, so they affect every row that shares
 * that value. getQr hands back an open cursor that the caller must close.
 */
package com.ixbenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Qr.ItemQr;

public class DAOQr {

    private SQLiteDatabase moSQLiteDatabase;
    private AppAmersam mAppAmersam;

    public final String TABLE = "qr";
    public final String FIELD_ID = "id";
    public final String FIELD_QR_ID = "qr_id";
    public final String FIELD_FECHA_HORA_GENERACION = "fecha_hora_generacion";
    public final String FIELD_ENTRADA = "entrada";
    public final String FIELD_FECHA_HORA_ENTRADA = "fecha_hora_entrada";
    public final String FIELD_PARKING_DESCRIPCION = "parking_descripcion";
    public final String FIELD_ID_PARKING = "id_parking";

    public DAOQr(Context context) {
        mAppAmersam = (AppAmersam) context.getApplicationContext();
    }

    public void setSQLiteDatabase(SQLiteDatabase pSQLiteDatabase) {
        moSQLiteDatabase = pSQLiteDatabase;
    }

    public void deleteQrs() {
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
    }

    /**
     * The qr_id is bound as a parameter, so it is matched exactly as text.
     */
    public void deleteQr(String qr_id) {
        moSQLiteDatabase.delete(TABLE, FIELD_QR_ID + " = ?", new String[]{qr_id});
    }

    /**
     * Removes only the rows whose entry flag is 0, meaning rows never marked as entered.
     */
    public void deleteQrsNoUsados() {
        moSQLiteDatabase.delete(TABLE, FIELD_ENTRADA + " = 0", null);
    }

    /**
     * An id of 0 is left out so SQLite assigns the key. Both date fields are formatted by the
     * application object.
     */
    public void setQr(ItemQr oQr) {
        ContentValues v = new ContentValues();
        if (oQr.getId() != 0) {
            v.put(FIELD_ID, oQr.getId());
        }
        v.put(FIELD_QR_ID, oQr.getQrId());
        v.put(FIELD_FECHA_HORA_GENERACION, mAppAmersam.dateToString(oQr.getFechaHoraGeneracion()));
        v.put(FIELD_ENTRADA, oQr.getEntrada());
        v.put(FIELD_FECHA_HORA_ENTRADA, mAppAmersam.dateToString(oQr.getFechaHoraEntrada()));
        v.put(FIELD_PARKING_DESCRIPCION, oQr.getParkingDescripcion());
        v.put(FIELD_ID_PARKING, oQr.getIdParking());
        moSQLiteDatabase.insert(TABLE, null, v);
    }

    /**
     * Returns only the oldest row: it is ordered by id ascending with a limit of 1. The id column
     * itself is not selected, and the cursor is empty when the table is.
     */
    public Cursor getQr() {

        return moSQLiteDatabase.query(TABLE,
                new String[]{FIELD_QR_ID, FIELD_FECHA_HORA_GENERACION, FIELD_ENTRADA,
                        FIELD_FECHA_HORA_ENTRADA, FIELD_PARKING_DESCRIPCION, FIELD_ID_PARKING},
                null,
                null,
                null,
                null, FIELD_ID, "1");

    }

    public int getNumQRs() {
        String query = "SELECT COUNT(*) FROM " + TABLE;
        return (int) DatabaseUtils.longForQuery(moSQLiteDatabase, query, null);
    }

    /**
     * String.valueOf on a null qr_id yields the text "null", so a null argument searches for that
     * text.
     */
    public boolean existe(String qr_id) {
        boolean existe = false;
        String query = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + FIELD_QR_ID + " = ?";
        int count = (int) DatabaseUtils.longForQuery(moSQLiteDatabase, query, new String[]{String.valueOf(qr_id)});
        if (count > 0)
            existe = true;
        return existe;
    }

    /**
     * Clearing the flag also sets the entry time to NULL, so deleteQrsNoUsados will then remove
     * the row. The time is stored exactly as given, not through dateToString, so the caller must
     * pass it in the same text format.
     */
    public void setEntrada(String qr_id, boolean entrada, String fecha_hora_entrada) {
        ContentValues v = new ContentValues();

        v.put(FIELD_ENTRADA, entrada);
        if (entrada) {
            v.put(FIELD_FECHA_HORA_ENTRADA, fecha_hora_entrada);
        } else {
            v.putNull(FIELD_FECHA_HORA_ENTRADA);
        }

        moSQLiteDatabase.update(TABLE, v, FIELD_QR_ID + " = ?", new String[]{String.valueOf(qr_id)});
    }

    public void setParkingDescripcion(String qr_id, String parking_descipcion) {
        ContentValues v = new ContentValues();

        v.put(FIELD_PARKING_DESCRIPCION, parking_descipcion);

        moSQLiteDatabase.update(TABLE, v, FIELD_QR_ID + " = ?", new String[]{String.valueOf(qr_id)});
    }

    /**
     * Updates every row with this qr_id. If none match, nothing changes.
     */
    public void setIdParking(String qr_id, int idParking) {
        ContentValues v = new ContentValues();

        v.put(FIELD_ID_PARKING, idParking);

        moSQLiteDatabase.update(TABLE, v, FIELD_QR_ID + " = ?", new String[]{String.valueOf(qr_id)});
    }
}
