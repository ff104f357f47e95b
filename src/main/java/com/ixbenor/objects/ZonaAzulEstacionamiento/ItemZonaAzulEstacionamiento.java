/*
 * Carries one record that joins a vehicle (id, description, brand, model, plate), an entry time
 * and a limit time, a street and a city, coordinates, an electric flag, a station id, colour and
 * info text, plus an optional EVStay. Gson fills the fields from JSON through the @SerializedName
 * keys, the long constructor builds a record in code, and the Parcelable methods let a record
 * travel between Android components. writeToParcel and the Parcel constructor are a pair that must
 * write and read the same values in the same order. EVStay is the last value on both sides, so a
 * failure reading it cannot shift the earlier fields.
 */
package com.ixbenor.objects.ZonaAzulEstacionamiento;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbenor.api.models.EVStay;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ItemZonaAzulEstacionamiento implements Parcelable {
    @SerializedName("id")
    private int mintId;

    /**
     * key: id_vehiculo
     */
    @SerializedName("id_vehiculo")
    private int mintVehiculoId;

    /**
     * key: vehiculo_descripcion
     */
    @SerializedName("vehiculo_descripcion")
    private String mstrVehiculoDescripcion;

    @SerializedName("brand")
    private String mstrVehiculoBrand;

    @SerializedName("model")
    private String mstrVehiculoModel;

    @SerializedName("matricula")
    private String mstrMatricula;

    /**
     * key: fecha_hora_entrada
     */
    @SerializedName("fecha_hora_entrada")
    private Date mdatFechaHoraEntrada;

    /**
     * key: fecha_hora_limite
     */
    @SerializedName("fecha_hora_limite")
    private Date mdatFechaHoraLimite;

    /**
     * key: id_calle
     */
    @SerializedName("id_calle")
    private int mintCalleId;

    /**
     * key: calle_descripcion
     */
    @SerializedName("calle_descripcion")
    private String mstrCalleDescripcion;

    /**
     * key: id_ciudad
     */
    @SerializedName("id_ciudad")
    private int mintCiudadId;

    /**
     * key: ciudad_nombre
     */
    @SerializedName("ciudad_nombre")
    private String mstrCiudadNombre;

    @SerializedName("latitud")
    private double mdouLatitud;

    @SerializedName("longitud")
    private double mdouLongitud;

    /**
     * Travels through a Parcel as a single byte, 1 for true and 0 for false, because a boolean has
     * no direct slot in the Parcel order used here.
     */
    @SerializedName("electrico")
    private boolean mblnElectrico;

    /**
     * key: id_estacion
     */
    @SerializedName("id_estacion")
    private int mintEstacionId;

    @SerializedName("color")
    private String mstrColor;

    @SerializedName("zona_info")
    private String mstrInfo;

    /**
     * The long constructor has no parameter for this field, so it stays null there until setEVStay
     * is called or Gson fills it from the "ev_stay" key.
     */
    @SerializedName("ev_stay")
    private EVStay mEVStay;

    /**
     * Gson calls a no-argument constructor when one exists; every reference field, the two dates
     * included, stays null until it is set.
     */
    public ItemZonaAzulEstacionamiento() {
    }

    /**
     * Arguments are positional and several neighbours share a type (three ints, runs of Strings,
     * two doubles), so a swapped pair still compiles and only shows up as wrong data; EVStay is
     * not among them.
     */
    public ItemZonaAzulEstacionamiento(int intId, int intVehiculoId, String strVehiculoDescripcion,
                                       String strVehiculoBrand, String strVehiculoModel,String strMatricula, Date datFechaHoraEntrada, Date datFechaHoraLimite,
                                       int intCalleId, String strCalleDescripcion, int intCiudadId, String strCiudadNombre,
                                       double douLatitud, double douLongitud, boolean blnElectrico,
                                       int intEstacionId,String strColor,String strInfo) {
        mintId = intId;
        mintVehiculoId = intVehiculoId;
        mstrVehiculoDescripcion = strVehiculoDescripcion;
        mstrVehiculoBrand = strVehiculoBrand;
        mstrVehiculoModel = strVehiculoModel;
        mstrMatricula = strMatricula;
        mdatFechaHoraEntrada = datFechaHoraEntrada;
        mdatFechaHoraLimite = datFechaHoraLimite;
        mintCalleId = intCalleId;
        mstrCalleDescripcion = strCalleDescripcion;
        mintCiudadId = intCiudadId;
        mstrCiudadNombre = strCiudadNombre;
        mdouLatitud = douLatitud;
        mdouLongitud = douLongitud;
        mblnElectrico = blnElectrico;
        mintEstacionId = intEstacionId;
        mstrColor = strColor;
        mstrInfo = strInfo;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a field added, removed or moved
     * on one side must change the same way on the other, or every later read takes the wrong
     * bytes.
     */
    protected ItemZonaAzulEstacionamiento(Parcel parcel) {
        mintId = parcel.readInt();
        mintVehiculoId = parcel.readInt();
        mstrVehiculoDescripcion = parcel.readString();
        mstrVehiculoBrand = parcel.readString();
        mstrVehiculoModel = parcel.readString();
        mstrMatricula = parcel.readString();
        // Dates are written as epoch millis in writeToParcel
        mdatFechaHoraEntrada = new Date(parcel.readLong());
        // Example: a limit of 1700000000000 ms is written as that long and read back as a Date
        // equal to the original to the millisecond.
        mdatFechaHoraLimite = new Date(parcel.readLong());
        mintCalleId = parcel.readInt();
        mstrCalleDescripcion = parcel.readString();
        mintCiudadId = parcel.readInt();
        mstrCiudadNombre = parcel.readString();
        mdouLatitud = parcel.readDouble();
        mdouLongitud = parcel.readDouble();
        // Any non-zero byte means true, matching the 1 or 0 written in writeToParcel.
        mblnElectrico = parcel.readByte() != 0;
        mintEstacionId = parcel.readInt();
        mstrColor = parcel.readString();
        mstrInfo = parcel.readString();

        // If the EVStay cannot be read, the exception is printed and mEVStay stays null while
        // every field read above keeps its value.
        try {
            mEVStay = parcel.readParcelable(EVStay.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Android looks up this static CREATOR to rebuild the record from a Parcel; newArray only
     * allocates a typed array of null slots.
     */
    public static final Creator<ItemZonaAzulEstacionamiento> CREATOR = new Creator<ItemZonaAzulEstacionamiento>() {
        @Override
        public ItemZonaAzulEstacionamiento createFromParcel(Parcel in) {
            return new ItemZonaAzulEstacionamiento(in);
        }

        @Override
        public ItemZonaAzulEstacionamiento[] newArray(int size) {
            return new ItemZonaAzulEstacionamiento[size];
        }
    };

    public int getId() {
        return mintId;
    }

    public void setId(int intId) {
        mintId = intId;
    }

    public int getVehiculoId() {
        return mintVehiculoId;
    }

    public void setVehiculoId(int intVehiculoId) {
        mintVehiculoId = intVehiculoId;
    }

    public String getMatricula() {
        return mstrMatricula;
    }

    public void setMatricula(String strMatricula) {
        this.mstrMatricula = strMatricula;
    }

    public Date getFechaHoraEntrada() {
        return mdatFechaHoraEntrada;
    }

    public void setFechaHoraEntrada(Date datFechaHoraEntrada) {
        mdatFechaHoraEntrada = datFechaHoraEntrada;
    }

    public Date getFechaHoraLimite() {
        return mdatFechaHoraLimite;
    }

    public void setFechaHoraLimite(Date datFechaHoraLimite) {
        mdatFechaHoraLimite = datFechaHoraLimite;
    }

    public int getCalleId() {
        return mintCalleId;
    }

    public void setCalleId(int intCalleId) {
        mintCalleId = intCalleId;
    }

    public String getCalleDescripcion() {
        return mstrCalleDescripcion;
    }

    public void setCalleDescripcion(String strCalleDescripcion) {
        mstrCalleDescripcion = strCalleDescripcion;
    }

    public int getCiudadId() {
        return mintCiudadId;
    }

    public void setCiudadId(int mintCiudadId) {
        this.mintCiudadId = mintCiudadId;
    }

    public String getCiudadNombre() {
        return mstrCiudadNombre;
    }

    public void setCiudadNombre(String mstrCiudadNombre) {
        this.mstrCiudadNombre = mstrCiudadNombre;
    }

    public double getLatitud() {
        return mdouLatitud;
    }

    public void setLatitud(double mdouLatitud) {
        this.mdouLatitud = mdouLatitud;
    }

    public double getLongitud() {
        return mdouLongitud;
    }

    public void setLongitud(double mdouLongitud) {
        this.mdouLongitud = mdouLongitud;
    }

    public boolean isMblnElectrico() {
        return mblnElectrico;
    }

    public void setMblnElectrico(boolean mblnElectrico) {
        this.mblnElectrico = mblnElectrico;
    }

    public int getMintEstacionId() {
        return mintEstacionId;
    }

    public void setMintEstacionId(int mintEstacionId) {
        this.mintEstacionId = mintEstacionId;
    }

    public String getVehiculoDescripcion() {
        return mstrVehiculoDescripcion;
    }

    public void setVehiculoDescripcion(String strVehiculoDescripcion) {
        mstrVehiculoDescripcion = strVehiculoDescripcion;
    }

    public String getVehiculoBrand() {
        return mstrVehiculoBrand;
    }

    public void setVehiculoBrand(String strVehiculoBrand) {
        mstrVehiculoBrand = strVehiculoBrand;
    }

    public void setVehiculoModel(String strVehiculoModel) {
        mstrVehiculoModel = strVehiculoModel;
    }

    public String getVehiculoModel() {
        return mstrVehiculoModel;
    }

    public String getMstrColor() {
        return mstrColor;
    }

    public void setMstrColor(String mstrColor) {
        this.mstrColor = mstrColor;
    }

    public String getMstrInfo() {
        return mstrInfo;
    }

    public void setMstrInfo(String mstrInfo) {
        this.mstrInfo = mstrInfo;
    }

    public EVStay getEVStay() {
        return mEVStay;
    }

    public void setEVStay(EVStay EVStay) {
        this.mEVStay = EVStay;
    }

    /**
     * Returning 0 declares that no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor relies on; keep the two in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mintId);
        dest.writeInt(mintVehiculoId);
        dest.writeString(mstrVehiculoDescripcion);
        dest.writeString(mstrVehiculoBrand);
        dest.writeString(mstrVehiculoModel);
        dest.writeString(mstrMatricula);
        // getTime is called on both dates, so they must be non-null at this point; a record made
        // with the no-argument constructor needs both dates set before it is parcelled.
        dest.writeLong(mdatFechaHoraEntrada.getTime());
        dest.writeLong(mdatFechaHoraLimite.getTime());
        dest.writeInt(mintCalleId);
        dest.writeString(mstrCalleDescripcion);
        dest.writeInt(mintCiudadId);
        dest.writeString(mstrCiudadNombre);
        dest.writeDouble(mdouLatitud);
        dest.writeDouble(mdouLongitud);
        // Stored as one byte so the reader can turn it back into a boolean with a compare against
        // zero.
        dest.writeByte((byte) (mblnElectrico ? 1 : 0));
        dest.writeInt(mintEstacionId);
        dest.writeString(mstrColor);
        dest.writeString(mstrInfo);
        // writeParcelable records the class of the value before its contents and accepts null, so
        // a record without an EVStay still writes a complete Parcel.
        dest.writeParcelable(mEVStay, flags);
    }
}
