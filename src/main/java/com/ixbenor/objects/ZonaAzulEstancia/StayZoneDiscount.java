/*
 * Holds one discount applied to a stay: description, name, a numeric amount and a value string,
 * read from a JSON object or from a Parcel. The JSON constructor and the Parcel pair fill the same
 * four fields, and getDiscountedAmountStringWithCurrency turns the amount into a two-decimal euro
 * text.
 */
package com.ixbenor.objects.ZonaAzulEstancia;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

public class StayZoneDiscount implements Parcelable {

    public String description;
    public String name;
    /**
     * Narrowed from the double that getDouble returns, so the value keeps float precision only.
     */
    public float discounted_amount;
    public String discounted_value;

    /**
     * Reads the keys in order; if one is missing or has the wrong type, the stack trace is printed
     * and that field and those after it keep their defaults (null, or 0 for the amount) while
     * earlier ones stay set.
     */
    public StayZoneDiscount(JSONObject discount) {

        try {
            this.description = discount.getString("description");
            this.name = discount.getString("name");
            this.discounted_amount = (float) discount.getDouble("discounted_amount");
            this.discounted_value = discount.getString("discounted_value");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must read the four values in the order writeToParcel writes them.
     */
    protected StayZoneDiscount(Parcel in) {
        description = in.readString();
        name = in.readString();
        discounted_amount = in.readFloat();
        discounted_value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(name);
        dest.writeFloat(discounted_amount);
        dest.writeString(discounted_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StayZoneDiscount> CREATOR = new Creator<StayZoneDiscount>() {
        @Override
        public StayZoneDiscount createFromParcel(Parcel in) {
            return new StayZoneDiscount(in);
        }

        @Override
        public StayZoneDiscount[] newArray(int size) {
            return new StayZoneDiscount[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: an amount of 1.5 gives "1.50 €" in an English locale and "1,50 €" in a locale that
     * uses a decimal comma, since the default locale picks the separator.
     */
    public String getDiscountedAmountStringWithCurrency() {

        return String.format(Locale.getDefault(), "%.2f", discounted_amount) + " \u20ac";

    }

    public String getDiscountedValue() {

        return discounted_value;
    }


}
