/*
 * Stores and reads parking stay records in the SQLite table qr_stay_parking, one column per field
 * of ItemQrStayParking. Every method shares the SQLiteDatabase handle set through
 * setSQLiteDatabase, so that call has to come first, and until then each query or insert fails on
 * a null handle. Saving flattens one item into ContentValues and inserts it as a new row. The two
 * readers run the same unfiltered query over all 22 columns: one turns only the first row into an
 * item, the other turns every row into a list. Deleting empties the whole table.
 */
package com.ixbenor.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixbenor.objects.Estancia.ItemQrStayParking;

import java.util.ArrayList;

public class DAOQrStayParking {

    /**
     * Column names are used for the insert keys, the query projections and the cursor lookups
     * alike, so each value must match the column names of the existing table.
     */
    public final String TABLE = "qr_stay_parking";
    public final String FIELD_ID_STAY = "id_stay";
    public final String FIELD_CITY = "city";
    public final String FIELD_PARKING_LATITUDE = "parking_latitude";
    public final String FIELD_PARKING_LONGITUDE = "parking_longitude";
    public final String FIELD_DATE_HOUR_ENTRY = "date_hour_entry";
    public final String FIELD_DATE_HOUR_MAX = "date_hour_max";
    public final String FIELD_DATE_HOUR_EXIT = "date_hour_exit";
    public final String FIELD_ID_VEHICLE = "id_vehicle";
    public final String FIELD_REGISTRATION_CAR = "registration_car";
    public final String FIELD_VEHICLE_BRAND = "vehicle_brand";
    public final String FIELD_VEHICLE_MODEL = "vehicle_model";
    public final String FIELD_TOTAL_TIME = "total_time";
    public final String FIELD_TOTAL_EUROS = "total_euros";
    public final String FIELD_QR_CODE = "qr_code";
    public final String FIELD_DISCOUNT_AMOUNT = "discount_amount";
    public final String FIELD_WITHOUT_DISCOUNT = "amount_without_discount";
    public final String FIELD_WITH_DISCOUNT = "amount_with_discount";
    public final String FIELD_ENTRY_DATE = "entry_date";
    public final String FIELD_ENTRY_TIME = "entry_time";
    public final String FIELD_EXIT_DATE = "exit_date";
    public final String FIELD_EXIT_TIME = "exit_time";
    public final String FIELD_PARKING_NAME = "parking_name";

    /**
     * Shared by every method and null until setSQLiteDatabase runs.
     */
    private SQLiteDatabase sqLiteDatabase;

