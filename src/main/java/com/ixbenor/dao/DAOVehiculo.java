/*
 * Keeps the user's vehicles in the SQLite table vehiculos and rebuilds ItemVehiculo objects from
 * its rows. Every method shares the SQLiteDatabase handle given to setSQLiteDatabase, which must
 * be set before anything else runs. Writing is a full wipe through deleteVehiculos plus a bulk
 * append through setVehiculos. Each reader uses the same 15-column projection and the same
 * positional constructor call, and they differ only in the WHERE clause, the ORDER BY, and whether
 * one row or all rows are taken. The three flag columns defecto, electrico and parking are read
 * back as integers, where any non-zero value means true.
 */
package com.ixbenor.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

public class DAOVehiculo {

    /**
     * Column names are shared by the insert keys, the projections and the cursor lookups below,
     * and each must match the existing table.
     */
    public final String TABLE = "vehiculos";

    public final String FIELD_ID = "id";
    public final String FIELD_DESCRIPCION = "descripcion";
    public final String FIELD_MATRICULA = "matricula";
    public final String FIELD_ID_PAIS = "id_pais";
    public final String FIELD_DEFECTO = "defecto";
    public final String FIELD_ELECTRICO = "electrico";
    public final String FIELD_PARKING = "parking";
    public final String FIELD_ID_BRAND = "id_brand";
    public final String FIELD_ID_MODEL = "id_model";
    public final String FIELD_BRAND = "brand";
    public final String FIELD_MODEL = "model";
    public final String FIELD_COLOR = "color";
    public final String FIELD_ECO_LABEL = "eco_label";
    public final String FIELD_RESIDENT = "resident";
    public final String FIELD_QR_CODE = "qr_code";

    /**
     * Stays null until setSQLiteDatabase runs; any method called before then throws a
     * NullPointerException.
     */
    private SQLiteDatabase moSQLiteDatabase;

    public void setSQLiteDatabase(SQLiteDatabase oSQLiteDatabase) {
        this.moSQLiteDatabase = oSQLiteDatabase;
    }

    /**
     * Deletes every vehicle row. Unlike the stay table's delete, nothing is caught here, so an
     * SQLException or a null handle reaches the caller.
     */
    public void deleteVehiculos() {
        moSQLiteDatabase.execSQL("DELETE FROM " + this.TABLE);
    }

    /**
     * Appends one row per list item, in list order, and leaves rows already stored in place, so
     * replacing the stored set means calling deleteVehiculos first. An empty list inserts nothing,
     * and a null list throws on size().
     */
    public void setVehiculos(ArrayList<ItemVehiculo> loVehiculos) {
        int iCount = 0;
        ContentValues loContentValues = new ContentValues();
        for (iCount = 0; iCount < loVehiculos.size(); iCount++) {
            // Cleared on each pass so that only the current item's values reach insert, even
            // though all 15 keys are put again below.
            loContentValues.clear();

            // The id is written explicitly instead of being assigned by SQLite, which is what lets
            // getVehiculo find the row by the item's own id; whether a repeated id is refused
            // depends on the table's constraints.
            loContentValues.put(this.FIELD_ID, loVehiculos.get(iCount).getId());
            loContentValues.put(this.FIELD_DESCRIPCION, loVehiculos.get(iCount).getDescripcion());
            loContentValues.put(this.FIELD_MATRICULA, loVehiculos.get(iCount).getMatricula());
            loContentValues.put(this.FIELD_ID_PAIS, loVehiculos.get(iCount).getPais());
            loContentValues.put(this.FIELD_DEFECTO, loVehiculos.get(iCount).getDefecto());
            // When a flag getter yields a boolean, SQLite stores it as 1 or 0, which is why the
            // readers test these columns with != 0.
            loContentValues.put(this.FIELD_ELECTRICO, loVehiculos.get(iCount).isMblnElectrico());
            loContentValues.put(this.FIELD_PARKING, loVehiculos.get(iCount).isParking());
            loContentValues.put(this.FIELD_ID_BRAND, loVehiculos.get(iCount).getMintBrand());
            loContentValues.put(this.FIELD_ID_MODEL, loVehiculos.get(iCount).getMintModel());
            loContentValues.put(this.FIELD_BRAND, loVehiculos.get(iCount).getMstrBrand());
            loContentValues.put(this.FIELD_MODEL, loVehiculos.get(iCount).getMstrModel());
            loContentValues.put(this.FIELD_COLOR, loVehiculos.get(iCount).getMstrColor());
            loContentValues.put(this.FIELD_ECO_LABEL, loVehiculos.get(iCount).getMstrEcoLabel());
            loContentValues.put(this.FIELD_RESIDENT, loVehiculos.get(iCount).getMstrResident());
            loContentValues.put(this.FIELD_QR_CODE, loVehiculos.get(iCount).getQrCode());

            // insert returns -1 on failure instead of throwing; the result is not checked, so a
            // failed row is skipped and the loop goes on with the next item.
            moSQLiteDatabase.insert(this.TABLE, null, loContentValues);

        }
    }

