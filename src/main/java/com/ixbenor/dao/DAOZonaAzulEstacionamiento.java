/*
 * Persists zone parking-session records in one SQLite table and reads back the row with the lowest
 * id. The constructor keeps the application object, which converts dates to and from text.
 * setSQLiteDatabase must be called before deleteAll, setEstacionamiento or getEstacionamiento,
 * because each of them uses the stored database handle, which starts as null. The insert maps each
 * item getter to a column, and the read passes the columns back into the item constructor in the
 * same order.
 */
package com.ixbenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;

public class DAOZonaAzulEstacionamiento {

    /**
     * Column names are public and shared by the insert and the query, so renaming one here changes
     * both the write and the read; it must still match the table schema.
     */
    public final String TABLE = "zona_azul_estacionamiento";
    public final String FIELD_ID = "id";
    public final String FIELD_VEHICULO_ID = "id_vehiculo";
    public final String FIELD_VEHICULO_DESC = "desc_vehiculo";
    public final String FIELD_VEHICULO_BRAND = "brand_vehiculo";
    public final String FIELD_VEHICULO_MODEL = "model_vehiculo";
    public final String FIELD_MATRICULA = "matricula";
    public final String FIELD_FECHA_HORA_ENTRADA = "fecha_hora_entrada";
    public final String FIELD_FECHA_HORA_LIMITE = "fecha_hora_limite";
    public final String FIELD_CALLE_ID = "id_calle";
    public final String FIELD_CALLE_DESCRIPCION = "calle_descripcion";
    public final String FIELD_CIUDAD_ID = "id_ciudad";
    public final String FIELD_CIUDAD_NOMBRE = "ciudad_nombre";
    public final String FIELD_LATITUD = "latitud";
    public final String FIELD_LONGITUD = "longitud";
    public final String FIELD_ELECTRICO = "electrico";
    public final String FIELD_ESTACION_ID = "id_estacion";
    public final String FIELD_ZONE_COLOR = "zona_color";
    public final String FIELD_INFO = "info";

    /**
     * Null until setSQLiteDatabase is called; this class never opens or closes the database.
     */
    private SQLiteDatabase moSQLiteDatabase;
    private AppAmersam mAppAmersam;

    public DAOZonaAzulEstacionamiento(Context pContext) {
        // The application context must be an AppAmersam, or the cast throws ClassCastException and
        // the DAO cannot be built.
        mAppAmersam = (AppAmersam)pContext.getApplicationContext();
    }

    public void setSQLiteDatabase(SQLiteDatabase SQLiteDatabase) {
        moSQLiteDatabase = SQLiteDatabase;
    }

    public void deleteAll() {
        // Has no WHERE clause, so it removes every stored session.
        moSQLiteDatabase.execSQL("DELETE FROM " + TABLE);
    }

    public void setEstacionamiento(ItemZonaAzulEstacionamiento pEstacionamiento) {
        ContentValues values = new ContentValues();

        // An id of 0 counts as unset and is left out of the row; any other id is written as given.
        if (pEstacionamiento.getId() != 0) {
            values.put(FIELD_ID, pEstacionamiento.getId());
        }
        values.put(FIELD_VEHICULO_ID, pEstacionamiento.getVehiculoId());
        values.put(FIELD_VEHICULO_DESC, pEstacionamiento.getVehiculoDescripcion());
        values.put(FIELD_VEHICULO_BRAND, pEstacionamiento.getVehiculoBrand());
        values.put(FIELD_VEHICULO_MODEL, pEstacionamiento.getVehiculoModel());
        values.put(FIELD_MATRICULA, pEstacionamiento.getMatricula());
        // Both dates are stored as text from dateToString and parsed back with stringToDate in
        // getEstacionamiento, so the two conversions must use the same format.
        values.put(FIELD_FECHA_HORA_ENTRADA, mAppAmersam.dateToString(pEstacionamiento.getFechaHoraEntrada()));
        values.put(FIELD_FECHA_HORA_LIMITE, mAppAmersam.dateToString(pEstacionamiento.getFechaHoraLimite()));
        values.put(FIELD_CALLE_ID, pEstacionamiento.getCalleId());
        values.put(FIELD_CALLE_DESCRIPCION, pEstacionamiento.getCalleDescripcion());
        values.put(FIELD_CIUDAD_ID, pEstacionamiento.getCiudadId());
        values.put(FIELD_CIUDAD_NOMBRE, pEstacionamiento.getCiudadNombre());
        values.put(FIELD_LATITUD, pEstacionamiento.getLatitud());
        values.put(FIELD_LONGITUD, pEstacionamiento.getLongitud());
        // The boolean is stored as a number and read back with a comparison against 0, so any
        // non-zero value reads as true.
        values.put(FIELD_ELECTRICO, pEstacionamiento.isMblnElectrico());
        values.put(FIELD_ESTACION_ID, pEstacionamiento.getMintEstacionId());
        values.put(FIELD_ZONE_COLOR, pEstacionamiento.getMstrColor());
        values.put(FIELD_INFO, pEstacionamiento.getMstrInfo());

        moSQLiteDatabase.insert(TABLE, null, values);
    }

