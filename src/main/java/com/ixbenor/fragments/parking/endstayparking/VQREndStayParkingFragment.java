/*
 * Shows the summary of a finished QR parking stay. When the view is created, the fragment clears
 * the in-progress stay flag through StayManager, reads the stored QR stay record through the DAO
 * and then empties that table. It then fills the location, time, vehicle, final-time and price
 * views from that record, and loads the brand logo with Picasso. onCreateView only binds the
 * widgets; onViewCreated must run loadData before initializeViews, because every fill step reads
 * itemQrStayParking.
 */
package com.ixbenor.fragments.parking.endstayparking;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.StayManager;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.squareup.picasso.Picasso;

public class VQREndStayParkingFragment extends Fragment{

    private TextView city, locationParking, enterHour, enterDate, exitHour, exitDate, registrationCar, brandModel,
            finalTime, price, discount, priceTotal;
    private ImageView imageBrand;
    private AppAmersam appAmersam;
    /**
     * This stays null until queryDataInDataBase runs, and every initializeViews* method
     * dereferences it without a null check.
     */
    private ItemQrStayParking itemQrStayParking = null;

    public VQREndStayParkingFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_vehicle_qr_end_stay_parking, container, false);

        // Lock NavigationDrawer
        ActMainFrag activity = ((ActMainFrag)getActivity());
        activity.lockUnlockNavigationDrawer(view);

        city                  = (TextView) view.findViewById(R.id.vQrEndStayParkingCityTv);
        locationParking = (TextView) view.findViewById(R.id.vQrEndStayParkingLocationTv);
        enterHour = (TextView) view.findViewById(R.id.vQrEndStayParkingHourEnterTv);
        enterDate = (TextView) view.findViewById(R.id.vQrEndStayParkingDateEnterTv);
        exitHour = (TextView) view.findViewById(R.id.vQrEndStayParkingHourExitTv);
        exitDate = (TextView) view.findViewById(R.id.vQrEndStayParkingDateExitTv);
        registrationCar = (TextView) view.findViewById(R.id.vQrEndStayParkingRegistrationCarTv);
        imageBrand = (ImageView) view.findViewById(R.id.vQrEndStayParkingBrandIv);
        brandModel = (TextView) view.findViewById(R.id.vQrEndStayParkingBrandModelTv);
        finalTime = (TextView) view.findViewById(R.id.vQrEndStayParkingFinalTimeTv);
        price = (TextView) view.findViewById(R.id.vQrEndStayParkingPriceTv);
        discount = (TextView) view.findViewById(R.id.vQrEndStayParkingDiscountTv);
        priceTotal = (TextView) view.findViewById(R.id.vQrEndStayParkingPriceTotalTv);

        ImageView imgNotificacion = (ImageView) view.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);
        imgNotificacion.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: initializeViews reads the record that loadData fetches, so swapping
        // these calls would dereference a null item.
        loadData();

        initializeViews();
    }

    private void loadData() {
        ((ActMainFrag)getActivity()).setFragmentVisible(0);
        // The stay is marked as no longer in progress before its summary is read.
        StayManager.getInstance().setStayQrParkingInProgress(getActivity(), false);
        // This must be set before queryDataInDataBase, because the DAO is constructed from this
        // application object.
        appAmersam = (AppAmersam)getActivity().getApplication();

        queryDataInDataBase();
    }

    private void queryDataInDataBase() {
        DAO dao = new DAO(appAmersam);
        dao.openDB();
        // The read has to come before the delete on the next line; any later call of this method
        // finds the table already emptied, and what the query returns then depends on the DAO.
        itemQrStayParking = dao.getDaoQrStayParking().queryDataInTableQrStayParking();
        dao.getDaoQrStayParking().deleteTableQrStayParking();
        dao.closeDB();
    }

    // Initialize Views
    private void initializeViews() {
        initializeViewsLocation();
        initializeViewsTime();
        initializeViewsVehicle();
        initializeViewsFinalTime();
        initializeViewsPrices();
    }

    private void initializeViewsLocation() {
        city.setText(itemQrStayParking.getCity());
        locationParking.setText(itemQrStayParking.getParkingName());
    }

    private void initializeViewsTime() {
        // One try block covers all four setters, so if one getter throws, the remaining fields
        // keep their layout defaults and only a debug log line records it.
        try {
            enterHour.setText(itemQrStayParking.getEntryTime());
            enterDate.setText(itemQrStayParking.getEntryDate());

            exitHour.setText(itemQrStayParking.getExitTime());
            exitDate.setText(itemQrStayParking.getExitDate());
        } catch (Exception e) { Log.d("Error", e.getMessage()); }
    }

    private void initializeViewsVehicle() {
        registrationCar.setText(itemQrStayParking.getRegistrationCar());

        // The logo URL is the brands_url string plus the lower-cased brand with spaces turned into
        // underscores, plus ".png". For example, "Land Rover" becomes "land_rover.png". A null
        // brand throws here, and the image is simply left unset.
        try { Picasso.get().load(getResources().getString(R.string.brands_url)
                + itemQrStayParking.getVehicleBrand().toLowerCase().replace(" ", "_") +".png").into(imageBrand); }
        catch (Exception e) { e.printStackTrace();}

        // Set model VehBrand
        String brand = getString(R.string.qr_stay_brand_model_vehicle, itemQrStayParking.getVehicleBrand(), itemQrStayParking.getVehicleModel());
        // The formatted string receives brand and model as its two arguments, and it is built
        // outside the Picasso try block.
        brandModel.setText(brand);
    }

    private void initializeViewsFinalTime() {
        try {finalTime.setText(itemQrStayParking.getDateHourMax());} catch (Exception e) { Log.d("Error", e.getMessage());}
    }

    private void initializeViewsPrices() {
        // Each price setter has its own try block, so a failure in one amount still lets the other
        // two be shown.
        try { price.setText(itemQrStayParking.getAmountWithoutDiscount());} catch (Exception e) { Log.d("Error", e.getMessage());}
        try { discount.setText(itemQrStayParking.getDiscountAmount());} catch (Exception e) { Log.d("Error", e.getMessage());}
        try { priceTotal.setText(itemQrStayParking.getAmountWithDiscount()); } catch (Exception e) { Log.d("Error", e.getMessage());}
    }

}
