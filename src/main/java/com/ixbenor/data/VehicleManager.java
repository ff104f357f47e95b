package com.ixbenor.data;

import android.content.Context;

import com.ixbenor.utils.StorageUtil;

/**
 * Keeps the vehicle's brand, model, registration and position in preferences. The id, QR code and
 * color code are held only in memory.
 */
public class VehicleManager {

    private static VehicleManager instance;

    private static final String KEY_NAME_BRAND_CAR = "key_name_brand_car";
    private static final String KEY_NAME_MODEL_CAR = "key_name_model_car";
    private static final String KEY_REGISTRATION_CAR = "key_registration_car";
    private static final String KEY_LATITUDE_CAR = "key_latitude_car";
    private static final String KEY_LONGITUDE_CAR = "key_longitude_car";

    private String qrCode;
    private int idVehicle;
    private String codeColor;

    /**
     * Lazy singleton without synchronization, so it is meant to be called from one thread.
     */
    public static VehicleManager getInstance() {
        if(instance == null) {
            instance = new VehicleManager();
        }

        return instance;
    }

    /**
     * NAME BRAND CAR
     * @param context contexto pasado
     * @return cadena con el nombre de la marca
     */
    public String getNameBrand(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_NAME_BRAND_CAR, "");
    }

    public void setNameBrand(Context context, String nameBrand) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_NAME_BRAND_CAR, nameBrand);
    }

    /**
     * NAME MODEL CAR
     * @param context contexto pasado
     * @return cadena con el nombre del modelo
     */
    public String getNameModel(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_NAME_MODEL_CAR, "");
    }

    public void setNameModel(Context context, String nameModel) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_NAME_MODEL_CAR, nameModel);
    }

    /**
     * REGISTRATION CAR
     * @param context contexto pasado
     * @return cadena que representa matricula del coche
     */
    public String getRegistrationCar(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_REGISTRATION_CAR, "");
    }

    public void setRegistrationCar(Context context, String registrationCar) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_REGISTRATION_CAR, registrationCar);
    }

    /**
     * LATITUDE CAR
     * @param context contexto pasado
     * @return double que representa latitud
     */
    public double getLatitude(Context context) {
        // Latitude is stored as text through String.valueOf, so Double.parseDouble reads it back
        // exactly. Reads 0.0 when unset. Text written to this key in another format makes the
        // parse throw NumberFormatException.
        return Double.parseDouble(StorageUtil.getInstance().getPreferencesString(context, KEY_LATITUDE_CAR, "0.0"));
    }

    public void setLatitude(Context context, double latitude) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_LATITUDE_CAR, String.valueOf(latitude));
    }

    /**
     * LONGITUDE CAR
     * @param context contexto pasado
     * @return double que representa longitud
     */
    public double getLongitude(Context context) {
        // Same text round trip as latitude. An unset value returns 0.0, which callers cannot tell
        // apart from a real zero coordinate.
        return Double.parseDouble(StorageUtil.getInstance().getPreferencesString(context, KEY_LONGITUDE_CAR, "0.0"));
    }

    public void setLongitude(Context context, double longitude) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_LONGITUDE_CAR, String.valueOf(longitude));
    }

    /**
     * ID VEHICLE
     * @return Entero con el ID del coche
     */
    public int getIdVehicle() {
        // Reads 0 until setIdVehicle is called in the current process.
        return idVehicle;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    /**
     * QR CODE
     * @return Cadena con el codigo QR
     */
    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * CODE COLOR
     * @return Cadena con el codigo de color
     */
    public String getCodeColor() {
        return codeColor;
    }

    public void setCodeColor(String pCodeColor) {
        codeColor = pCodeColor;
    }
}
