/*
 * Request body for starting an EV stay; vehicle_id, imei and qr are set once in the constructor
 * and have no getters.
 */
package com.ixbenor.api.requests;

public class StartEVStay {
    private int vehicle_id;
    private String imei;
    private String qr;

    public StartEVStay(int vehicle_id, String imei, String qr) {
        this.vehicle_id = vehicle_id;
        this.imei = imei;
        this.qr = qr;
    }
}
