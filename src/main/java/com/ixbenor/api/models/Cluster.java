/*
 * Holds one group of charging points as delivered by the clusters endpoint: its location, contact
 * details and the EVPoint entries it contains. It can be passed between Android components as a
 * Parcelable. Gson fills the final fields from the annotated JSON keys, while the Parcel
 * constructor and writeToParcel read and write the same fields. getFreeEVPoints and
 * getOccupiedEVPoints split the point list by each point's status.
 */
package com.ixbenor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Cluster implements Parcelable {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("type")
    private final String type;

    /**
     * Filled from the JSON key location_name, whereas EVPoint reads the key location.
     */
    @SerializedName("location_name")
    private final String location;

    @SerializedName("city_name")
    private final String cityName;

    @SerializedName("description")
    private final String description;

    @SerializedName("distance")
    private final int distance;

    @SerializedName("lat")
    private final double lat;

    @SerializedName("lng")
    private final double lng;

    @SerializedName("email")
    private final String email;

    @SerializedName("phone")
    private final String phone;

    @SerializedName("ev_points")
    private final List<EVPoint> evPoints;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method but not the other shifts every later value.
     */
    protected Cluster(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        location = in.readString();
        cityName = in.readString();
        description = in.readString();
        distance = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        email = in.readString();
        phone = in.readString();
        // Rebuilds each point through EVPoint.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        evPoints = in.createTypedArrayList(EVPoint.CREATOR);
    }

    public static final Creator<Cluster> CREATOR = new Creator<Cluster>() {
        @Override
        public Cluster createFromParcel(Parcel in) {
            return new Cluster(in);
        }

        @Override
        public Cluster[] newArray(int size) {
            return new Cluster[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(location);
        dest.writeString(cityName);
        dest.writeString(description);
        dest.writeInt(distance);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeTypedList(evPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDescription() {
        return description;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }

    public List<EVPoint> getEvPoints() {
        return evPoints;
    }

    /**
     * Keeps the points whose status is 0, in list order, in a new list, so changing the result
     * does not change evPoints.
     */
    public List<EVPoint> getFreeEVPoints() {
        List<EVPoint> ret = new ArrayList<>();

        for (EVPoint evPoint: evPoints) {
            if (evPoint.isAvailable()) {
                ret.add(evPoint);
            }
        }

        return ret;
    }

    /**
     * Takes every point whose status is not 0, so error points (status 2) also count as occupied;
     * for statuses 0, 1 and 2 this returns two points and getFreeEVPoints returns one.
     */
    public List<EVPoint> getOccupiedEVPoints() {
        List<EVPoint> ret = new ArrayList<>();

        for (EVPoint evPoint: evPoints) {
            if (!evPoint.isAvailable()) {
                ret.add(evPoint);
            }
        }

        return ret;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
