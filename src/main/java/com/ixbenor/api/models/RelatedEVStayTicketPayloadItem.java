/*
 * Carries one label and value pair of strings from a ticket payload. Gson fills it from the
 * "label" and "value" keys, and it travels through a Parcel as two strings.
 */
package com.ixbenor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RelatedEVStayTicketPayloadItem implements Parcelable {

    @SerializedName("label")
    private final String label;

    @SerializedName("value")
    private final String value;

    /**
     * Reads label before value, the same order writeToParcel writes them; changing the order on
     * only one side would swap the two strings.
     */
    protected RelatedEVStayTicketPayloadItem(Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    public static final Creator<RelatedEVStayTicketPayloadItem> CREATOR = new Creator<RelatedEVStayTicketPayloadItem>() {
        @Override
        public RelatedEVStayTicketPayloadItem createFromParcel(Parcel in) {
            return new RelatedEVStayTicketPayloadItem(in);
        }

        @Override
        public RelatedEVStayTicketPayloadItem[] newArray(int size) {
            return new RelatedEVStayTicketPayloadItem[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
