package com.ixbenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.parking.estancia.ResumeStayQRCodeParkingFragment;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to manage the configuration of the QR and the parking stay on the view of active cars
 *
 */
public class activeCarsAdapter extends BaseAdapter {
    protected Activity activity;
    protected List<ItemQrStayParking> items;
    protected ItemQrStayParking itemQrStayParking;
    protected Dialog dialog;


    /**
     * The dialog is kept so a click in a row can dismiss it.
     */
    public activeCarsAdapter(Activity activity, ArrayList<ItemQrStayParking> items, Dialog dialog) {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the stay id, not the list position.
        return items.get(position).getIdStay();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {//create contents

        // Generate an ItemQrStayParking according to the position sent
        final ItemQrStayParking item = items.get(position);

        // Inflate the content with the interface proposed by the active_cars_layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so each scroll step
        // costs a full inflate.
        View view = inflater.inflate(R.layout.active_cars_layout, null);

        // We obtain the car brand and we assign it to the imageview
        ImageView imgLogo = (ImageView) view.findViewById(R.id.ivBrand);
        try {
            // For example, brand "Land Rover" becomes "land_rover.png", which is appended to
            // brands_url. A null brand throws here, and the catch leaves the logo empty without
            // breaking the row.
            String imageUrl = activity.getResources().getString(R.string.brands_url) + item.getVehicleBrand().toLowerCase().replace(" ", "_") + ".png";
            Picasso.get().load(imageUrl).into(imgLogo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Assign the car model to that position item of the corresponding textView
        TextView BrandModel = (TextView) view.findViewById(R.id.textViewNameCar);
        BrandModel.setText(item.getVehicleBrand() + " " + item.getVehicleModel());

        // We associate the corresponding city of the parking to that position item
        TextView CityTxt = (TextView) view.findViewById(R.id.resumeSQCPCityTv);
        CityTxt.setText(item.getCity());

        // We assign the name of the parking to item of the position corresponding to a textView
        TextView ParkingName = (TextView) view.findViewById(R.id.resumeSQCPLocationParkingTv);
        ParkingName.setText(item.getParkingName());

        // We assign at the item of the corresponding position to a textView the time of entrance of the parking
        TextView StarDateTxt = (TextView) view.findViewById(R.id.resumeSQCPEnterHourTv);
        StarDateTxt.setText(item.getEntryTime());

        // We assign at item of the corresponding position of a textView the date of entry of the parking
        TextView StartHourTxt = (TextView) view.findViewById(R.id.resumeSQCPEnterDateTv);
        StartHourTxt.setText(item.getEntryDate());

        // We assign at the item of the corresponding position to textView, the plate of the car with which activated the QR
        TextView PlateCar = (TextView) view.findViewById(R.id.textViewPlate);
        PlateCar.setText(item.getRegistrationCar());

        // We assign an action to the ImageButton that, when pressed, opens the fragment of the stay of the corresponding item in which is pressed
        ImageButton ShowStay = (ImageButton) view.findViewById(R.id.imageViewShowStay);
        ShowStay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The list dialog is dismissed before the fragment swap so it does not stay on top
                // of the new screen.
                dialog.dismiss();
                Bundle arg = new Bundle();
                // The stay fragment finds its data by the "plate" argument, so this key must match
                // what that fragment reads.
                arg.putString("plate", item.getRegistrationCar());
                Fragment fg = new ResumeStayQRCodeParkingFragment();
                fg.setArguments(arg);
                showNormalReplaceFragment(fg, "", false);

            }

        });

        // We assign an action to the QR button that opens the dialog of the QR
        Button ShowQr = (Button) view.findViewById(R.id.buttonOpenQr);
        ShowQr.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AppAmersam app = (AppAmersam) activity.getApplication();
                DAO dao = new DAO(app);
                dao.openDB();
                // This stored row is the fallback used when no active stay matches the vehicle's
                // plate.
                ItemQrStayParking itemQR = dao.getDaoQrStayParking().queryDataInTableQrStayParking();
                ArrayList<ItemQrStayParking> itemQR_temps = new ArrayList<>();
                itemQR_temps = dao.getDaoQrStayParking().getActiveStayQr();
                for (int i = 0; i < itemQR_temps.size(); i++) {
                    // The stay is matched by this row's plate. When
                    // several active stays carry that plate, the last one in the list wins.
                    if (itemQR_temps.get(i).getRegistrationCar().equals(item.getRegistrationCar())) {
                        itemQR = itemQR_temps.get(i);
                    }
                }
                // The database is closed before any dialog opens, so every query has to finish
                // above this line.
                dao.closeDB();
                // The null check must come first so equals is never called on a null code. The QR
                // dialog is shown only when a non-empty code exists; otherwise the click does
                // nothing.
                if (itemQR.getQrCode() != null && !itemQR.getQrCode().equals("")) {
                    CustomDialogsUtil.getInstance().showCustomDialogQrCodeStay(activity, itemQR.getQrCode(), itemQR.getEntryTime(), itemQR.getEntryDate(), itemQR.getRegistrationCar(), itemQR.getVehicleBrand(), itemQR.getVehicleModel());
                }
            }

        });

        return view;

    }

    /**
     * Any failure in the transaction is only logged, so the current screen stays as it is.
     */
    public void showNormalReplaceFragment(Fragment fragmentClass, String tag, boolean left_right) {

        try {

            FragmentManager fragmentManager = activity.getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (left_right) {

                // The slide animations are applied only when left_right is true.
                fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit,
                        R.animator.fragment_slide_right_enter,
                        R.animator.fragment_slide_right_exit);

            }

            // Whatever fragment is currently in frag_container is replaced. An empty tag means the
            // new fragment cannot be found later by tag.
            fragmentTransaction.replace(R.id.frag_container, fragmentClass, tag);

            // With this entry on the back stack, pressing Back restores the previous fragment.
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();

        } catch (Exception e) {

            Log.d("Error", "Error fragment " + e.getMessage());
            e.printStackTrace();
        }

    }

}
