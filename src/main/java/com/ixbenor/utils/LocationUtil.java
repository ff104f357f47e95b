package com.ixbenor.utils;

import android.app.Activity;
import android.location.Location;

import com.ixbenor.main.ActMainFrag;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Holds location checks against a parking, using a lazily created shared instance that is not
 * thread-safe.
 */
public class LocationUtil {

    private static LocationUtil instance;

    public LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * Check if the user has coord in the parking range
     *
     * @param lat
     * @param lng
     * @param parkingLat
     * @param parkingLng
     * @return boolean
     */
    public boolean isCurrentLocationInRadiusParking(double lat, double lng, double parkingLat, double parkingLng) {
        CircleOptions options = new CircleOptions()
                .center(new LatLng(parkingLat, parkingLng))
                .radius(getRangeRadius());
        float[] distance = new float[2];
        Location.distanceBetween(lat, lng, parkingLat, parkingLng, distance);
        int radius_whithout_decimals = (int) options.getRadius();
        return distance[0] < radius_whithout_decimals;
    }

    /**
     * Get the range for compare the user location and the parking for check if it is interval
     *
     * @return integer
     */
    private Integer getRangeRadius() {
        return 50;
    }

    /**
     * Launches the current car location handling in the main activity
     *
     * @param activity
     */
    public void initializeCurrentLocationCar(Activity activity) {
        ((ActMainFrag) activity).launchCurrentLocationCar();
    }
}
