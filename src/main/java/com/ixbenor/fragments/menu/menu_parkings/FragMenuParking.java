package com.ixbenor.fragments.menu.menu_parkings;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragMenuParking extends Fragment implements OnMapReadyCallback {

	private ItemParkingAdapter adapter;
	private AppAmersam mAppAmersam;

	private String mstrDescripcion;
	private String mstrDireccion;
	private String mstrTelefono;
	private String mstrEmail;
	private int mintPlazasTotales;
	private int mintPlazasDisponibles;
	private double mdblLatitudParking;
	private double mdblLongitudParking;
	private double mdblLatitudGps;
	private double mdblLongitudGps;

	// Contructor

	public FragMenuParking() {
		// Used by the framework when it recreates the fragment; the parking's data stay empty.
	}

	public FragMenuParking(String strDescripcion, String strDireccion,
						   String strTelefono, String strEmail, double dblLatitud, double dblLongitud, int intPlazasTotales, int intPlazasLibres, double dblLatitudGps, double dblLongitudGps) {

		mstrDescripcion = strDescripcion;
		mstrDireccion = strDireccion;
		mstrTelefono = strTelefono;
		mstrEmail = strEmail;
		mdblLatitudParking = dblLatitud;
		mdblLongitudParking = dblLongitud;
		mintPlazasTotales = intPlazasTotales;
		mintPlazasDisponibles = intPlazasLibres;
		mdblLatitudGps = dblLatitudGps;
		mdblLongitudGps = dblLongitudGps;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Obtenemos la View del layout
		final View rootView = inflater.inflate(R.layout.frag_menu_parking, container, false);

		// Establecemos esta vista como activa
		((ActMainFrag) getActivity()).setActiveView(rootView);


		// Bloqueamos/desbloqueamos el navigation Drawer
		((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(rootView);

		//Mostramos/ocultamos los iconos de notificaciones que se encuentran en UI Master
		((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(rootView);
		((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);

		//Ocultamos el teclado al pulsar en cualquier parte de la pantalla
		((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(rootView);

		// Cargamos la fuente del Fragment actual
		mAppAmersam.applyFont(getActivity(), rootView, mAppAmersam.getFontFile());


		// Establecemos el listener del boton back de la barra superior
		ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});


		//Rellenamos los datos del parking seleccionado
        TextView tvParkingDescripcion = (TextView) rootView.findViewById(R.id.ParkingDescripcion);
		tvParkingDescripcion.setText(mstrDescripcion);

		TextView tvParkingDireccion = (TextView) rootView.findViewById(R.id.ParkingDireccion);
		tvParkingDireccion.setText(mstrDireccion);

		TextView tvParkingTelefono = (TextView) rootView.findViewById(R.id.ParkingTelefono);
		tvParkingTelefono.setText(mstrTelefono);

		TextView tvParkingEmail = (TextView) rootView.findViewById(R.id.ParkingEmail);
		tvParkingEmail.setText(mstrEmail);


		//Condicion para que si hay o no plazas disponibles mostrarlas
		TextView tvParkingPlazas = (TextView) rootView.findViewById(R.id.ParkingPlazas);
        // The free-space line is only written when the free count is neither zero nor 1000 or
        // more; otherwise the view keeps its layout default text. The text shows total first, then
        // free, e.g. "Plazas 200 / 35 libres".
        if(mintPlazasDisponibles != 0 && mintPlazasDisponibles < 1000){
			tvParkingPlazas.setText(getResources().getString(R.string.plazas) + " " + String.valueOf(mintPlazasTotales) + " / " + String.valueOf(mintPlazasDisponibles) + " " + getResources().getString(R.string.libres));
		}



		//GOOGLE MAPS
		MapView mapView = (MapView) rootView.findViewById(R.id.map);
		// The MapView must get its lifecycle calls forwarded by hand; onCreate and onResume run
		// before getMapAsync so the map can start loading.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();//need to ensure mapview is fully resumed
		//and ready for use before calling this method
		mapView.getMapAsync(this);

		//BOTON COMO LLEGAR
		Button btnComoLlegar = (Button) rootView.findViewById(R.id.ParkingComoLlegar);

		// A GPS position of exactly 0,0 is taken to mean no position is known, so the directions
		// button is hidden rather than left without a listener.
		if ((mdblLatitudGps == 0 && mdblLongitudGps == 0)) {
			btnComoLlegar.setVisibility(View.GONE);
		}
		else{
			btnComoLlegar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A parking at 0,0 is likewise treated as having no coordinates, and the tap
					// does nothing.
					if(mdblLatitudParking != 0 || mdblLongitudParking != 0) {
						if(mdblLatitudGps != 0 || mdblLongitudGps != 0) {
							// Both points go into the maps URL as start and destination, using
							// Java's default double formatting, e.g.
							// saddr=40.4,-3.7&daddr=40.41,-3.69.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + mdblLatitudGps + "," + mdblLongitudGps + "&daddr=" + mdblLatitudParking + "," + mdblLongitudParking));
							startActivity(intent);
						}
					}

				}
			});
		}

		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtenemos la app instanciada
		mAppAmersam = (AppAmersam) getActivity().getApplicationContext();



	}



	// Eliminamos el MapFragment
	@Override
	public void onDestroyView() {
		// The MapView was created and resumed by hand in onCreateView, so it is paused and
		// destroyed by hand too.
		MapView mapView = (MapView) getView().findViewById(R.id.map);
		mapView.onPause();
		mapView.onDestroy();
		// The lookup first tries the fragment's own manager and falls back to the child manager
		// only if that call throws; a null result just skips removal.
		super.onDestroyView();
		try {
			MapFragment multiMapFragment;
			try {
				Log.d("getFragment", " getFragment try 3");
				multiMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
			} catch (Exception x) {

				Log.d("getFragment", " getFragment catch 3");
				multiMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
			}
			if (multiMapFragment != null) {
				try {
					Log.d("getFragment", " getFragment try 4");
					getFragmentManager().beginTransaction().remove(multiMapFragment).commit();
				} catch (Exception e) {

					Log.d("getFragment", " getFragment catch 4");
					getChildFragmentManager().beginTransaction().remove(multiMapFragment).commit();
				}
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}


	}


	@Override
	public void onMapReady(GoogleMap multiGoogleMap) {

		//Marcador del parking
		LatLng coordinates = new LatLng(mdblLatitudParking, mdblLongitudParking);

		Marker myMarker;

		// The parking marker is always added, even at 0,0, and the camera below is centred on it
		// at zoom level 15.
		myMarker = multiGoogleMap.addMarker(new MarkerOptions()
                .position(coordinates)
                .title(mstrDescripcion));

		// Address, email and phone go on separate lines of the snippet, which the custom info
		// window shows as-is.
		myMarker.setSnippet(mstrDireccion +"\n" + mstrEmail + "\n" + mstrTelefono);

		myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_parking));


		//Marcador de la posicion GPS
		if((mdblLatitudGps != 0 || mdblLongitudGps != 0)){
			LatLng coordinatesGPS = new LatLng(mdblLatitudGps, mdblLongitudGps);
			multiGoogleMap.addMarker(new MarkerOptions()
					.position(coordinatesGPS));

		}

		//Animamos el mapa para que vaya a la localización del parking
		multiGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitudParking, mdblLongitudParking), 15));

		// The adapter is set after the markers are added; it only affects info windows opened
		// later, so this order works.
		multiGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this.getActivity().getLayoutInflater()));



	}

}