    /**
     * Looks up one vehicle by binding its id as a selection argument: for 7 the query becomes id =
     * ? with the argument "7". The result is null when no row matches, and if several rows share
     * the id only the first one read is used.
     */
    @SuppressLint("Range")
    public ItemVehiculo getVehiculo(int inIdVehiculo) {
        Cursor loCursor = null;
        ItemVehiculo ItemVehiculo = null;
        loCursor = this.moSQLiteDatabase.query(
                this.TABLE,
                new String[]{this.FIELD_ID, this.FIELD_DESCRIPCION, this.FIELD_MATRICULA, this.FIELD_ID_PAIS, this.FIELD_DEFECTO, this.FIELD_ELECTRICO, this.FIELD_PARKING
                        , this.FIELD_ID_BRAND, this.FIELD_ID_MODEL, this.FIELD_BRAND, this.FIELD_MODEL, this.FIELD_COLOR, this.FIELD_ECO_LABEL, this.FIELD_RESIDENT, this.FIELD_QR_CODE}
                ,
                this.FIELD_ID + " = ?",
                new String[]{String.valueOf(inIdVehiculo)},
                null,
                null,
                this.FIELD_ID);

        // Only the first matching row is turned into an item.
        if (loCursor.moveToNext()) {

            // Arguments are positional and must follow the ItemVehiculo constructor order. The
            // three flags become booleans through != 0, so a stored 2 also reads as true, while a
            // NULL flag reads as 0 and therefore as false.
            ItemVehiculo = new ItemVehiculo(
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_DESCRIPCION)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MATRICULA)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_PAIS)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_DEFECTO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ELECTRICO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_PARKING)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_BRAND)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_BRAND)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_COLOR)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_ECO_LABEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_RESIDENT)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_QR_CODE))
                    );
        }
        // The cursor is closed on both outcomes before the item, or null, is returned.
        loCursor.close();
        return ItemVehiculo;
    }

    /**
     * Returns every vehicle sorted by id ascending, or an empty list when the table has no rows;
     * stored ids 5, 2 and 9 come back as 2, 5, 9.
     */
    @SuppressLint("Range")
    public ArrayList<ItemVehiculo> getVehiculos() {
        Cursor loCursor = null;
        ItemVehiculo loItemVehiculo = null;
        // Each column is looked up by name through getColumnIndex, so the order of names in the
        // projection does not affect the constructor call.
        loCursor = this.moSQLiteDatabase.query(
                this.TABLE,
                new String[]{this.FIELD_ID, this.FIELD_DESCRIPCION, this.FIELD_MATRICULA, this.FIELD_ID_PAIS, this.FIELD_DEFECTO, this.FIELD_ELECTRICO, this.FIELD_PARKING
                        , this.FIELD_ID_BRAND, this.FIELD_ID_MODEL, this.FIELD_BRAND, this.FIELD_MODEL, this.FIELD_COLOR, this.FIELD_ECO_LABEL, this.FIELD_RESIDENT, this.FIELD_QR_CODE},
                null,
                null,
                null,
                null,
                this.FIELD_ID);
        // Created before the loop so that an empty cursor still yields an empty list rather than
        // null.
        ArrayList<ItemVehiculo> loItemVehiculos = new ArrayList<>();
        while (loCursor.moveToNext()) {
            loItemVehiculo = new ItemVehiculo(
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_DESCRIPCION)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MATRICULA)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_PAIS)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_DEFECTO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ELECTRICO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_PARKING)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_BRAND)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_BRAND)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_COLOR)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_ECO_LABEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_RESIDENT)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_QR_CODE))
            );
            loItemVehiculos.add(loItemVehiculo);
        }
        loCursor.close();
        return loItemVehiculos;
    }

    /**
     * Returns only rows whose electrico column is non-zero, with default vehicles first: ORDER BY
     * defecto DESC puts 1 before 0, so of two electric vehicles with defecto 0 and 1, the one with
     * 1 leads. Rows whose electrico is NULL fail the <> 0 test and are left out.
     */
    @SuppressLint("Range")
    public ArrayList<ItemVehiculo> getVehiculoElectrico() {
        Cursor loCursor = null;
        ItemVehiculo loItemVehiculo = null;
        loCursor = this.moSQLiteDatabase.query(
                this.TABLE,
                new String[]{this.FIELD_ID, this.FIELD_DESCRIPCION, this.FIELD_MATRICULA, this.FIELD_ID_PAIS, this.FIELD_DEFECTO, this.FIELD_ELECTRICO, this.FIELD_PARKING
                        , this.FIELD_ID_BRAND, this.FIELD_ID_MODEL, this.FIELD_BRAND, this.FIELD_MODEL, this.FIELD_COLOR, this.FIELD_ECO_LABEL, this.FIELD_RESIDENT, this.FIELD_QR_CODE},
                this.FIELD_ELECTRICO + " <> 0",
                null,
                null,
                null,
                "defecto DESC");
        // Empty when no vehicle is marked electric.
        ArrayList<ItemVehiculo> loItemVehiculos = new ArrayList<>();
        while (loCursor.moveToNext()) {
            loItemVehiculo = new ItemVehiculo(
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_DESCRIPCION)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MATRICULA)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_PAIS)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_DEFECTO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ELECTRICO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_PARKING)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_BRAND)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_BRAND)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_COLOR)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_ECO_LABEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_RESIDENT)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_QR_CODE))
            );
            loItemVehiculos.add(loItemVehiculo);
        }
        loCursor.close();
        return loItemVehiculos;
    }

    /**
     * Returns the first row whose defecto flag is non-zero, or null when no row has it set. No
     * ORDER BY is given, so if more than one row carries the flag, SQLite decides which one comes
     * back.
     */
    @SuppressLint("Range")
    public ItemVehiculo getVehiculoDefecto() {
        Cursor loCursor = null;
        ItemVehiculo loItemVehiculo = null;
        // The flag test is written straight into the selection string with no arguments because it
        // only compares against the constant 0.
        loCursor = this.moSQLiteDatabase.query(
                this.TABLE,
                new String[]{this.FIELD_ID, this.FIELD_DESCRIPCION, this.FIELD_MATRICULA, this.FIELD_ID_PAIS, this.FIELD_DEFECTO, this.FIELD_ELECTRICO, this.FIELD_PARKING
                        , this.FIELD_ID_BRAND, this.FIELD_ID_MODEL, this.FIELD_BRAND, this.FIELD_MODEL, this.FIELD_COLOR, this.FIELD_ECO_LABEL, this.FIELD_RESIDENT, this.FIELD_QR_CODE},
                this.FIELD_DEFECTO + " <> 0",
                null,
                null,
                null,
                null);
        if (loCursor.moveToNext()) {
            loItemVehiculo = new ItemVehiculo(
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_DESCRIPCION)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MATRICULA)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_PAIS)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_DEFECTO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ELECTRICO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_PARKING)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_BRAND)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_BRAND)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_COLOR)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_ECO_LABEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_RESIDENT)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_QR_CODE))
            );
            // Each branch closes the cursor itself before returning, since no close follows the
            // if.
            loCursor.close();
            return loItemVehiculo;
        } else {
            loCursor.close();
            return null;
        }
    }

    /**
     * Works like getVehiculoDefecto but on the parking flag: it returns the first row with parking
     * non-zero, null when there is none, and applies no ordering among several flagged rows.
     */
    @SuppressLint("Range")
    public ItemVehiculo getVehiculoParking() {
        Cursor loCursor = null;
        ItemVehiculo loItemVehiculo = null;
        loCursor = this.moSQLiteDatabase.query(
                this.TABLE,
                new String[]{this.FIELD_ID, this.FIELD_DESCRIPCION, this.FIELD_MATRICULA, this.FIELD_ID_PAIS, this.FIELD_DEFECTO, this.FIELD_ELECTRICO, this.FIELD_PARKING
                        , this.FIELD_ID_BRAND, this.FIELD_ID_MODEL, this.FIELD_BRAND, this.FIELD_MODEL, this.FIELD_COLOR, this.FIELD_ECO_LABEL, this.FIELD_RESIDENT, this.FIELD_QR_CODE},
                this.FIELD_PARKING + " <> 0",
                null,
                null,
                null,
                null);
        // Only the first flagged row is read; any others stay in the cursor and are dropped when
        // it closes.
        if (loCursor.moveToNext()) {
            loItemVehiculo = new ItemVehiculo(
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_DESCRIPCION)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MATRICULA)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_PAIS)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_DEFECTO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ELECTRICO)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_PARKING)) != 0,
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_BRAND)),
                    loCursor.getInt(loCursor.getColumnIndex(this.FIELD_ID_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_BRAND)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_MODEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_COLOR)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_ECO_LABEL)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_RESIDENT)),
                    loCursor.getString(loCursor.getColumnIndex(this.FIELD_QR_CODE))
            );
            loCursor.close();
            return loItemVehiculo;
        } else {
            // With no flagged row, the cursor is still closed before null is returned.
            loCursor.close();
            return null;
        }

    }

}
