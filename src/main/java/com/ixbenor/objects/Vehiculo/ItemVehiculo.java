/*
 * Describes a vehicle: its id, description, plate, country id, default, electric and parking
 * flags, brand and model ids and names, colour, eco label, resident text and QR string. It
 * implements Parcelable so instances can be flattened into an Android Parcel and rebuilt.
 * writeToParcel and the Parcel constructor must write and read the fields in exactly the same
 * order and with the same types. CREATOR is how Android builds the objects back.
 */
package com.ixbenor.objects.Vehiculo;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemVehiculo implements Parcelable {

    private int mintId;
    private String mstrDescripcion;
    private String mstrMatricula;
    private int mintPais;
    private boolean mblnDefecto;
    private boolean mblnElectrico;

    private boolean isParking;

    private int mintBrand;
    private int mintModel;
    private String mstrBrand;
    private String mstrModel;
    private String mstrColor;
    private String mstrEcoLabel;
    private String mstrResident;
    private String qrCode;

    /**
     * Every argument is stored unchanged. Null strings survive a Parcel round trip, because
     * writeString and readString both accept null.
     */
    public ItemVehiculo(int mintId, String mstrDescripcion, String mstrMatricula, int mintPais, boolean mblnDefecto, boolean mblnElectrico, boolean isParking, int mintBrand, int mintModel, String mstrBrand, String mstrModel, String mstrColor, String mstrEcoLabel, String mstrResident, String qrCode) {
        this.mintId = mintId;
        this.mstrDescripcion = mstrDescripcion;
        this.mstrMatricula = mstrMatricula;
        this.mintPais = mintPais;
        this.mblnDefecto = mblnDefecto;
        this.mblnElectrico = mblnElectrico;
        this.isParking = isParking;
        this.mintBrand = mintBrand;
        this.mintModel = mintModel;
        this.mstrBrand = mstrBrand;
        this.mstrModel = mstrModel;
        this.mstrColor = mstrColor;
        this.mstrEcoLabel = mstrEcoLabel;
        this.mstrResident = mstrResident;
        this.qrCode = qrCode;
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, description, plate, country,
     * three flag bytes, brand and model ids, then six strings. Adding, removing or reordering a
     * field in only one of the two methods shifts every later read and corrupts the rebuilt
     * object.
     */
    protected ItemVehiculo(Parcel in) {
        mintId = in.readInt();
        mstrDescripcion = in.readString();
        mstrMatricula = in.readString();
        mintPais = in.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads back as true, which
        // matches the 1 or 0 that writeToParcel writes.
        mblnDefecto = in.readByte() != 0;
        mblnElectrico = in.readByte() != 0;
        isParking = in.readByte() != 0;
        mintBrand = in.readInt();
        mintModel = in.readInt();
        mstrBrand = in.readString();
        mstrModel = in.readString();
        mstrColor = in.readString();
        mstrEcoLabel = in.readString();
        mstrResident = in.readString();
        qrCode = in.readString();
    }

    /**
     * Parcelable requires this field. Android calls createFromParcel to rebuild one instance and
     * newArray to allocate a typed array when reading arrays or lists of vehicles.
     */
    public static final Creator<ItemVehiculo> CREATOR = new Creator<ItemVehiculo>() {
        @Override
        public ItemVehiculo createFromParcel(Parcel in) {
            return new ItemVehiculo(in);
        }

        @Override
        public ItemVehiculo[] newArray(int size) {
            return new ItemVehiculo[size];
        }
    };

    public int getId() {
        return mintId;
    }

    public void setId(int mintId) {
        this.mintId = mintId;
    }

    public String getDescripcion() {
        return mstrDescripcion;
    }

    public void setDescripcion(String mstrDescripcion) {
        this.mstrDescripcion = mstrDescripcion;
    }

    public String getMatricula() {
        return mstrMatricula;
    }

    public void setMatricula(String mstrMatricula) {
        this.mstrMatricula = mstrMatricula;
    }

    public int getPais() {
        return mintPais;
    }

    public void setPais(int mintPais) {
        this.mintPais = mintPais;
    }

    public boolean getDefecto() {
        return mblnDefecto;
    }

    public void setDefecto(boolean mblnDefecto) {
        this.mblnDefecto = mblnDefecto;
    }

    public boolean isMblnElectrico() {
        return mblnElectrico;
    }

    public void setMblnElectrico(boolean mblnElectrico) {
        this.mblnElectrico = mblnElectrico;
    }

    public int getMintBrand() {
        return mintBrand;
    }

    public void setMintBrand(int mintBrand) {
        this.mintBrand = mintBrand;
    }

    public int getMintModel() {
        return mintModel;
    }

    public void setMintModel(int mintModel) {
        this.mintModel = mintModel;
    }

    public String getMstrBrand() {
        return mstrBrand;
    }

    public void setMstrBrand(String mstrBrand) {
        this.mstrBrand = mstrBrand;
    }

    public String getMstrModel() {
        return mstrModel;
    }

    public void setMstrModel(String mstrModel) {
        this.mstrModel = mstrModel;
    }

    public String getMstrColor() {
        return mstrColor;
    }

    public void setMstrColor(String mstrColor) {
        this.mstrColor = mstrColor;
    }

    public String getMstrEcoLabel() {
        return mstrEcoLabel;
    }

    public void setMstrEcoLabel(String mstrEcoLabel) {
        this.mstrEcoLabel = mstrEcoLabel;
    }

    /**
     * mstrResident has a getter but no setter, so it can only be set through the constructor or
     * the Parcel.
     */
    public String getMstrResident() {
        return mstrResident;
    }

    /**
     * Only the description is returned, so string conversion shows just that text, and this
     * returns null if the description is unset.
     */
    @Override
    public String toString() {
        return mstrDescripcion;
    }

    public boolean isParking() {
        return isParking;
    }

    public void setParking(boolean parking) {
        isParking = parking;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * The order here mirrors the Parcel constructor, and flags is not used. For example, a vehicle
     * whose defecto is true and electrico is false writes the bytes 1 then 0 right after the
     * country int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mintId);
        dest.writeString(mstrDescripcion);
        dest.writeString(mstrMatricula);
        dest.writeInt(mintPais);
        dest.writeByte((byte) (mblnDefecto ? 1 : 0));
        dest.writeByte((byte) (mblnElectrico ? 1 : 0));
        dest.writeByte((byte) (isParking ? 1 : 0));
        dest.writeInt(mintBrand);
        dest.writeInt(mintModel);
        dest.writeString(mstrBrand);
        dest.writeString(mstrModel);
        dest.writeString(mstrColor);
        dest.writeString(mstrEcoLabel);
        dest.writeString(mstrResident);
        dest.writeString(qrCode);
    }

    /**
     * This returns 0 because no field holds a file descriptor, which is the only special content
     * this bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
