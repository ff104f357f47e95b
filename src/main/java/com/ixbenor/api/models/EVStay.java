/*
 * Represents one charging session: its id, start and end timestamps as strings, cost, energy
 * consumed, a pending flag, and the linked vehicle, charging point and zona azul stay. Gson reads
 * it, and it is passed between components as a Parcelable. A stay counts as active while its end
 * time is null. getElapsedTime measures from the parsed start to the current time or, for a
 * finished stay, to the parsed end time.
 */
package com.ixbenor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EVStay implements Parcelable {

    @SerializedName("id")
    private final int id;

    /**
     * Kept as a raw string, so the Gson date format set in AparcarApiClient does not apply here.
     */
    @SerializedName("start_date")
    private final String startTime;

    @SerializedName("end_date")
    private final String endTime;

    @SerializedName("cost")
    private final double cost;

    @SerializedName("energy_consumed")
    private final double energyConsumed;

    @SerializedName("pending")
    private final int pending;

    @SerializedName("vehicle")
    private final Vehicle vehicle;

    @SerializedName("ev_point")
    private final EVPoint evPoint;

    @SerializedName("za_stay")
    private final ItemZonaAzulEstacionamiento zonaAzulEstacionamiento;

    /**
     * Reads in the same order writeToParcel writes; the three nested objects go through
     * readParcelable and writeParcelable, which also handle null.
     */
    protected EVStay(Parcel in) {
        id = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        cost = in.readDouble();
        energyConsumed = in.readDouble();
        pending = in.readInt();
        vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        evPoint = in.readParcelable(EVPoint.class.getClassLoader());
        zonaAzulEstacionamiento = in.readParcelable(ItemZonaAzulEstacionamiento.class.getClassLoader());
    }

    public static final Creator<EVStay> CREATOR = new Creator<EVStay>() {
        @Override
        public EVStay createFromParcel(Parcel in) {
            return new EVStay(in);
        }

        @Override
        public EVStay[] newArray(int size) {
            return new EVStay[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeDouble(cost);
        dest.writeDouble(energyConsumed);
        dest.writeInt(pending);
        dest.writeParcelable(vehicle, flags);
        dest.writeParcelable(evPoint, flags);
        dest.writeParcelable(zonaAzulEstacionamiento, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() { return id; }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public EVPoint getEVPoint() {
        return evPoint;
    }

    public String getStartTime() { return startTime; }

    public String getEndTime() { return endTime; }

    public double getCost() { return cost; }

    public ItemZonaAzulEstacionamiento getZonaAzulEstacionamiento() {
        return zonaAzulEstacionamiento;
    }

    /**
     * Formats two decimals in the device locale followed by the euro sign: a cost of 3.5 gives
     * "3.50 €", or "3,50 €" in a locale that uses a decimal comma.
     */
    public String getCostWithCurrency() {
        return String.format(Locale.getDefault(), "%.2f \u20ac", cost);
    }

    /**
     * Returns null when startTime does not match the "dd/MM/yyyy HH:mm:ss" pattern, because the
     * parse exception is swallowed.
     */
    public Date getStartTimeAsDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Date ret = null;

        try {
            ret = format.parse(startTime);
        } catch (Exception ignored) {}

        return ret;
    }

    public Date getEndTimeAsDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Date ret = null;

        try {
            ret = format.parse(endTime);
        } catch (Exception ignored) {}

        return ret;
    }

    public double getEnergyConsumed() {
        return energyConsumed;
    }

    /**
     * Splits the millisecond difference into days, hours, minutes and seconds. For example,
     * 90061000 ms gives "1 d 01:01:01", and the day part is left out when it is zero.
     */
    public String getElapsedTime() {
        Date d1 = getStartTimeAsDate();
        Date d2 = new Date(System.currentTimeMillis());

        if (!isActive())
            d2 = getEndTimeAsDate();

        long diff = d2.getTime() - d1.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        if (diffDays > 0)
            return String.format(Locale.getDefault(), "%d d %02d:%02d:%02d", diffDays, diffHours, diffMinutes, diffSeconds);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", diffHours, diffMinutes, diffSeconds);
    }

    public boolean isActive() {
        // A null end time means the stay has not finished; getElapsedTime relies on this to use
        // the current time.
        return getEndTime() == null;
    }

    public boolean isPending() {
        return pending == 1;
    }
}