    public void setSQLiteDatabase (SQLiteDatabase sqLiteDatabase)
    {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * Removes every row but keeps the table itself. Any exception, including one from a null
     * handle, is caught and only logged at debug level, so the caller cannot tell whether the
     * delete happened.
     */
    public void deleteTableQrStayParking()
    {
        try {
            sqLiteDatabase.execSQL("DELETE FROM " + this.TABLE);
        } catch (Exception e) {
            Log.d("Error update databse", e.getMessage());
        }
    }

    /**
     * Always adds a new row and never updates one, so saving the same stay twice stores two rows
     * unless a table constraint refuses the second.
     */
    public void saveDataInTableQrStayParking(ItemQrStayParking itemQrStayParking) {
        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        contentValues.put(this.FIELD_ID_STAY, itemQrStayParking.getIdStay());
        contentValues.put(this.FIELD_CITY, itemQrStayParking.getCity());
        contentValues.put(this.FIELD_PARKING_LATITUDE, itemQrStayParking.getParkingLatitude());
        contentValues.put(this.FIELD_PARKING_LONGITUDE, itemQrStayParking.getParkingLongitude());
        contentValues.put(this.FIELD_DATE_HOUR_ENTRY, itemQrStayParking.getDateHourEntry());
        contentValues.put(this.FIELD_DATE_HOUR_MAX, itemQrStayParking.getDateHourMax());
        contentValues.put(this.FIELD_DATE_HOUR_EXIT, itemQrStayParking.getDateHourExit());
        contentValues.put(this.FIELD_ID_VEHICLE, itemQrStayParking.getIdVehicle());
        contentValues.put(this.FIELD_REGISTRATION_CAR, itemQrStayParking.getRegistrationCar());
        contentValues.put(this.FIELD_VEHICLE_BRAND, itemQrStayParking.getVehicleBrand());
        contentValues.put(this.FIELD_VEHICLE_MODEL, itemQrStayParking.getVehicleModel());
        contentValues.put(this.FIELD_TOTAL_TIME, itemQrStayParking.getTotalTime());
        contentValues.put(this.FIELD_TOTAL_EUROS, itemQrStayParking.getTotalEuros());
        contentValues.put(this.FIELD_QR_CODE, itemQrStayParking.getQrCode());
        contentValues.put(this.FIELD_DISCOUNT_AMOUNT, itemQrStayParking.getDiscountAmount());
        contentValues.put(this.FIELD_WITHOUT_DISCOUNT, itemQrStayParking.getAmountWithoutDiscount());
        contentValues.put(this.FIELD_WITH_DISCOUNT, itemQrStayParking.getAmountWithDiscount());
        contentValues.put(this.FIELD_ENTRY_DATE, itemQrStayParking.getEntryDate());
        contentValues.put(this.FIELD_ENTRY_TIME, itemQrStayParking.getEntryTime());
        contentValues.put(this.FIELD_EXIT_DATE, itemQrStayParking.getExitDate());
        contentValues.put(this.FIELD_EXIT_TIME, itemQrStayParking.getExitTime());
        contentValues.put(this.FIELD_PARKING_NAME, itemQrStayParking.getParkingName());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
        // dropped, so a failed save is silent. The null column hack argument only matters for
        // empty ContentValues, which cannot happen here because all 22 keys were put above.
        sqLiteDatabase.insert(this.TABLE, null,contentValues);
    }

    /**
     * The suppression silences the lint warning that getColumnIndex may return -1; every name
     * looked up below is in the projection, so each index is found.
     */
    @SuppressLint("Range")
    public ItemQrStayParking queryDataInTableQrStayParking() {

        // Stays null when the table has no rows, and null is then what the caller receives.
        ItemQrStayParking itemQrStayParking = null;
        // No selection, grouping or ordering is given, so when several rows exist the one used is
        // whichever SQLite yields first, not necessarily the latest stay.
        Cursor cursor = this.sqLiteDatabase.query(this.TABLE,
                new String[] {this.FIELD_ID_STAY, this.FIELD_CITY, this.FIELD_PARKING_LATITUDE, this.FIELD_PARKING_LONGITUDE,
                        this.FIELD_DATE_HOUR_ENTRY, this.FIELD_DATE_HOUR_MAX, this.FIELD_DATE_HOUR_EXIT, this.FIELD_ID_VEHICLE,
                        this.FIELD_REGISTRATION_CAR, this.FIELD_VEHICLE_BRAND, this.FIELD_VEHICLE_MODEL, this.FIELD_TOTAL_TIME,
                        this.FIELD_TOTAL_EUROS, this.FIELD_QR_CODE, this.FIELD_DISCOUNT_AMOUNT, this.FIELD_WITHOUT_DISCOUNT,
                        this.FIELD_WITH_DISCOUNT, this.FIELD_ENTRY_DATE, this.FIELD_ENTRY_TIME, this.FIELD_EXIT_DATE,
                        this.FIELD_EXIT_TIME, this.FIELD_PARKING_NAME
                },
                null,
                null,
                null,
                null,
                null);
        if (cursor.moveToNext())
        {
            // Arguments are positional, so their order and types must line up with the
            // ItemQrStayParking constructor. A NULL column comes back as null from getString and
            // as 0 from getInt or getDouble.
            itemQrStayParking = new ItemQrStayParking(
                    cursor.getInt(cursor.getColumnIndex(this.FIELD_ID_STAY)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_CITY)),
                    cursor.getDouble(cursor.getColumnIndex(this.FIELD_PARKING_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndex(this.FIELD_PARKING_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DATE_HOUR_ENTRY)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DATE_HOUR_MAX)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DATE_HOUR_EXIT)),
                    cursor.getInt(cursor.getColumnIndex(this.FIELD_ID_VEHICLE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_REGISTRATION_CAR)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_VEHICLE_BRAND)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_VEHICLE_MODEL)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_TOTAL_TIME)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_TOTAL_EUROS)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_QR_CODE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DISCOUNT_AMOUNT)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_WITHOUT_DISCOUNT)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_WITH_DISCOUNT)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_ENTRY_DATE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_ENTRY_TIME)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_EXIT_DATE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_EXIT_TIME)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_PARKING_NAME))
            );
        }
        // The cursor is released here; the item built above no longer depends on it.
        cursor.close();
        return itemQrStayParking;
    }

    /**
     * No filter is applied despite the method name: every row in the table becomes an item, in the
     * order SQLite yields them, and an empty table gives an empty list rather than null.
     */
    @SuppressLint("Range")
    public ArrayList<ItemQrStayParking> getActiveStayQr()
    {
        ItemQrStayParking itemQrStayParking;
        Cursor cursor = this.sqLiteDatabase.query(this.TABLE,
                new String[] {this.FIELD_ID_STAY, this.FIELD_CITY, this.FIELD_PARKING_LATITUDE, this.FIELD_PARKING_LONGITUDE,
                        this.FIELD_DATE_HOUR_ENTRY, this.FIELD_DATE_HOUR_MAX, this.FIELD_DATE_HOUR_EXIT, this.FIELD_ID_VEHICLE,
                        this.FIELD_REGISTRATION_CAR, this.FIELD_VEHICLE_BRAND, this.FIELD_VEHICLE_MODEL, this.FIELD_TOTAL_TIME,
                        this.FIELD_TOTAL_EUROS, this.FIELD_QR_CODE, this.FIELD_DISCOUNT_AMOUNT, this.FIELD_WITHOUT_DISCOUNT,
                        this.FIELD_WITH_DISCOUNT, this.FIELD_ENTRY_DATE, this.FIELD_ENTRY_TIME, this.FIELD_EXIT_DATE,
                        this.FIELD_EXIT_TIME, this.FIELD_PARKING_NAME
                },
                null,
                null,
                null,
                null,
                null);

        ArrayList<ItemQrStayParking> itemQrStayParkingArrayList = new ArrayList<>();
        // moveToNext starts before the first row, so the loop visits each row once; with two
        // stored stays the list ends up with two items.
        while (cursor.moveToNext())
        {
            itemQrStayParking = new ItemQrStayParking(
                    cursor.getInt(cursor.getColumnIndex(this.FIELD_ID_STAY)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_CITY)),
                    cursor.getDouble(cursor.getColumnIndex(this.FIELD_PARKING_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndex(this.FIELD_PARKING_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DATE_HOUR_ENTRY)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DATE_HOUR_MAX)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DATE_HOUR_EXIT)),
                    cursor.getInt(cursor.getColumnIndex(this.FIELD_ID_VEHICLE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_REGISTRATION_CAR)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_VEHICLE_BRAND)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_VEHICLE_MODEL)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_TOTAL_TIME)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_TOTAL_EUROS)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_QR_CODE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_DISCOUNT_AMOUNT)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_WITHOUT_DISCOUNT)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_WITH_DISCOUNT)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_ENTRY_DATE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_ENTRY_TIME)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_EXIT_DATE)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_EXIT_TIME)),
                    cursor.getString(cursor.getColumnIndex(this.FIELD_PARKING_NAME))
            );
            itemQrStayParkingArrayList.add(itemQrStayParking);
        }
        // Closed only after the last row has been read, since the loop reads through the open
        // cursor.
        cursor.close();
        return itemQrStayParkingArrayList;
    }

}
