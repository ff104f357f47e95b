package com.ixbenor.objects.ParkingEstacionamiento;

/**
 * The number of the user's underground car park stays, from /ws/get_count_parking.
 */
public class CounterParkingEstacionamiento {

    /**
     * The count stays 0 until setCount runs.
     */
    protected int mintCount;

    public CounterParkingEstacionamiento() {
    }

    public void setCount(int count) {
        mintCount = count;
    }
}
