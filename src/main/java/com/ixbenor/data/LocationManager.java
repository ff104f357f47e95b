/*
 * Saves the city name and parking address as string preferences through StorageUtil, each under a
 * fixed key. getInstance creates a single instance on first use. It holds no fields of its own, so
 * each getter reads storage and returns "" if nothing was saved.
 */
package com.ixbenor.data;

import android.content.Context;

import com.ixbenor.utils.StorageUtil;

public class LocationManager {

    private static final String KEY_LOCATION_NAME_CITY = "key_location_name_city";
    private static final String KEY_LOCATION_ADDRESS_PARKING= "key_location_address_parking";

    private static LocationManager instance;

    public static LocationManager getInstance() {
        if(instance == null) {
            instance = new LocationManager();
        }

        return instance;
    }

    public String getNameCity(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_LOCATION_NAME_CITY, "");
    }

    public void setNameCity(Context context, String nameCity) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_LOCATION_NAME_CITY, nameCity);
    }

    public String getAddressParking(Context context) {
        return StorageUtil.getInstance().getPreferencesString(context, KEY_LOCATION_ADDRESS_PARKING, "");
    }

    public void setAddressParking(Context context, String addressParking) {
        StorageUtil.getInstance().putPreferenceString(context, KEY_LOCATION_ADDRESS_PARKING, addressParking);
    }
}
