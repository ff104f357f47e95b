/*
 * Shows the user's vehicles that have parking enabled and routes from here to other screens.
 * onCreateView binds the views, then onViewCreated reads every stored vehicle from the local
 * database and keeps only those whose isParking flag is set. It attaches them to the list, wires
 * the buttons, and shows the active-stay icon only while a QR parking stay is in progress. Each
 * clickable view replaces this fragment through the hosting activity, which is cast to ActMainFrag
 * without a check.
 */
package com.ixbenor.fragments.parking.vehiclesenabledparking;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixbenor.R;
import com.ixbenor.dao.DAO;
import com.ixbenor.data.StayManager;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.parking.estancia.ResumeStayQRCodeParkingFragment;
import com.ixbenor.fragments.registro.FragAddCar;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import java.util.ArrayList;

public class VehiclesEnabledParkingFragment extends Fragment {

    private LinearLayout layoutListVehicles;
    private ListView enabledVehiclesList;
    private Button buttonAddVehicle;
    private ImageView buttonBack;
    /**
     * Rebuilt on every load by getVehiclesOnlyEnabledParking; the adapter is created from this
     * list, not from the full vehicle list.
     */
    private ArrayList<ItemVehiculo> vehiclesOnlyEnabledParking;
    private ImageView buttonParking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_vehicles_enabled_parking, container, false);

        layoutListVehicles = result.findViewById(R.id.vehiclesEnabledParkingListLayout);
        enabledVehiclesList = result.findViewById(R.id.vehiclesEnabledParkingList);
        buttonAddVehicle = result.findViewById(R.id.vehiclesEnabledParkingAddButton);
        buttonBack = result.findViewById(R.id.vehiclesEnabledParkingBackButton);
        buttonParking = result.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so every view field used by loading and by the listeners is
        // already bound here.
        loadData();

        initializeListener();

        // Checked only once per view creation, so a stay that starts or ends while this screen is
        // open is not reflected until the view is created again.
        if (StayManager.getInstance().isStayQrParkingInProgress(getContext())){
            buttonParking.setVisibility(View.VISIBLE);
        }else{
            buttonParking.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        loadDataVehicles();
    }

    private void initializeListener() {
        initializeAddVehicleButtonListener();
        initializeBackButtonListener();
    }

    private void initializeAddVehicleButtonListener() {
        buttonAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragAddCar("", "", 0), null);
            }
        });
        // Set whatever the icon's visibility; a GONE view takes no clicks, so in practice this
        // only fires while a QR stay is in progress.
        buttonParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new ResumeStayQRCodeParkingFragment(), null);
            }
        });
    }

    private void initializeBackButtonListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragInicio(), null);
            }
        });
    }

    private void loadDataVehicles() {
        // The database is opened just for this one read and closed before the result is filtered
        // or shown.
        DAO dao = new DAO(getActivity());
        dao.openDB();
        ArrayList<ItemVehiculo> vehiclesList = dao.Vehiculos().getVehiculos();
        dao.closeDB();

        initializeListViewEnabledVehicles(vehiclesList);

        // Made visible even when no vehicle passes the filter, in which case the list simply has
        // no rows.
        layoutListVehicles.setVisibility(View.VISIBLE);
    }

    private void initializeListViewEnabledVehicles(ArrayList<ItemVehiculo> arrayList) {
        getVehiclesOnlyEnabledParking(arrayList);

        // An adapter is attached only for a non-empty result, so with no enabled vehicle the
        // freshly inflated ListView stays without one. For example, three stored vehicles with one
        // flagged for parking give a one-row list.
        if(vehiclesOnlyEnabledParking != null && !vehiclesOnlyEnabledParking.isEmpty()) {
            VehiclesEnabledParkingListAdapter vehiclesEnabledParkingListAdapter = new VehiclesEnabledParkingListAdapter(this.getActivity(), vehiclesOnlyEnabledParking);

            enabledVehiclesList.setAdapter(vehiclesEnabledParkingListAdapter);
        }
    }

    private void getVehiclesOnlyEnabledParking(ArrayList<ItemVehiculo> arrayList) {
        // A new list is built on each call, so a reload replaces the old result instead of
        // appending to it; an empty input gives an empty list.
        vehiclesOnlyEnabledParking = new ArrayList<>();

        for (ItemVehiculo item : arrayList) {
            if (item.isParking()) {
                vehiclesOnlyEnabledParking.add(item);
            }
        }
    }
}
