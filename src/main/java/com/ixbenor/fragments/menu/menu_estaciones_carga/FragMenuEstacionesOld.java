/*
 * Stations list screen that only inflates the stations layout and, in onCreate, takes the
 * application object and the host activity. It fetches no data, sets no listeners, and its map
 * callback has an empty body.
 */
package com.ixbenor.fragments.menu.menu_estaciones_carga;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Estacion.ItemGrupoEstaciones;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;

public class FragMenuEstacionesOld extends Fragment implements OnMapReadyCallback {

    //Objetos globales
    private ArrayList<ItemGrupoEstaciones> mlistEstaciones;
    private ActMainFrag mActivity;
    private ItemEstacionAdapter adapter;
    private AppAmersam mAppAmersam;

    //Objetos
    private double mdblLatitudParking = 0;
    private double mdblLongitudParking = 0;
    private double mdblLatitudGps = 0;
    private double mdblLongitudGps = 0;

    private MapView googleMap;
    private GoogleMap googleMapObject;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vistaFragmentoMenuEstaciones;

        vistaFragmentoMenuEstaciones = inflater.inflate(R.layout.frag_menu_stations, container, false);

        // Returned unattached, because inflate was given attachToRoot false, and the container
        // adds it.
        return vistaFragmentoMenuEstaciones;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These casts require the application class to be AppAmersam and the host to be
        // ActMainFrag.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }
}
