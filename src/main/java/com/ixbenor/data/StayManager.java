/*
 * Tracks one parking stay. The in-progress flag, the entry date and hour, the accumulated price
 * and the final time are saved as preferences through StorageUtil. The exit date, discount and
 * total price live only in fields of the single instance, so they are lost when the process ends.
 * Entry date, price and time are stored as strings exactly as passed, with no parsing or checks.
 */
package com.ixbenor.data;

import android.content.Context;

import com.ixbenor.utils.StorageUtil;

import java.util.Date;

public class StayManager {

    private static final String KEY_STAY_QR_PARKING_IN_PROGRESS = "key_stay_qr_parking_in_progress";
    private static final String KEY_DATE_HOUR_ENTER = "key_date_hour_enter";
    private static final String KEY_PRICE = "key_price";
    private static final String KEY_FINAL_TIME = "key_final_time";

    private static StayManager instance;

    /**
     * These three fields are null until set and are never written to storage.
     */
    private Date dateHourExit;
    private String discount;
    private String priceTotal;

    public static StayManager getInstance() {
        if(instance == null) {
            instance = new StayManager();
        }

        return instance;
    }

    /**
     * STAY QR
     * @param context is context.
     */
    public boolean isStayQrParkingInProgress(Context context) {
        // Defaults to false, so a device with nothing saved reports no stay in progress.
        return StorageUtil.getInstance().getPreferencesBoolean(context, KEY_STAY_QR_PARKING_IN_PROGRESS, false);
    }

    public void setStayQrParkingInProgress(Context context, boolean enable) {
        StorageUtil.getInstance().putPreferenceBoolean(context, KEY_STAY_QR_PARKING_IN_PROGRESS, enable);
    }

    /**
     * DATE HOUR ENTER
     * @param context is context.
     */
    public String getDateHourEnter(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_DATE_HOUR_ENTER, "");
    }

    public void setDateHourEnter(Context context, String dateHour) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_DATE_HOUR_ENTER, dateHour);
    }

    /**
     * Precio acumulado
     * @param context contexto pasado
     * @return objecto precio
     */
    public String getPrice(Context context) {
        // The default uses a comma as the decimal separator. Saved values keep whatever format the
        // caller passed in.
        return StorageUtil.getInstance().getPreferencesString(context, KEY_PRICE, "0,00");
    }

    public void setPrice(Context context, String price) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_PRICE, price);
    }
    /**
     * DATE HOUR FINAL
     */

    public Date getDateHourExit() {
        return dateHourExit;
    }

    public void setDateHourExit(Date dateHourExit) {
        this.dateHourExit = dateHourExit;
    }

    public String getFinalTime(Context context) {
        // Defaults to the string "0" when no final time has been saved.
        return StorageUtil.getInstance().getPreferencesString(context, KEY_FINAL_TIME, "0");
    }

    public void setFinalTime(Context context, String time) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_FINAL_TIME, time);
    }
    /**
     * DISCOUNT
     */
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String pDiscount) {
        discount = pDiscount;
    }
    /**
     * PRICE TOTAL
     */
    public String getPriceTotal() {
        return priceTotal;
    }

    public void setPriceTotal(String pPriceTotal) {
        priceTotal = pPriceTotal;
    }
}
