/*
 * Lists underground parking stays supplied by the caller and lets the user go back to the previous
 * screen. The list given to the constructor is kept as is and passed to
 * ItemEstanciaSubterraneaAdapter, and the no-argument constructor starts with an empty list.
 * onCreate caches the host activity and application, which onCreateView then uses to register the
 * view with the activity's shared helpers, bind the adapter and apply the app font.
 */
package com.ixbenor.fragments.parking_subterraneo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;

import java.util.ArrayList;

public class FragEstanciasSubterraneas extends Fragment {

    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;
    private ListView ListEstanciasSubterraneas;
    private ArrayList<ItemParkingEstacionamiento> data;
    private ItemEstanciaSubterraneaAdapter adapter;

    /**
     * Keeps the caller's list by reference, without copying it, so the adapter later reads that
     * same list.
     */
    public FragEstanciasSubterraneas(ArrayList<ItemParkingEstacionamiento> items) {
        data = items;
    }

    public FragEstanciasSubterraneas() {
        data = new ArrayList<ItemParkingEstacionamiento>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_estancias_subterraneas, container, false);

        ((ActMainFrag) getActivity()).setActiveView(result);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(result);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(result);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(result);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(result);

        ImageView btnBack = (ImageView) result.findViewById(R.id.imgBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Goes back by popping the fragment back stack rather than by opening a new
                // screen.
                getFragmentManager().popBackStack();
            }
        });

        ListEstanciasSubterraneas = (ListView) result.findViewById(R.id.ListEstanciasSubterraneas);

        // mActivity and mAppAmersam were set in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        ItemEstanciaSubterraneaAdapter adapter = new ItemEstanciaSubterraneaAdapter(mActivity, data, mAppAmersam);

        ListEstanciasSubterraneas.setAdapter(adapter);


        mAppAmersam.applyFont(getActivity(), result, mAppAmersam.getFontFile());
        return result;
    }
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }


}
