/*
 * Shows a confirmation screen where the user picks a vehicle and a street, sees the matching
 * hourly price, maximum stay and zone colour, and asks the server to start a parking stay.
 * onCreate caches the host activity and application, then onCreateView binds the views, fills both
 * spinners and paints the street info, while the map arrives later through getMapAsync and is kept
 * in googleMap. Each spinner selection repaints the info through pintarInfoCalle, which reads the
 * fields set by the constructor and leaves the current price and maximum stay in fields. Pressing
 * start opens a summary dialog or calls iniciarEstancia directly. The server reply handler stores
 * the stay locally, starts a notification and swaps this screen for the stay summary screen.
 */
package com.ixbenor.fragments.zona_azul.inicio_estancia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetZonaAzulEstacionamiento;
import com.ixbenor.connections.CnnSetZonaAzulInicioEstacionamiento;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Calle.ItemCalle;
import com.ixbenor.objects.Calle.ItemTarifa;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.service.ServiceEstacionamientoActivo;
import com.ixbenor.utils.StorageUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FragZonaAzulConfirmacion extends Fragment implements OnMapReadyCallback{

	/**
	 * Set in onCreate, so every method that uses it, including the server reply listeners, relies
	 * on onCreate having run first.
	 */
	private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

	/**
	 * Bound in onCreateView; setSpinnersCalles looks the street spinner up again from the same
	 * view, so both lookups give the same widget.
	 */
	Spinner mspinnerVehiculos;
	Spinner mspinnerCalles;
	/**
	 * Stays null until the getMapAsync callback fires, which is why pintarInfoCalle checks it
	 * before drawing markers.
	 */
	GoogleMap googleMap;
	private RelativeLayout rlVehicle;
	private RelativeLayout rlStreet;
	private ImageView ivBrand;
	private ImageView ivEcoLabel;
	private ImageView ivZoneColor;
    /**
     * Description of the street at the user's position. It is compared with the selected street's
     * description to tell whether the user changed street, and isEmpty and equals are called on
     * it, so it has to be non-null.
     */
    private String mstrCalleActual;
    /**
     * Starts as the position handed to the constructor. On a successful manual start it is
     * overwritten with the selected street's coordinates, so the stored stay carries the street's
     * position.
     */
    private double mdblLatitud;
    private double mdblLongitud;
    /**
     * Reset and refilled by each pintarInfoCalle run. The confirmation dialog shows
     * strTiempoMaximo as it stood after the last repaint.
     */
    private String strTiempoMaximo = "";
    private BigDecimal decPrecioHora =  new BigDecimal("0");
    /**
     * Starts from the constructor argument and is then rewritten by the street spinner listener
     * after every repaint.
     */
    private boolean esManual;
    private boolean resident = false;
    /**
     * The constructor stores the caller's list references as they are, so the spinners and the
     * price lookup work on those same lists.
     */
    private ArrayList<ItemCalle> mlistCalles;
    private ArrayList<ItemTarifa> mlistTarifas;
    /**
     * Kept as a field so the dialog's own buttons can dismiss it.
     */
    private Dialog confirmDialog;

    /**
     * Leaves the street lists and the current street null, while onCreateView's setup reads them,
     * so screens are built with the argument constructor.
     */
    public FragZonaAzulConfirmacion() {

    }

    /**
     * Takes the user's coordinates, the current street description, the street list for the
     * spinner, the price list searched by pintarInfoCalle and the starting manual flag.
     */
    public FragZonaAzulConfirmacion(double mLatitud, double mLongitud, String mCalleActual, ArrayList<ItemCalle> mCalles, ArrayList<ItemTarifa> mTarifas, boolean mManualCall) {
        mdblLatitud = mLatitud;
        mdblLongitud = mLongitud;
        mstrCalleActual = mCalleActual;
        mlistCalles = mCalles;
        mlistTarifas = mTarifas;
        esManual = mManualCall;
    }

    /**
     * Leaving the screen without it being removed, such as the app going to the background,
     * replaces it with the start screen. After a start it is popped instead, and the stay screen
     * opens over the start screen.
     */
    @Override
    public void onPause()
	{
		super.onPause();
		if (!isRemoving()) mActivity.showNormalReplaceFragment(new FragInicio(), "FragInicio");
	}
	
	/**
	 * Reads all vehicles and the default one from the local database, falls back to the first
	 * vehicle when there is no default, sorts by description and selects the default in the
	 * spinner by matching ids.
	 */
	private void setSpinnersVehiculos(final View view)
	{
		//Spinner de vehiculos
		DAO dao = new DAO(getActivity());
		// Both reads, and the fallback read, happen between openDB and closeDB.
		dao.openDB();
		ArrayList<ItemVehiculo> vehiculos = dao.Vehiculos().getVehiculos();
		ItemVehiculo vehiculoDefecto = dao.Vehiculos().getVehiculoDefecto();


		//Si no hay vehiculo por defecto, coger el primero
		if(vehiculoDefecto == null && dao.Vehiculos().getVehiculos().size() > 0)
		{
			vehiculoDefecto = dao.Vehiculos().getVehiculos().get(0);
		}

		dao.closeDB();
		// The sort runs after the default was picked, and the selection loop matches on id, so the
		// order does not change which vehicle ends up selected. For example, with "Van" as default
		// and "Car" also present, the sort puts Car at 0 and Van at 1, and the loop selects
		// position 1.
		Collections.sort(vehiculos, (o1, o2) -> o1.getDescripcion().compareTo(o2.getDescripcion()));

		MySpinnerVehiculosAdapter vehiculosAdapter = new MySpinnerVehiculosAdapter(mActivity,R.layout.spinner_item ,vehiculos);
		vehiculosAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mspinnerVehiculos.setAdapter(vehiculosAdapter);
        // The loop compares ids with ==. This is a reference check only if the id is a boxed type,
        // but a value check for a primitive id.
        for(int i = 0; i<mspinnerVehiculos.getCount();i++)
        {
        	if(((ItemVehiculo)mspinnerVehiculos.getItemAtPosition(i)).getId() == vehiculoDefecto.getId())
        	{
        		mspinnerVehiculos.setSelection(i);
        		break;
        	}
        }
	}

	/**
	 * Fills the street spinner from mlistCalles and, when a current street is known, selects the
	 * entry whose description equals it exactly.
	 */
	private void setSpinnersCalles(final View view)
	{
		mspinnerCalles = view.findViewById(R.id.ZonaAzulConfirmacionCalles);
        MySpinnerCallesAdapter callesAdapter = new MySpinnerCallesAdapter(mActivity,R.layout.spinner_item, mlistCalles);
		callesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mspinnerCalles.setAdapter(callesAdapter);

		// Seleccionar la calle actual si la lista no empieza por un area
		if(!mstrCalleActual.isEmpty() && !((ItemCalle)mspinnerCalles.getItemAtPosition(0)).isArea())
		{
			// If no description matches, the spinner stays at position 0.
			for(int i = 0; i<mspinnerCalles.getCount();i++)
			{
				if(((ItemCalle)mspinnerCalles.getItemAtPosition(i)).getDescripcion().equals(mstrCalleActual))
				{
					mspinnerCalles.setSelection(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Finds the price entry for the selected street and vehicle and paints it. The entry must
	 * match the city and zone of the street and the vehicle's plate, ignoring case. bolEncontrado
	 * makes the first match win even though the loop goes on to the end. With no match the screen
	 * shows 0.00, an empty maximum stay and the standard price label.
	 */
	private void pintarInfoCalle(View view)
	{
		try 
		{
            if(googleMap != null) googleMap.clear();
            
            // These are reset before the search so values from a previous selection never carry
            // over when the new pair has no price entry.
            strTiempoMaximo = "";
            decPrecioHora = new BigDecimal("0");
            boolean bolEncontrado = false;
            resident = false;

			for (ItemTarifa itmTarifa : mlistTarifas)
	        {
	        	// Example: street in city "Reus", zone "Blue" and plate "1234ABC" match an entry
	        	// holding "reus", "BLUE" and "1234abc", because every comparison uses
	        	// equalsIgnoreCase.
	        	if(!bolEncontrado 
	        	&& itmTarifa.getCiudadNombre().equalsIgnoreCase(((ItemCalle)mspinnerCalles.getSelectedItem()).getCiudadNombre())
	        	&& itmTarifa.getZona().equalsIgnoreCase(((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaDescripcion())
	        	&& itmTarifa.getMatricula().equalsIgnoreCase(((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMatricula()))
	        	{
	        		bolEncontrado = true;
	        		strTiempoMaximo = itmTarifa.getTiempoMaximo();
	        		decPrecioHora = itmTarifa.getPrecioHora();
					resident = itmTarifa.isResident();
	        	}
	        }
			
			TextView tvTiempoMaximo = view.findViewById(R.id.ZonaAzulConfirmacionTiempoMaximo);
			TextView tvPrecioHora = view.findViewById(R.id.ZonaAzulConfirmacionPrecioHora);
			TextView tvResident = view.findViewById(R.id.tvResidente);

            // The label reads the resident or the standard price text, then " - " and the selected
            // plate.
            if(resident)
			{
				tvResident.setText(getResources().getString(R.string.residentPrice) + " - " + ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMatricula());
			}
			else
			{
				tvResident.setText(getResources().getString(R.string.standardPrice) + " - " + ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMatricula());
			}

			// Formats with two fixed decimals and grouping, using the default locale's separators.
			// For example, 1.5 becomes "1.50 €/" followed by the hour text.
			tvPrecioHora.setText(new DecimalFormat("#,##0.00").format(decPrecioHora) + " €/" + getResources().getString(R.string.hora));
			tvTiempoMaximo.setText(strTiempoMaximo);


            // The walker marker at the user's position is only drawn in automatic mode. googleMap
            // stays null until the map callback fires, so the markers are skipped if this runs
            // earlier.
            if(!esManual && googleMap != null)
            {
                LatLng ubicacionMarcadorActual = new LatLng(mdblLatitud, mdblLongitud);
                googleMap.addMarker(new MarkerOptions().position(ubicacionMarcadorActual)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
            }

            // A parking marker is added at the selected street when in manual mode, or when in
            // automatic mode the user picked a street other than the current one. Street id 0
            // never gets a marker.
            if(googleMap != null && (esManual || (!mstrCalleActual.equals(((ItemCalle)mspinnerCalles.getSelectedItem()).getDescripcion())))
                    && ((ItemCalle)mspinnerCalles.getSelectedItem()).getId() != 0)
            {
                LatLng ubicacionMarcadorManual = new LatLng(((ItemCalle)mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle)mspinnerCalles.getSelectedItem()).getLongitud());
                googleMap.addMarker(new MarkerOptions().position(ubicacionMarcadorManual)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_parking));		//icono para movimiento manual

                if(esManual)
                {
                    // Manual selection zooms out to level 10 around the street, while the map
                    // callback and onMapReady use level 17.
                    CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(((ItemCalle)mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle)mspinnerCalles.getSelectedItem()).getLongitud()), 10);           //Zoom 1: Mundo - 5: Masa continental mas grande del planeta - 10: Ciudad - 15: Calles - 20: Edificios
                    googleMap.animateCamera(camUpd);
                }

            }
            
            // Load from URL:
			try
			{
				// Builds the brand image address from the brand_url string plus the brand in lower
				// case, with spaces turned into underscores and ".png" added. For example, "Land
				// Rover" becomes "land_rover.png". Picasso loads it asynchronously into ivBrand.
				Picasso.get().load(getString(R.string.brands_url) + ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrBrand().toLowerCase().replace(" ","_") + ".png").into(ivBrand);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// The eco label value is passed to Picasso as the image address itself, and any
				// failure here is ignored.
				Picasso.get().load(((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrEcoLabel()).into(ivEcoLabel);
			}
			catch (Exception e)
			{

			}


            // Tints the zone colour view with the street's colour string through Color.parseColor.
            // A string it cannot parse throws into the outer catch, and since this is the last
            // step nothing else is lost.
            ivZoneColor.getBackground().setColorFilter(Color.parseColor(((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaColor()), PorterDuff.Mode.SRC_IN);



		} 
		catch (Exception e)
		{
			// Any failure, such as a spinner with no selection, ends the repaint at the step where
			// it happens, and the screen keeps whatever was already set.
			e.printStackTrace();
		}
        
	}

	/**
	 * Inflates the layout, registers it with the host activity, asks for the map and then, in
	 * finally, wires the spinners, buttons and listeners before the first paint.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{		
		View view = inflater.inflate(R.layout.frag_zona_azul_confirmacion, container, false);

		mActivity.setActiveView(view);
		// Location updates are stopped while this screen is shown, so the position it works with
		// is the one passed to the constructor.
		mActivity.geolocalizacion().removeUpdateLocation();
		mActivity.lockUnlockNavigationDrawer(view);
		mActivity.hideShowNotificacionEstanciaIcon(view);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
		mActivity.hideSoftKeyboardOnTouch(view);
		mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

		ImageView imgBack = view.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				// Going back pops this screen. isRemoving is then true, so onPause does not also
				// open the start screen.
				FragZonaAzulConfirmacion.this.getFragmentManager().popBackStack();
			}
		});
		
		try
		{
            // The map fragment is first looked up in the activity's fragment manager. If that
            // lookup or the cast throws, or the lookup returns null so that calling getMapAsync
            // throws, the catch repeats it with the child fragment manager.
            Log.d("getFragment"," getFragment try 9");
            ((MapFragment) getFragmentManager().findFragmentById(R.id.ZonaAzulMapa)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap m) {
					googleMap = m;
					// The map is centred on the constructor's coordinates at zoom 17. googleMap is
					// set here, so later repaints can draw markers.
					CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitud,mdblLongitud), 17);           //Zoom 1: Mundo - 5: Masa continental mas grande del planeta - 10: Ciudad - 15: Calles - 20: Edificios
					googleMap.animateCamera(camUpd);
				}
			});
		}
		catch(Exception e)
		{
			Log.d("getFragment"," getFragment catch 9");
            ((MapFragment) getChildFragmentManager().findFragmentById(R.id.ZonaAzulMapa)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap m) {
					googleMap = m;
					CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitud,mdblLongitud), 17);           //Zoom 1: Mundo - 5: Masa continental mas grande del planeta - 10: Ciudad - 15: Calles - 20: Edificios
					googleMap.animateCamera(camUpd);
				}
			});
		}
		finally
		{
			// La pantalla se configura aunque falle la obtencion del mapa
			mspinnerVehiculos = view.findViewById(R.id.ZonaAzulConfirmacionVehiculos);
			mspinnerCalles = view.findViewById(R.id.ZonaAzulConfirmacionCalles);
			ivEcoLabel = view.findViewById(R.id.ivEcoLabel);
			ivBrand = view.findViewById(R.id.ivBrand);
			ivZoneColor = view.findViewById(R.id.ivZoneColor);
			rlVehicle = view.findViewById(R.id.rlVehicle);
			rlStreet = view.findViewById(R.id.rlStreet);

			Button btnIniciar = view.findViewById(R.id.ZonaAzulConfirmacionIniciar);

			// Vehicles are loaded before any listener is attached, so selecting the default
			// vehicle does not trigger a repaint at that point.
			setSpinnersVehiculos(view);

			//Listener por si le dan a iniciar estancia
			btnIniciar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The application's profile setting decides whether the user confirms in a
					// summary dialog first or the start request goes out at once.
					if (mAppAmersam.getPerfilConfirmacionEstancia())
					{
						mostrarPopupConfirmacion();
					}
					else
					{
						iniciarEstancia();
					}
				}
			});

			//Listeners en las label para desplegar los spinners
			rlVehicle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the vehicle or street row opens the spinner's list as if the spinner
					// itself were tapped.
					mspinnerVehiculos.performClick();
				}
			});

			rlStreet.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mspinnerCalles.performClick();
				}
			});

			mspinnerCalles.setOnItemSelectedListener(new OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Order matters here. The info is repainted with the esManual value from
					// before this selection, and only then is esManual updated. The first entry
					// (position 0) counts as automatic, and any other entry counts as manual. The
					// "choose a street" entry (id 0) of the manual list stays manual, so
					// iniciarEstancia asks for a street.
					pintarInfoCalle(getView());
					esManual = position > 0 || ((ItemCalle) parent.getItemAtPosition(position)).getId() == 0;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{

				}
			});

			mspinnerVehiculos.setOnItemSelectedListener(new OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// A vehicle change repaints because the price lookup depends on the plate.
					pintarInfoCalle(getView());
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{

				}
			});


			// Streets are loaded after their listener is attached, and the next line paints once
			// directly, so the info is shown even before any selection callback arrives.
			setSpinnersCalles(view);

			//Cuando se carga el fragmento pintamos la info de la calle seleccionada
			pintarInfoCalle(view);

			// This return sits inside finally, so it runs on every path, and any exception thrown
			// by the fallback in the catch block is dropped in favour of returning the view.
			return view;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Both casts require the host to be an ActMainFrag whose application object is an
        // AppAmersam. Otherwise they throw ClassCastException here.
        mAppAmersam = ((AppAmersam)getActivity().getApplicationContext());
		mActivity = (ActMainFrag) getActivity();
	}

	private void iniciarEstancia() 
	{
	    // Three paths. In manual mode with a real street, both the user and street coordinates
	    // sent are the street's own. In manual mode with street id 0, nothing is sent and the user
	    // is asked to pick a street. In automatic mode, the device location is sent along with the
	    // street's location. Nothing is sent while no street or no vehicle is selected.
	    if((ItemCalle)mspinnerCalles.getSelectedItem() != null && mspinnerVehiculos.getSelectedItem() != null)
        {
            if(esManual && ((ItemCalle)mspinnerCalles.getSelectedItem()).getId() != 0)
            {

                // The progress dialog shown here is hidden by the reply listener on each of its
                // paths, or by its catch block.
                mActivity.showProgressDialog(getResources().getString(R.string.iniciandoEstancia));

                // Enviamos al servidor con la ubicación de la calle seleccionada y con fechas a 0
                CnnSetZonaAzulInicioEstacionamiento cnnZonaAzulEstCall = new CnnSetZonaAzulInicioEstacionamiento(getActivity(), setOnSetZonaAzulInicioEstacionamientoListener);
                // Argument order is user token, device token, vehicle id, street id, user latitude
                // and longitude, street latitude and longitude, then two zeros.
                cnnZonaAzulEstCall.setZonaAzulInicioEstacionamiento(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken(), ((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getId(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getId(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud(), 0, 0);
                // The key_stay_in_progress flag is written right after the request is sent, before
                // any reply has arrived.
                StorageUtil.getInstance().putPreferenceBoolean(getActivity(), "key_stay_in_progress", true);
            }
            else if(esManual) // Modo manual sin calle valida seleccionada
            {
                mostrarPopupSeleccioCarrer();
            }
            else
            {
                mActivity.showProgressDialog(getResources().getString(R.string.iniciandoEstancia));

                CnnSetZonaAzulInicioEstacionamiento cnnZonaAzulEstCall = new CnnSetZonaAzulInicioEstacionamiento(getActivity(), setOnSetZonaAzulInicioEstacionamientoListener);
                // In automatic mode the user position comes from the activity's current location,
                // not from the coordinates given to the constructor.
                cnnZonaAzulEstCall.setZonaAzulInicioEstacionamiento(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken(), ((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getId(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getId(), mActivity.getMiLatitud(), mActivity.getMiLongitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud(), 0, 0);
                StorageUtil.getInstance().putPreferenceBoolean(getActivity(), "key_stay_in_progress", true);
            }
        }
    }

	/**
	 * Handles the start reply by result code. Code 0 stores the stay and opens the summary screen.
	 * Code 9 shows the errorUsuarioBloqueado text. Any other code shows the server message, or the
	 * timeout text when the message is empty, and code 3 also asks the server for the existing
	 * stay through the second listener.
	 */
	CnnSetZonaAzulInicioEstacionamiento.OnSetZonaAzulInicioEstacionamientoListener setOnSetZonaAzulInicioEstacionamientoListener = new CnnSetZonaAzulInicioEstacionamiento.OnSetZonaAzulInicioEstacionamientoListener()
	{
		@Override
		public void OnSetZonaAzulInicioEstacionamiento(int res, String msgError, int idEstacionamiento, Date FechaInicio, Date FechaFin)
		{
			try
			{
				if(res==0)
				{
					// esManual here is its value when the reply arrives, which is the value
					// iniciarEstancia saw unless the street selection changed in the meantime.
					if(esManual)
                    {
                        mdblLatitud  = ((ItemCalle)mspinnerCalles.getSelectedItem()).getLatitud();
                        mdblLongitud = ((ItemCalle)mspinnerCalles.getSelectedItem()).getLongitud();
                    }

					// The stay record is built from the current spinner selections and the
					// server's start and end dates, with the position fields taken from
					// mdblLatitud and mdblLongitud.
					ItemZonaAzulEstacionamiento mZonaAzulEstacionamiento  = new ItemZonaAzulEstacionamiento
                            (
                                0,
                                ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getId(),
                                ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getDescripcion(),
								((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrBrand(),
								((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrModel(),
								((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMatricula(),
                                FechaInicio,
                                FechaFin,
                                ((ItemCalle)mspinnerCalles.getSelectedItem()).getId(),
                                ((ItemCalle)mspinnerCalles.getSelectedItem()).getDescripcion(),
                                ((ItemCalle)mspinnerCalles.getSelectedItem()).getCiudadId(),
                                ((ItemCalle)mspinnerCalles.getSelectedItem()).getCiudadNombre(),
                                mdblLatitud,
                                mdblLongitud,
                                false,
                                0,
                                ((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaColor(),
                                ((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaInfo()
                            );



					// The stay is saved locally before the notification starts and before the
					// screen changes.
					DAO dao = new DAO(getActivity());
					dao.openDB();
					dao.ZonaAzulEstacionamiento().setEstacionamiento(mZonaAzulEstacionamiento);
					dao.closeDB();

					mActivity.hideProgressDialog();
					mActivity.getNotificacion().startNotification(getActivity().getBaseContext(),mAppAmersam, mZonaAzulEstacionamiento, (ActMainFrag) getActivity());


	                // Cambiamos el fragment de estancia
	                FragZonaAzulConfirmacion.this.getFragmentManager().popBackStack();
	                // This screen is popped first, so onPause sees isRemoving and skips the start
	                // screen, and then the summary screen replaces the content. It receives the
	                // stay as a Parcelable under the key "itmZonaAzulEstacionamiento".
	                FragZonaAzulResume fragResume = new FragZonaAzulResume();
	                Bundle args = new Bundle();
	                args.putParcelable("itmZonaAzulEstacionamiento", mZonaAzulEstacionamiento);
	                fragResume.setArguments(args);
	                ((ActMainFrag) getActivity()).showNormalReplaceFragment(fragResume, "FragZonaAzulResume");
				}
				else if(res==9)
				{
					// A code 9 reply only shows the errorUsuarioBloqueado dialog, and the screen
					// stays open.
					mActivity.hideProgressDialog();

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater factory = LayoutInflater.from(getActivity());
					final View viewPopup = factory.inflate(R.layout.custom_dialog_high_warning, null);

					dialogError.setCanceledOnTouchOutside(false);
					dialogError.setTitle(R.string.error);
					// The dialog is shown before its content is set. The window is then given a
					// fully transparent background and full width.
					dialogError.show();
					dialogError.setContentView(viewPopup);
					dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					TextView alert_title = (TextView) dialogError.findViewById(R.id.alert_title);
					alert_title.setText(R.string.error);

					TextView alert_text = (TextView) dialogError.findViewById(R.id.alert_text);
					alert_text.setText(R.string.errorUsuarioBloqueado);

					Button okButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
					okButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
					{
						dialogError.dismiss();
					}});

					ImageView noButton = (ImageView) dialogError.findViewById(R.id.dialogButtonNO);
					noButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
					{
						dialogError.dismiss();
					}});
					
				}
				else
				{
					mActivity.hideProgressDialog();
					
					// An empty server message is replaced by the timeout text before it is shown.
					if(msgError.equals(""))
						msgError = getResources().getString(R.string.errorTimeOut);

					final Dialog dialogError = new Dialog(getActivity());
					dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater factory = LayoutInflater.from(getActivity());
					final View viewPopup = factory.inflate(R.layout.custom_dialog_high_warning, null);

					dialogError.setCanceledOnTouchOutside(false);
					dialogError.setTitle(R.string.error);
					dialogError.show();
					dialogError.setContentView(viewPopup);
					dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					TextView alert_title = (TextView) dialogError.findViewById(R.id.alert_title);
					alert_title.setText(R.string.error);

					TextView alert_text = (TextView) dialogError.findViewById(R.id.alert_text);
					alert_text.setText(msgError);

					Button okButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
					okButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
					{
						dialogError.dismiss();
					}});

					ImageView noButton = (ImageView) dialogError.findViewById(R.id.dialogButtonNO);
					noButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
					{
						dialogError.dismiss();
					}});
					
					// Code 3 shows the error dialog and then fetches the stay from the server,
					// whose listener stores it and closes this screen.
					if(res==3)
	                {
	                	//Recuperamos la estancia del servidor
	                	CnnGetZonaAzulEstacionamiento cnnZonaAzulEstInfoCall = new CnnGetZonaAzulEstacionamiento(getActivity(), setOnGetZonaAzulEstacionamientoListener);
						cnnZonaAzulEstInfoCall.getZonaAzulEstacionamiento(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken());						
	                }
				}
			}
			catch (Exception e)
			{
				// The progress dialog is hidden only if the activity still exists, because the
				// reply can arrive after the activity is gone.
				if (mActivity != null && !mActivity.isDestroyed())
					mActivity.hideProgressDialog();
				e.printStackTrace();
			}
		}
	};
    
    /**
     * Handles the fetched stay after a code 3 start reply. Code 0 with a stay saves it, starts the
     * notification, updates the activity's stay state and pops this screen. Code 0 with no stay
     * does nothing, code 9 shows the errorUsuarioBloqueado text, and any other code shows the
     * LoginGetPerfilUsuarioError text.
     */
    CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener = new CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener()
	{
		@Override
		public void OnGetZonaAzulEstacionamiento(int res, ItemZonaAzulEstacionamiento mZonaAzulEstacionamiento)
		{			
			if(res==0)
			{
			    if(mZonaAzulEstacionamiento != null)
                {
                    // The fetched stay goes through the same save-then-notify order as a fresh
                    // start.
                    DAO dao = new DAO(getActivity());
                    dao.openDB();
                    dao.ZonaAzulEstacionamiento().setEstacionamiento(mZonaAzulEstacionamiento);
                    dao.closeDB();

					mActivity.getNotificacion().startNotification(getActivity().getBaseContext(),mAppAmersam, mZonaAzulEstacionamiento, (ActMainFrag) getActivity());

                    mActivity.estadoEstanciaZonaAzul();
                    
                    // Only this screen is popped here. No summary screen is opened on this path.
                    FragZonaAzulConfirmacion.this.getFragmentManager().popBackStack();    
                }
			}	
			else if(res==9)
			{
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View viewPopup = factory.inflate(R.layout.custom_dialog_high_warning, null);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(viewPopup);
				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView) dialogError.findViewById(R.id.alert_title);
				alert_title.setText(R.string.error);

				TextView alert_text = (TextView) dialogError.findViewById(R.id.alert_text);
				alert_text.setText(R.string.errorUsuarioBloqueado);

				Button okButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
				okButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
				{
					dialogError.dismiss();
				}});

				ImageView noButton = (ImageView) dialogError.findViewById(R.id.dialogButtonNO);
				noButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
				{
					dialogError.dismiss();
				}});

			}
			else
			{
				mActivity.hideProgressDialog();

				final Dialog dialogError = new Dialog(getActivity());
				dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View viewPopup = factory.inflate(R.layout.custom_dialog_high_warning, null);

				dialogError.setCanceledOnTouchOutside(false);
				dialogError.setTitle(R.string.error);
				dialogError.show();
				dialogError.setContentView(viewPopup);
				dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialogError.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView) dialogError.findViewById(R.id.alert_title);
				alert_title.setText(R.string.error);

				TextView alert_text = (TextView) dialogError.findViewById(R.id.alert_text);
				alert_text.setText(R.string.LoginGetPerfilUsuarioError);

				Button okButton = (Button) dialogError.findViewById(R.id.dialogButtonOK);
				okButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
				{
					dialogError.dismiss();
				}});

				ImageView noButton = (ImageView) dialogError.findViewById(R.id.dialogButtonNO);
				noButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
				{
					dialogError.dismiss();
				}});
			}
		}
	};
	
	/**
	 * Asks the user to choose a street. Unlike the error dialogs, it can be dismissed by touching
	 * outside it.
	 */
	private void mostrarPopupSeleccioCarrer()
	{
		final Dialog dialogCreateParking = new Dialog(getActivity());
		dialogCreateParking.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View viewPopup = factory.inflate(R.layout.custom_dialog_warning, null);

		// Touching outside the dialog closes it, and both buttons only close it too.
		dialogCreateParking.setCanceledOnTouchOutside(true);
		dialogCreateParking.setTitle(R.string.error);
		dialogCreateParking.show();
		dialogCreateParking.setContentView(viewPopup);
		dialogCreateParking.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogCreateParking.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView alert_title = (TextView) dialogCreateParking.findViewById(R.id.alert_title);
		alert_title.setText(R.string.error);

		TextView alert_text = (TextView) dialogCreateParking.findViewById(R.id.alert_text);
		alert_text.setText(getResources().getString(R.string.please_choose_street));

		Button okButton = (Button) dialogCreateParking.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
		{
			dialogCreateParking.dismiss();
		}});

		ImageView noButton = (ImageView) dialogCreateParking.findViewById(R.id.dialogButtonNO);
		noButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
		{
			dialogCreateParking.dismiss();
		}});
	}

	/**
	 * Removes the map fragment registered under ZonaAzulMapa when the view goes away, trying the
	 * activity's fragment manager first and the child manager if that throws.
	 */
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();

		try
		{
			MapFragment f;
			try
			{
				Log.d("getFragment"," getFragment try 1");
				// A failed lookup or cast in the activity's manager falls back to the child
				// manager, the same order onCreateView uses.
				f = (MapFragment) getFragmentManager().findFragmentById(R.id.ZonaAzulMapa);
			}
			catch(Exception e)
			{
				Log.d("getFragment"," getFragment catch 1");
				f = (MapFragment) getChildFragmentManager().findFragmentById(R.id.ZonaAzulMapa);
			}

			FragmentTransaction ft;
			if (f != null)
			{
				try
				{
					Log.d("getFragment"," getFragment try 2");
					// If this commit throws, the removal is retried through the child manager.
					getFragmentManager().beginTransaction().remove(f).commit();
				}
				catch(Exception r)
				{
					Log.d("getFragment"," getFragment catch 2");
					ft = getChildFragmentManager().beginTransaction().remove(f);
					ft.commit();
				}
			}
		}
		catch (IllegalStateException e)
		{
			// Only IllegalStateException is caught here, for example from a commit after the state
			// has been saved. Other exceptions from the fallback calls propagate.
			e.printStackTrace();
		}
	}

	/**
	 * Applies the application's font to each spinner row and each drop-down row. The context must
	 * be an Activity whose application is an AppAmersam, and each row view must be a TextView for
	 * the casts to hold.
	 */
	private static class MySpinnerVehiculosAdapter extends ArrayAdapter<ItemVehiculo>
	{
		
		private Activity mActivity;
        private AppAmersam mAppAmersam;

		// Constructor
		private MySpinnerVehiculosAdapter(Context context, int resource, ArrayList<ItemVehiculo> data)
		{
			super(context, resource, data);
			mActivity = (Activity) context;
			mAppAmersam = ((AppAmersam)mActivity.getApplication());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView view = (TextView) super.getView(position, convertView, parent);
			// The font is applied on every getView call, including recycled views.
			mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());
			return view;
		}
	 
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
		   	TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		   	mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());
		    return view;
		}
	}

	/**
	 * Same font handling as the vehicle adapter, applied to street rows.
	 */
	private static class MySpinnerCallesAdapter extends ArrayAdapter<ItemCalle> 
	{
		
		private Activity mActivity;
        private AppAmersam mAppAmersam;

		// Constructor
		private MySpinnerCallesAdapter(Context context, int resource, ArrayList<ItemCalle> data)
		{
			super(context, resource, data);
			mActivity = (Activity) context;
            mAppAmersam = ((AppAmersam)mActivity.getApplication());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView view = (TextView) super.getView(position, convertView, parent);
			mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());
			return view;
		}
	 
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
		   	TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		   	mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());
		    return view;
		}
	}

	/**
	 * Scans all running services, since Integer.MAX_VALUE sets no limit, and returns true once one
	 * has the class name of ServiceEstacionamientoActivo.
	 */
	private boolean estacionamientoServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the summary dialog from the current selections and the last computed maximum stay.
	 * Its OK button starts the stay.
	 */
	private void mostrarPopupConfirmacion()
	{
		confirmDialog = new Dialog(getActivity());
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View viewPopup = factory.inflate(R.layout.custom_dialog_confirm, null);

		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setTitle(R.string.error);
		confirmDialog.show();
		confirmDialog.setContentView(viewPopup);
		confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		confirmDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		try
		{
			// These lookups run inside the dialog, so ivBrand and ivEcoLabel here are local views,
			// not the screen's fields.
			ImageView ivBrand = (ImageView) confirmDialog.findViewById(R.id.ivBrand);
			Picasso.get().load(getString(R.string.brands_url) + ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrBrand().toLowerCase().replace(" ","_") + ".png").into(ivBrand);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			ImageView ivEcoLabel = (ImageView) confirmDialog.findViewById(R.id.ivEcoLabel);
			Picasso.get().load(((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrEcoLabel()).into(ivEcoLabel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		TextView tvCarDescription = confirmDialog.findViewById(R.id.tvCarDescription);

		// The description, plate and colour lines each check the selected vehicle for null.
		if(((ItemVehiculo)mspinnerVehiculos.getSelectedItem()) != null)
		{
			tvCarDescription.setText(((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getDescripcion());
		}
		else
		{
			tvCarDescription.setText("-");
		}

		TextView tvPlateDescription = confirmDialog.findViewById(R.id.tvPlateDescription);
		tvPlateDescription.setText(mspinnerVehiculos.getSelectedItem() != null ? ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMatricula() : "-");

		TextView tvStreetDescription = confirmDialog.findViewById(R.id.tvStreetDescription);
		// Unlike the vehicle lines, the street lines read the selected street with no null check.
		tvStreetDescription.setText(((ItemCalle)mspinnerCalles.getSelectedItem()).getDescripcionApp());

		TextView tvCityDescription = confirmDialog.findViewById(R.id.tvCityDescription);
		tvCityDescription.setText(((ItemCalle)mspinnerCalles.getSelectedItem()).getCiudadNombre());

		TextView tvMaxStayValue = confirmDialog.findViewById(R.id.tvMaxStayValue);
		tvMaxStayValue.setText(strTiempoMaximo);


        TextView tvScheduleTitle = confirmDialog.findViewById(R.id.tvScheduleTitle);
		TextView tvScheduleValue = confirmDialog.findViewById(R.id.tvScheduleValue);
		tvScheduleValue.setText(((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaInfo());

		// The schedule title and value are hidden when the zone info is null, the literal text
		// "null" or only whitespace.
		if(((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaInfo() == null
		|| ((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaInfo().equals("null")
		|| ((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaInfo().trim().equals(""))
		{
			tvScheduleTitle.setVisibility(View.GONE);
			tvScheduleValue.setVisibility(View.GONE);
		}

		FrameLayout layoutCarColor = (FrameLayout) confirmDialog.findViewById(R.id.layoutCarColor);

        // An empty or missing vehicle colour falls back to white.
        if(mspinnerVehiculos.getSelectedItem() != null && ((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrColor() != null && !((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrColor().equals(""))
        {
            layoutCarColor.setBackgroundColor(Color.parseColor(((ItemVehiculo)mspinnerVehiculos.getSelectedItem()).getMstrColor()));
        }
        else
        {
            layoutCarColor.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

		ImageView ivZoneColor = (ImageView) confirmDialog.findViewById(R.id.ivZoneColor);
		ivZoneColor.getBackground().setColorFilter(Color.parseColor(((ItemCalle)mspinnerCalles.getSelectedItem()).getZonaColor()), PorterDuff.Mode.SRC_IN);

		Button okButton = (Button) confirmDialog.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
		{
			// iniciarEstancia reads the spinners, not the dialog, so it can run before the dialog
			// is dismissed.
			iniciarEstancia();
			confirmDialog.dismiss();
		}});

		ImageView noButton = (ImageView) confirmDialog.findViewById(R.id.dialogButtonNO);
		noButton.setOnClickListener(new OnClickListener() { public void onClick(View v)
		{
			confirmDialog.dismiss();
		}});


	}

	/**
	 * Clears the given map and redraws it from the selection state. blnCalleCambiada is true when
	 * the selected street's description differs from the current street. In automatic mode with
	 * the same street, it draws the walker marker and centres on the user at zoom 17. Otherwise,
	 * for a street with a non-zero id, it draws the parking marker and centres on the street in
	 * manual mode, or on the user in automatic mode.
	 */
	@Override
	public void onMapReady(GoogleMap m) {
		boolean blnCalleCambiada = false;

		if(mstrCalleActual.equals(((ItemCalle)mspinnerCalles.getSelectedItem()).getDescripcion()))
		{
			blnCalleCambiada = false;
		}
		else
		{
			blnCalleCambiada = true;
		}

		// Clearing first removes markers from earlier selections before the new ones are added.
		m.clear();

		if(!esManual)
		{
			LatLng ubicacionMarcadorActual = new LatLng(mdblLatitud, mdblLongitud);
			m.addMarker(new MarkerOptions().position(ubicacionMarcadorActual)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
		}

		if (!esManual && !blnCalleCambiada)
		{
			CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitud, mdblLongitud), 17);           //Zoom 1: Mundo - 5: Masa continental mas grande del planeta - 10: Ciudad - 15: Calles - 20: Edificios
			m.animateCamera(camUpd);
		}
		else if(((ItemCalle)mspinnerCalles.getSelectedItem()).getId() != 0)
		{
			LatLng ubicacionMarcadorManual = new LatLng(((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud());
			m.addMarker(new MarkerOptions().position(ubicacionMarcadorManual)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_parking));        //icono para movimiento manual

			if(esManual)
			{
				CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(((ItemCalle) mspinnerCalles.getSelectedItem()).getLatitud(), ((ItemCalle) mspinnerCalles.getSelectedItem()).getLongitud()), 17);           //Zoom 1: Mundo - 5: Masa continental mas grande del planeta - 10: Ciudad - 15: Calles - 20: Edificios
				m.animateCamera(camUpd);
			}
			else
			{
				CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(mdblLatitud, mdblLongitud), 17);
				m.animateCamera(camUpd);
			}
		}
	}
}
