/*
 * Holds one parking stay as a mutable bean with a no-argument constructor. Each field keeps Java's
 * default (0 or null) until its setter runs. User, car and parking ids have setters but no
 * getters, so they can be written but not read back through the public methods.
 */
package com.ixbenor.objects.ParkingEstacionamiento;

import java.util.Date;

/**
 * A stay in an underground car park from /ws/get_parking_stays, filled field by field through
 * the setters. Latitude and longitude are kept as the server's text, where "0" means unknown.
 */
public class ItemParkingEstacionamiento {

    protected int mintId;
    protected int mintUserId;
    protected int mintCarId;
    protected String mstrPlate;
    /**
     * This keeps the same Date reference that was passed in. A later change to that Date object
     * therefore also changes this stay's entry date.
     */
    protected Date mdatEnterDate;
    protected int mintParkingId;
    protected String mstrParkingDesc;
    /**
     * The coordinates are text, not numbers, so a caller must parse them before any numeric use.
     */
    protected String mstrLat;
    protected String mstrLon;

    public ItemParkingEstacionamiento() {
    }

    public int getId() {
        return mintId;
    }

    public void setId(int id) {
        mintId = id;
    }

    public void setUserId(int userId) {
        mintUserId = userId;
    }

    public void setCarId(int carId) {
        mintCarId = carId;
    }

    public String getPlate() {
        return mstrPlate;
    }

    public void setPlate(String plate) {
        mstrPlate = plate;
    }

    public Date getEnterDate() {
        return mdatEnterDate;
    }

    public void setEnterDate(Date enterDate) {
        mdatEnterDate = enterDate;
    }

    public void setParkingId(int parkingId) {
        mintParkingId = parkingId;
    }

    public String getParkingDesc() {
        return mstrParkingDesc;
    }

    public void setParkingDesc(String parkingDesc) {
        mstrParkingDesc = parkingDesc;
    }

    public String getLat() {
        return mstrLat;
    }

    public void setLat(String lat) {
        mstrLat = lat;
    }

    public String getLon() {
        return mstrLon;
    }

    public void setLon(String lon) {
        mstrLon = lon;
    }
}
