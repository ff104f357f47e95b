/*
 * Keeps the selected parking in memory and copies five of its values into preferences through
 * StorageUtil. setParking stores the item and then writes its description, email, phone, total
 * places and free places, so the preference getters still return them after a restart. getParking
 * returns null until setParking has run in the current process. The individual setters change one
 * preference without touching the in-memory item, so the two can disagree.
 */
package com.ixbenor.data;

import android.content.Context;

import com.ixbenor.objects.Parking.ItemParking;
import com.ixbenor.utils.StorageUtil;

public class ParkingManager {

    /**
     * These keys identify the saved values; changing one leaves earlier data under the old key,
     * where it can no longer be read.
     */
    private static final String KEY_PARKING_NAME = "key_parking_name";
    private static final String KEY_PARKING_PHONE = "key_parking_phone";
    private static final String KEY_PARKING_MAIL = "key_parking_mail";
    private static final String KEY_PARKING_PLACES = "key_parking_places";
    private static final String KEY_PARKING_FREE_PLACES = "key_parking_free_places";

    private static ParkingManager instance;

    /**
     * Kept only in memory; it is not restored from preferences.
     */
    private ItemParking parking;

    public static ParkingManager getInstance() {
        if(instance == null) {
            instance = new ParkingManager();
        }

        return instance;
    }

    /**
     * PARKING NAME
     * @param context is context.
     */
    public String getParkingName(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_PARKING_NAME, "");
    }

    public void setKeyParkingName(Context context, String name) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_PARKING_NAME, name);
    }

    /**
     * PARKING PHONE
     * @param context is context.
     */
    public String getParkingPhone(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_PARKING_PHONE, "");
    }

    public void setKeyParkingPhone(Context context, String phone) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_PARKING_PHONE, phone);
    }

    /**
     * PARKING MAIL
     * @param context is context.
     */
    public String getParkingMail(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_PARKING_MAIL, "");
    }

    public void setKeyParkingMail(Context context, String mail) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_PARKING_MAIL, mail);
    }

    /**
     * PARKING PLACES
     * @param context is context.
     */
    public int getParkingPlaces(Context context) {
        // Returns 0 when nothing was saved, so an unset count and a stored 0 cannot be told apart.
        return StorageUtil.getInstance().getPreferencesInt(context, KEY_PARKING_PLACES, 0);
    }

    public void setKeyParkingPlaces(Context context, int places) {
        StorageUtil.getInstance().putPreferenceInt(context, KEY_PARKING_PLACES, places);
    }

    /**
     * FREE PLACES
     * @param context is context.
     */
    public int getParkingFreePlaces(Context context) {
        return StorageUtil.getInstance().getPreferencesInt(context, KEY_PARKING_FREE_PLACES, 0);
    }

    public void setKeyParkingFreePlaces(Context context, int freePlaces) {
        StorageUtil.getInstance().putPreferenceInt(context, KEY_PARKING_FREE_PLACES, freePlaces);
    }

    public ItemParking getParking() {
        return parking;
    }

    public void setParking(Context context, ItemParking pParking) {
        // pParking must not be null; the field is assigned before the first getter call, so a null
        // leaves the field null and then throws NullPointerException before any preference is
        // written.
        parking = pParking;

        // The parking description is what gets saved as its name.
        setKeyParkingName(context, parking.getDescripcion());
        setKeyParkingMail(context, parking.getEmail());
        setKeyParkingPhone(context, parking.getTelefono());
        setKeyParkingPlaces(context, parking.getPlazasTotales());
        setKeyParkingFreePlaces(context, parking.getPlazasDisponibles());
    }
}
