/*
 * Immutable vehicle record that Gson fills from the JSON keys named in the annotations and that
 * Android passes between components as a Parcelable. The parcel constructor and writeToParcel must
 * use the same field order: id, name, plate, electric, parking, brandName, modelName. That order
 * differs from the declaration order. The electric and parking flags are stored as the server's
 * ints and exposed as booleans.
 */
package com.ixbenor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vehicle implements Parcelable {

    @SerializedName("id")
    private final int id;

    @SerializedName("plate")
    private final String plate;

    /**
     * Only the value 1 makes isElectric true; 0, 2 or any other number reads as false. The same
     * rule holds for parking.
     */
    @SerializedName("electric")
    private final int electric;

    @SerializedName("parking")
    private final int parking;

    @SerializedName("brand_name")
    private final String brandName;

    @SerializedName("model_name")
    private final String modelName;

    @SerializedName("name")
    private final String name;


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * shifts values into the wrong fields on the other.
     */
    protected Vehicle(Parcel in) {
        id = in.readInt();
        name = in.readString();
        plate = in.readString();
        electric = in.readInt();
        parking = in.readInt();
        brandName = in.readString();
        modelName = in.readString();
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getPlate() {
        return plate;
    }

    public boolean isElectric() {
        return electric == 1;
    }

    public boolean isParking() {
        return parking == 1;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getName() { return name; }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(plate);
        dest.writeInt(electric);
        dest.writeInt(parking);
        dest.writeString(brandName);
        dest.writeString(modelName);
    }
}
