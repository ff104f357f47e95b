/*
 * Describes a single charging point: name, type, place, free-text information, coordinates and a
 * numeric status. Gson reads it from JSON, and it is carried between Android components as a
 * Parcelable. The status code drives three checks: 0 means available, 1 not available and 2 error,
 * and any other value makes all three false. Cluster uses isAvailable to split its points.
 */
package com.ixbenor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EVPoint implements Parcelable {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("type")
    private final String type;

    @SerializedName("location")
    private final String location;

    @SerializedName("city_name")
    private final String cityName;

    @SerializedName("information")
    private final String information;

    @SerializedName("status")
    private final int status;

    @SerializedName("lat")
    private final double lat;

    @SerializedName("lng")
    private final double lng;

    /**
     * The read order here must match writeToParcel exactly, because Parcel values carry no names.
     */
    protected EVPoint(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        location = in.readString();
        cityName = in.readString();
        information = in.readString();
        status = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<EVPoint> CREATOR = new Creator<EVPoint>() {
        @Override
        public EVPoint createFromParcel(Parcel in) {
            return new EVPoint(in);
        }

        @Override
        public EVPoint[] newArray(int size) {
            return new EVPoint[size];
        }
    };

    public String getType() { return type; }

    public String getLocation() { return location; }

    public String getCityName() { return cityName; }

    /**
     * Returns "-" when information is missing, so callers can display the result directly.
     */
    public String getInformation() {

        if (information == null) {
            return "-";
        }
        return information;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * True only when type equals "Calle" exactly, case included; a null type gives false instead
     * of an exception.
     */
    public boolean isInZonaAzul() {
        if (type == null) {
            return false;
        }

        return type.equals("Calle");
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isAvailable() {
        return status == 0;
    }

    public boolean isNotAvailable() { return status == 1; }

    public boolean isError() { return status == 2; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(location);
        dest.writeString(cityName);
        dest.writeString(information);
        dest.writeInt(status);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