    /**
     * Returns the row with the lowest id, because the query orders by id with limit "1". Returns
     * null when the table is empty. The cursor is closed before returning.
     */
    public ItemZonaAzulEstacionamiento getEstacionamiento() {
        ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento = null;
        // The column list must contain every column read below, because getColumnIndex returns -1
        // for a column that was not selected.
        Cursor c = moSQLiteDatabase.query(TABLE, new String[]{FIELD_ID, FIELD_VEHICULO_ID, FIELD_VEHICULO_DESC,  FIELD_VEHICULO_BRAND,  FIELD_VEHICULO_MODEL, FIELD_MATRICULA, FIELD_FECHA_HORA_ENTRADA, FIELD_FECHA_HORA_LIMITE, FIELD_CALLE_ID, FIELD_CALLE_DESCRIPCION, FIELD_CIUDAD_ID, FIELD_CIUDAD_NOMBRE, FIELD_LATITUD, FIELD_LONGITUD, FIELD_ELECTRICO, FIELD_ESTACION_ID, FIELD_ZONE_COLOR, FIELD_INFO}, null, null, null, null, FIELD_ID, "1");

        // The limit of 1 means this loop runs at most once.
        while (c.moveToNext()) {
            // The arguments follow the item constructor's parameter order, so adding a column
            // means changing the query list, this call and setEstacionamiento together.
            itemZonaAzulEstacionamiento = new ItemZonaAzulEstacionamiento(c.getInt(c.getColumnIndex(FIELD_ID)),
                    c.getInt(c.getColumnIndex(FIELD_VEHICULO_ID)),
                    c.getString(c.getColumnIndex(FIELD_VEHICULO_DESC)),
                    c.getString(c.getColumnIndex(FIELD_VEHICULO_BRAND)),
                    c.getString(c.getColumnIndex(FIELD_VEHICULO_MODEL)),
                    c.getString(c.getColumnIndex(FIELD_MATRICULA)),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_HORA_ENTRADA))),
                    mAppAmersam.stringToDate(c.getString(c.getColumnIndex(FIELD_FECHA_HORA_LIMITE))),
                    c.getInt(c.getColumnIndex(FIELD_CALLE_ID)),
                    c.getString(c.getColumnIndex(FIELD_CALLE_DESCRIPCION)),
                    c.getInt(c.getColumnIndex(FIELD_CIUDAD_ID)),
                    c.getString(c.getColumnIndex(FIELD_CIUDAD_NOMBRE)),
                    c.getDouble(c.getColumnIndex(FIELD_LATITUD)),
                    c.getDouble(c.getColumnIndex(FIELD_LONGITUD)),
                    c.getInt(c.getColumnIndex(FIELD_ELECTRICO)) != 0,
                    c.getInt(c.getColumnIndex(FIELD_ESTACION_ID)),
                    c.getString(c.getColumnIndex(FIELD_ZONE_COLOR)),
                    c.getString(c.getColumnIndex(FIELD_INFO)));
        }

        c.close();

        return itemZonaAzulEstacionamiento;
    }
}
