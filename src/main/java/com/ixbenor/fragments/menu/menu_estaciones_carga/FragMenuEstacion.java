/*
 * Shows the detail screen for one charging station group. The constructor copies into fields the
 * group name, the first station's street, city and coordinates, the charger counts and the
 * caller's GPS position. onCreateView writes these into text views and starts an embedded MapView,
 * and the map later calls back onMapReady, which marks the station and centres on it. A GPS
 * position of exactly (0, 0) is treated as unknown: it hides the directions button and skips the
 * GPS marker. The lifecycle overrides forward resume, pause and destroy to the MapView, which only
 * exists once onCreateView has run.
 */
package com.ixbenor.fragments.menu.menu_estaciones_carga;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Estacion.ItemGrupoEstaciones;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragMenuEstacion extends Fragment implements OnMapReadyCallback {

    //Objetos globales
    private ItemEstacionAdapter adapter;
    /**
     * Assigned in onCreate, which runs before onCreateView, where it applies the font.
     */
    private AppAmersam mAppAmersam;

    //Objetos
    private String mstrDescripcion;
    private String mstrDireccion;
    private String mstrCiudad;
    private double mdblLatitudEstacion;
    private double mdblLongitudEstacion;
    private int mintPlazasTotales;
    private int mintPlazasDisponibles;
    /**
     * Caller's position, where (0, 0) means no fix, as checked in onCreateView and onMapReady.
     */
    private double mdblLatitudGps;
    private double mdblLongitudGps;
    /**
     * Set in onCreateView and reset to null in onDestroyView, so the other callbacks check it for
     * null before forwarding.
     */
    private MapView mapView;

    @SuppressLint("ValidFragment")
    public FragMenuEstacion(ItemGrupoEstaciones station, double latitudGps, double longitudGps) {
        this.mstrDescripcion = station.getName();
        // Address and coordinates come only from the group's first station (index 0), and the
        // other stations in the group are not read here.
        this.mstrDireccion = station.getEstacion(0).getStreetName();
        this.mstrCiudad = station.getEstacion(0).getCityName();
        this.mdblLatitudEstacion = station.getEstacion(0).getLatitude();
        this.mdblLongitudEstacion = station.getEstacion(0).getLongitude();
        this.mintPlazasTotales = station.getCargadoresTotales();
        this.mintPlazasDisponibles = station.getCargadoresLibres();
        this.mdblLatitudGps = latitudGps;
        this.mdblLongitudGps = longitudGps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View vistaFragmentoMenuEstacion;

        vistaFragmentoMenuEstacion = inflater.inflate(R.layout.frag_menu_estacion, container, false);

        // Controlar el estado de la navegacion
        ((ActMainFrag)getActivity()).setActiveView(vistaFragmentoMenuEstacion);
        ((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(vistaFragmentoMenuEstacion);
        ((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(vistaFragmentoMenuEstacion);
        ((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(vistaFragmentoMenuEstacion);

        // Ocultar el teclado software al tocar la vista
        ((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(vistaFragmentoMenuEstacion);

        // Cargar fonts
        mAppAmersam.applyFont(getActivity(), vistaFragmentoMenuEstacion , mAppAmersam.getFontFile());

        // Clicks
        ImageView imageBack = (ImageView) vistaFragmentoMenuEstacion.findViewById(R.id.imgBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Goes back by popping the back stack instead of
                                             // replacing this fragment.
                                             getFragmentManager().popBackStack();
                                         }
                                     }
        );

        // Obtener objetos view
        TextView tvDescripcion = (TextView) vistaFragmentoMenuEstacion.findViewById(R.id.StationDescripcion);
        TextView tvDireccion = (TextView) vistaFragmentoMenuEstacion.findViewById(R.id.StationDireccion);
        TextView tvCiudad = (TextView) vistaFragmentoMenuEstacion.findViewById(R.id.StationCiudad);
        TextView tvPlazas = (TextView) vistaFragmentoMenuEstacion.findViewById(R.id.StationPlazas);
        Button btnComoLlegar = (Button) vistaFragmentoMenuEstacion.findViewById(R.id.StationComoLlegar);

        // Descripción estación
        tvDescripcion.setText(this.mstrDescripcion);
        tvDireccion.setText(this.mstrDireccion);
        tvCiudad.setText(this.mstrCiudad);

        // Plazas libres / totales
        if (mintPlazasDisponibles == 1)
            tvPlazas.setText(getResources().getString(R.string.plazas) + " " + mintPlazasTotales + " / " + mintPlazasDisponibles + " " + getResources().getString(R.string.lliure));
        else
            tvPlazas.setText(getResources().getString(R.string.plazas) + " " + mintPlazasTotales + " / " + mintPlazasDisponibles + " " + getResources().getString(R.string.lliures));

        // Mapa

        mapView = (MapView) vistaFragmentoMenuEstacion.findViewById(R.id.map);
        // The MapView needs onCreate before getMapAsync, and onResume is forwarded here directly
        // as well as from this fragment's onResume. getMapAsync later calls onMapReady on this
        // fragment.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        // Both coordinates exactly zero means no fix, so the button is removed from the layout
        // instead of getting a listener. For example, (0, 0) hides it, while (0, 2.1) keeps it.
        if (this.mdblLatitudGps == 0 && this.mdblLongitudGps == 0)
            btnComoLlegar.setVisibility(View.GONE);
        else
            btnComoLlegar.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Repeats the GPS check and also requires the
                                                     // station not to be at (0, 0). It then opens a maps
                                                     // directions URL with the GPS point as start (saddr)
                                                     // and the station as destination (daddr).
                                                     if ((mdblLatitudEstacion != 0 || mdblLongitudEstacion != 0) && (mdblLatitudGps != 0 || mdblLongitudGps != 0)) {
                                                         Intent intent = new Intent(Intent.ACTION_VIEW,
                                                                 Uri.parse("http://maps.google.com/maps?saddr=" + mdblLatitudGps + "," + mdblLongitudGps + "&daddr=" + mdblLatitudEstacion + "," + mdblLongitudEstacion));
                                                         startActivity(intent);
                                                     }
                                                 }
                                             }
            );

        return vistaFragmentoMenuEstacion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application class to be AppAmersam, and getActivity() is already
        // set here because onCreate follows attach.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            // The map is paused before super.onPause, which is the reverse of the order used in
            // onResume.
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            // Dropping the reference makes the null checks in onResume and onPause skip the map
            // once the view is gone.
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
        // The inner blocks fall back to the child fragment manager on any exception. If no
        // MapFragment is found the method returns, and only an IllegalStateException escaping both
        // paths is caught here and printed.
        try {
            // Eliminar el fragmento del mapa, probando primero con el fragment manager y después con el child fragment manager
            MapFragment fragment;
            try{
                Log.d("getFragment", " getFragment try 3");
                fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            }catch (Exception e){
                Log.d("getFragment", " getFragment catch 3");
                fragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            }
            if (fragment == null) {
                return;
            }
            try{
                Log.d("getFragment", " getFragment try 4");
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception e) {
                Log.d("getFragment", " getFragment catch 4");
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Añadir el marcador de Destino
        LatLng destino = new LatLng(this.mdblLatitudEstacion, this.mdblLongitudEstacion);
        // The title holds the name and the snippet holds street and city on two lines, which the
        // adapter set below displays.
        Marker markerDestino = googleMap.addMarker(new MarkerOptions().position(destino).title(this.mstrDescripcion));
        markerDestino.setSnippet(this.mstrDireccion + "\n" + this.mstrCiudad);
        markerDestino.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_electric));

        // Añadir el marcador de la posición GPS
        if (this.mdblLatitudGps != 0 || this.mdblLongitudGps != 0) {
            LatLng Vehiculo = new LatLng( this.mdblLatitudGps, this.mdblLongitudGps );
            googleMap.addMarker(new MarkerOptions().position(Vehiculo));
        }

        // Centrar la cámara en la estación
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( this.mdblLatitudEstacion, this.mdblLongitudEstacion ), 15.0f));

        // Crear el custom create info window
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));

    }
}
