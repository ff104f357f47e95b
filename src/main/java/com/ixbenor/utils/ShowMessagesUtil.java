package com.ixbenor.utils;

import android.app.Activity;
import android.view.View;

import com.ixbenor.R;

public class ShowMessagesUtil {
    private static ShowMessagesUtil instance;

    public ShowMessagesUtil() {
    }

    public static ShowMessagesUtil getInstance() {
        if (instance == null) {
            instance = new ShowMessagesUtil();
        }
        return instance;
    }


    /**
     * Show the message when the QR is not a car
     *
     * @param activity
     */
    public void showMessageQRNoValid(final Activity activity) {
        // The push service calls this on its worker thread; views can only change on the UI thread.
        activity.runOnUiThread(() -> {
            View qrVehicleQrErrorLayout = activity.findViewById(R.id.qrVehicleQrErrorLayout);
            qrVehicleQrErrorLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hide message QR
     *
     * @param activity
     */
    public void hideMessageQRNoValid(Activity activity) {
        View qrVehicleQrErrorLayout = activity.findViewById(R.id.qrVehicleQrErrorLayout);
        qrVehicleQrErrorLayout.setVisibility(View.GONE);
    }

}
