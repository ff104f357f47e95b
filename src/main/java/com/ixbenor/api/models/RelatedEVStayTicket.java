/*
 * Holds a ticket linked to a charging stay: an id, a type string and a list of label and value
 * payload entries. Gson reads it, and it is passed between components as a Parcelable. getName and
 * getDescription build their text from the type, and the payload list is rebuilt through
 * RelatedEVStayTicketPayloadItem.CREATOR.
 */
package com.ixbenor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelatedEVStayTicket implements Parcelable {

    public static final int TYPE_ZONA_AZUL = 1;
    public static final int TYPE_PARKING   = 2;

    @SerializedName("id")
    private final int id;

    @SerializedName("type")
    private final String type;

    @SerializedName("payload")
    private final List<RelatedEVStayTicketPayloadItem> payload;

    /**
     * Reads must follow the order writeToParcel uses: id, type, then the typed payload list.
     */
    protected RelatedEVStayTicket(Parcel in) {
        id = in.readInt();
        type = in.readString();
        payload = in.createTypedArrayList(RelatedEVStayTicketPayloadItem.CREATOR);
    }

    public static final Creator<RelatedEVStayTicket> CREATOR = new Creator<RelatedEVStayTicket>() {
        @Override
        public RelatedEVStayTicket createFromParcel(Parcel in) {
            return new RelatedEVStayTicket(in);
        }

        @Override
        public RelatedEVStayTicket[] newArray(int size) {
            return new RelatedEVStayTicket[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Builds the text by plain concatenation, so a null type yields "string for type:null".
     */
    public String getName() {
        return "string for type:" + type;
    }

    public String getDescription() {
        return "description for type:" + type;
    }

    public String getType() {
        return type;
    }

    public List<RelatedEVStayTicketPayloadItem> getPayload() {
        return payload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeTypedList(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
