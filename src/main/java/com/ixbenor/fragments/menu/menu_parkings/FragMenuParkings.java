/*
 * Shows parkings as a list sorted by distance from the device, with two map dialogs: one for a
 * single parking picked from the list and one with every listed parking as a marker. On first view
 * creation it requests the parkings with the login token. The listener stores them and reads the
 * current location if permission allows, and pintarListaParkings then computes distances, sorts
 * and binds the adapter. Later views reuse the stored list and rebuild whichever dialog tipoMapa
 * names. The dialogs, the selected parking and the GPS and parking coordinates are shared fields,
 * where a 0,0 pair means unknown. onDestroyView removes the map fragments and drops the dialog
 * views so they are inflated again.
 */
package com.ixbenor.fragments.menu.menu_parkings;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetParkings;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.Parking.ItemParking;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Relies on onCreate running before onCreateView, since the activity and application references
 * stored there are used throughout view setup.
 */
public class FragMenuParkings extends Fragment {
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;
    /**
     * Static, so one inflated view is shared by every instance of this fragment; onCreateView
     * detaches it from any earlier parent before replacing it.
     */
    private static View view;
    private ListView lvParkings;
    private LinearLayout layoutNoResults;
    private ImageView ivNoResults;


    /**
     * Recreated on each pintarListaParkings call; performFiltering only notifies it, so it has to
     * exist before a filter is applied.
     */
    private ItemParkingAdapter adapter;

    /**
     * Full list as returned by the service; it stays null until the first response, which is how
     * onCreateView decides whether to fetch.
     */
    private ArrayList<ItemParking> mlistParkings;
    /**
     * Working copy shown in the list and on the multi-parking map, sorted and filtered in place
     * while mlistParkings keeps the service order. Both lists hold the same ItemParking objects,
     * so a distance set through one is seen through the other.
     */
    private ArrayList<ItemParking> mlistParkingsFiltered;
    /**
     * Parking picked in the list; pintarMapa's callback reads it, so it must be set before that
     * method runs.
     */
    private ItemParking selectedParking;
    private ImageView ivFilter;

    //Dialog mapa
    private Dialog dialogMap;
    /**
     * Inflated once by iniciarDialogMap and reused until onDestroyView sets it back to null.
     */
    private View vistaDialogMap;
    private TextView tvParkingDescripcionMap;
    private TextView tvParkingDireccionMap;
    private TextView tvParkingTelefonoMap;
    private TextView tvParkingEmailMap;
    private TextView tvParkingDistanciaMap;
    private TextView tvParkingPlazasMap;
    private TextView tvParkingLibresMap;
    private RelativeLayout backgroundDialogMap;
    private RelativeLayout comoLLegarCocheMap;
    private RelativeLayout comoLLegarPieMap;

    //Dialog mapas
    private Dialog dialogMaps;
    private View vistaDialogMaps;
    private TextView tvParkingDescripcionMaps;
    private TextView tvParkingDireccionMaps;
    private TextView tvParkingTelefonoMaps;
    private TextView tvParkingEmailMaps;
    private RelativeLayout backgroundDialogMaps;
    private RelativeLayout comoLLegarCocheMaps;
    private RelativeLayout comoLLegarPieMaps;
    private RelativeLayout layoutTargetParkingMaps;
    private RelativeLayout layoutAvisoParkingMaps;
    private TextView tvParkingPlacesMaps;

    /**
     * Destination for the directions buttons of both dialogs. A list click or a marker click sets
     * it, and a map click resets it to 0,0, which turns the buttons into no-ops.
     */
    private double mdblLatitudParking = 0;
    private double mdblLongitudParking = 0;
    /**
     * Device position; it stays 0,0 when no fix is available, and every check treats a pair where
     * both values are zero as unknown.
     */
    private double mdblLatitudGps = 0;
    private double mdblLongitudGps = 0;

    /**
     * Records which dialog was opened last, so a recreated view with cached data rebuilds the same
     * one.
     */
    private enum TipoMapa {
        PARKING,
        PARKINGS
    }

    /**
     * Defaults to the multi-parking map, so a recreated view with no earlier list click rebuilds
     * that dialog.
     */
    private TipoMapa tipoMapa = TipoMapa.PARKINGS;
    /**
     * Row checked in the filter dialog: 0 is the all-cities row and n is the active city at index
     * n-1.
     */
    private int selectedFilterIndex=0;

    //region Parkings
    CnnGetParkings.OnGetParkingsListener setOnGetParkingsListener = new CnnGetParkings.OnGetParkingsListener() {
        // Receives the service result, where 0 means success. Both lists are stored before the
        // result is checked, so a later onCreateView skips the fetch even after a failed or empty
        // answer.
        public void OnGetParkings(int result, ArrayList<ItemParking> listParkings) {

            mlistParkings = listParkings;
            // A separate ArrayList is used so that sorting and filtering never reorder
            // mlistParkings itself.
            mlistParkingsFiltered = new ArrayList<>();
            mlistParkingsFiltered.addAll(listParkings);
            // Closes the progress dialog that onCreateView opened before the request, whatever the
            // result.
            mActivity.hideProgressDialog();
            if (result == 0) {
                if (mlistParkingsFiltered.size() > 0) {
                    //Localización
                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                    // Either fine or coarse permission is enough; with neither, the list is drawn
                    // at once with no distances.
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Requests a fresh high-accuracy fix with no cancellation token. Because
                        // the listener is tied to the activity, it is dropped if the activity
                        // stops before the fix arrives.
                        fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // A null fix leaves the GPS fields at 0, so pintarListaParkings
                                // skips the distances; the list is drawn in both cases.
                                if (location != null) {
                                    mdblLatitudGps = location.getLatitude();
                                    mdblLongitudGps = location.getLongitude();
                                    Log.d("getFragment", " getFragment " + "try " + 9);
                                }
                                pintarListaParkings();
                            }
                        });
                    } else {
                        pintarListaParkings();
                    }
                } else {
                    // A successful but empty answer shows the no-results views, and no location is
                    // requested.
                    layoutNoResults.setVisibility(View.VISIBLE);
                    ivNoResults.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-zero result shows the same no-results views as an empty list.
                layoutNoResults.setVisibility(View.VISIBLE);
                ivNoResults.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Sets each parking's distance, sorts ascending and binds a fresh adapter. It runs after the
     * first load and again whenever the view is recreated with cached data.
     */
    private void pintarListaParkings() {
        double distanciaM = 0;
        try {

            for (int i = 0; i < mlistParkingsFiltered.size(); i++) {

                //Calcular distancia
                if ((mdblLatitudGps != 0) || (mdblLongitudGps != 0)) {
                    if ((mlistParkingsFiltered.get(i).getLatitud() != 0) || (mlistParkingsFiltered.get(i).getLongitud() != 0)) {
                        distanciaM = mAppAmersam.calcularDistancia(mdblLatitudGps, mdblLongitudGps, mlistParkingsFiltered.get(i).getLatitud(), mlistParkingsFiltered.get(i).getLongitud());
                        // The cast to int drops the fraction; mostrarMapaParking reads the value
                        // as metres, so 1234.9 becomes 1234 and is shown as 1 km.
                        mlistParkingsFiltered.get(i).setDistancia((int) distanciaM);
                    }
                }
            }
            // Collections.sort is stable, so parkings with equal distance keep their previous
            // relative order.
            Collections.sort(mlistParkingsFiltered, new Comparator<ItemParking>() {
                public int compare(ItemParking a, ItemParking b) {
                    return Integer.compare(a.getDistancia(), b.getDistancia());
                }
            });
            // A new adapter is built on every call rather than notified, and that latest adapter
            // is the one performFiltering notifies.
            adapter = new ItemParkingAdapter(getActivity(), mlistParkingsFiltered);
            lvParkings.setAdapter(adapter);

        } catch (Exception ex) {
            // Any failure while computing or binding is only logged, and the list view keeps its
            // previous adapter.
            ex.printStackTrace();
        }
    }

    /**
     * Linear search for the position of the parking with the given id. It returns the first match
     * when ids repeat, and -1 when none matches.
     */
    private int getIndex(ArrayList<ItemParking> lstParkings, int id) {
        for (int i = 0; i < lstParkings.size(); i++) {
            if (id == lstParkings.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Because view is static, it may still be attached to the container of an earlier
        // instance, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, the exception is ignored and view keeps its previous value.
            view = inflater.inflate(R.layout.frag_menu_parkings, container, false);
        } catch (Exception ffff) {

        }

        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_LISTADO_PARKINGS);
        mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());
        //Layouts
        ((LinearLayout) view.findViewById(R.id.ParkingsLayoutListado)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.ParkingsLayoutMapa)).setVisibility(View.GONE);

        lvParkings = (ListView) view.findViewById(R.id.ListParkings);
        layoutNoResults = view.findViewById(R.id.tvNoResults);
        ivNoResults = view.findViewById(R.id.ivNoResults);
        // A null list means no response has been stored yet, so the service is called. The
        // progress dialog stays up until OnGetParkings hides it.
        if (mlistParkings == null) {
            //region DARLE AL SERVICIO
            new CnnGetParkings(view.getContext(), setOnGetParkingsListener).GetParkings(mAppAmersam.getLoginTokenUsuario());
            ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
            //endregion
        } else {
            // With cached data, redraws the list and rebuilds the dialog named by tipoMapa, so its
            // fields and map listeners point at a freshly inflated dialog view when onDestroyView
            // dropped the old one.
            pintarListaParkings();
            switch (tipoMapa) {
                case PARKING:
                    iniciarDialogMap();
                    pintarMapa();
                    break;
                case PARKINGS:
                    iniciarDialogMaps();
                    pintarMapas();
                    break;
            }

        }

        lvParkings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                  // Recording PARKING makes a later view recreation
                                                  // rebuild this single-parking dialog.
                                                  tipoMapa = TipoMapa.PARKING;

                                                  // The list row id is used as a parking id and mapped
                                                  // back to a position in the filtered list, and the
                                                  // parking at that position is the one shown.
                                                  int index = getIndex(mlistParkingsFiltered, (int) id);
                                                  selectedParking = mlistParkingsFiltered.get(index);
                                                  mdblLatitudParking = selectedParking.getLatitud();
                                                  mdblLongitudParking = selectedParking.getLongitud();
                                                  // The order matters. iniciarDialogMap binds the
                                                  // dialog and text fields that mostrarMapaParking
                                                  // fills and shows, and selectedParking is already
                                                  // set for pintarMapa's callback.
                                                  iniciarDialogMap();
                                                  pintarMapa();
                                                  mostrarMapaParking(mlistParkingsFiltered.get(index));


                                              }
                                          }

        );

        //VER mapa
        RelativeLayout layoutVerMapa = view.findViewById(R.id.layoutVerMapa);
        // Opens the multi-parking dialog. pintarMapas redraws the markers from the current
        // filtered list on each opening, so any filter applied since the last opening is shown.
        layoutVerMapa.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {

               tipoMapa = TipoMapa.PARKINGS;
               iniciarDialogMaps();
               pintarMapas();

               ((ActMainFrag) getActivity()).hideProgressDialog();
               // Same display sequence as every dialog here: show, set the content view, then give
               // the window a transparent background and a width that matches the screen.
               dialogMaps.show();
               dialogMaps.setContentView(vistaDialogMaps);
               dialogMaps.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
               dialogMaps.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           }
        });

        //Ver listado
        RelativeLayout llVerListado = (RelativeLayout) view.findViewById(R.id.layoutVerListado);
        // Switches back to the list layout by looking up the views in getView, the view this
        // method returns.
        llVerListado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((LinearLayout) getView().findViewById(R.id.ParkingsLayoutListado)).setVisibility(View.VISIBLE);
                ((LinearLayout) getView().findViewById(R.id.ParkingsLayoutMapa)).setVisibility(View.GONE);
            }
        });

        ivFilter = view.findViewById(R.id.ivFilter);
        // The filter icon opens the city chooser; filtering works on the loaded lists and the
        // adapter, so it expects the service response to have arrived.
        ivFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showFilterDialog();
            }
        });
        return view;
    }

    //region function filter cities
    private void showFilterDialog() {
        // Builds the city filter dialog. Row 0 is the all-cities label and each following row is
        // an active city name, in the order the application returns them; performFiltering relies
        // on that same order when it maps a row back to a city.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_city_filter, null, false);
        // Touching outside does not close it; only the OK button or the close icon does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        final ListView lv = (ListView) dialog.findViewById(R.id.lvCities);
        final ArrayList<String> list = new ArrayList<>();
        list.clear();
        list.add(getResources().getString(R.string.todas));
        for (ItemCiudadActiva item : mAppAmersam.getCiudadesActivasObjects()){

            list.add(item.getMstrNombre());
        }

        // Single-choice rows with CHOICE_MODE_SINGLE let exactly one row be checked at a time.
        ArrayAdapter<String> adaptador = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, list);
        lv.setAdapter(adaptador);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Restores the previous choice, so reopening the dialog shows it checked.
        lv.setSelection(selectedFilterIndex);
        lv.setItemChecked(selectedFilterIndex,true);
        Button positive = (Button) dialog.findViewById(R.id.dialogButtonOK);
        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Because a row is checked when the dialog opens, this returns the chosen row. It
                // is stored so the next opening restores it.
                int checkedRadio = lv.getCheckedItemPosition();
                selectedFilterIndex=checkedRadio;
                performFiltering(checkedRadio);
                dialog.dismiss();
            }
        });
        // The close icon dismisses the dialog without touching the filter or selectedFilterIndex.
        ImageView negative = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mActivity.hideProgressDialog();
    }

    //endregion

    //region Función que muestra el mapa del parking
    public void mostrarMapaParking(ItemParking parking) {
        // Fills the single-parking dialog and shows it. iniciarDialogMap must have run first,
        // because every field used here is bound there.
        tvParkingDescripcionMap.setText(parking.getDescripcion());
        tvParkingDireccionMap.setText(parking.getDireccion());
        tvParkingEmailMap.setText(parking.getEmail());
        tvParkingTelefonoMap.setText(parking.getTelefono());
        int distancia = parking.getDistancia();
        // A distance of 0 is treated as unknown and hides the label. Values from 1000 up are shown
        // in whole kilometres by integer division (2750 gives 2 km), and smaller values in metres
        // (640 gives 640 m), each after the R.string.a text.
        if (distancia != 0) {
            String strDistancia = "";
            if (distancia >= 1000) {
                strDistancia = getResources().getString(R.string.a) + " " + distancia / 1000 + " " + getResources().getString(R.string.km);
            } else {
                strDistancia = getResources().getString(R.string.a) + " " + distancia + " " + getResources().getString(R.string.m);
            }
            tvParkingDistanciaMap.setText(strDistancia);
            tvParkingDistanciaMap.setVisibility(View.VISIBLE);
        } else {
            tvParkingDistanciaMap.setVisibility(View.GONE);
        }
        // Concatenating with an empty string passes text, because setText with an int would look
        // the number up as a string resource id.
        tvParkingPlazasMap.setText("" + parking.getPlazasTotales());
        tvParkingLibresMap.setText("" + parking.getPlazasDisponibles());
        if (parking.getPlazasDisponibles() > 0) { //sin zero para controlar el Nodata (-1)
            tvParkingLibresMap.setTextColor(getResources().getColor(R.color.verde));
        } else {
            // Zero and negative counts are both shown in red, and only a negative count replaces
            // the number with the no-info text.
            tvParkingLibresMap.setTextColor(getResources().getColor(R.color.rojo));
            if(parking.getPlazasDisponibles() < 0){ // "n/a"
                tvParkingLibresMap.setText(R.string.no_info_available);
            }
        }
        ((ActMainFrag) getActivity()).hideProgressDialog();
        dialogMap.show();
        dialogMap.setContentView(vistaDialogMap);
        dialogMap.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMap.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    //endregion

    //region Dialog Mapa
    private void iniciarDialogMap() {
        //Inicializa el diálogo
        if (dialogMap == null) {
            // The Dialog is created once and kept. onDestroyView drops only its content view, so
            // the next call inflates a fresh view into the same Dialog.
            dialogMap = new Dialog(getActivity());
            dialogMap.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMap.setCanceledOnTouchOutside(true);
            dialogMap.setCancelable(true);
        }

        if (vistaDialogMap == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            vistaDialogMap = inflater.inflate(R.layout.custom_dialog_parking_map, null, false);
        }

        // Fields and listeners are bound on every call, so after a fresh inflation they point at
        // the new view; setOnClickListener replaces any earlier listener rather than adding
        // another.
        tvParkingDescripcionMap = (TextView) vistaDialogMap.findViewById(R.id.ParkingDescripcion);
        tvParkingDireccionMap = (TextView) vistaDialogMap.findViewById(R.id.ParkingDireccion);
        tvParkingTelefonoMap = (TextView) vistaDialogMap.findViewById(R.id.ParkingTelefono);
        tvParkingEmailMap = (TextView) vistaDialogMap.findViewById(R.id.ParkingEmail);
        tvParkingDistanciaMap = (TextView) (vistaDialogMap.findViewById(R.id.ParkingDistancia));
        tvParkingPlazasMap = (TextView) vistaDialogMap.findViewById(R.id.ParkingTotales);
        tvParkingLibresMap = (TextView) vistaDialogMap.findViewById(R.id.ParkingLibres);

        // Tapping the backdrop view cancels the dialog, as touching outside it does.
        backgroundDialogMap = vistaDialogMap.findViewById(R.id.backgroundDialogParkingMap);
        backgroundDialogMap.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       dialogMap.cancel();
                                                   }
                                               }

        );

        comoLLegarCocheMap = (RelativeLayout) vistaDialogMap.findViewById(R.id.como_llegar_coche);
        comoLLegarCocheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts only when neither the destination nor the device position is
                // 0,0; otherwise the tap does nothing. mode=d asks the google.navigation URI for
                // driving directions to the parking's coordinates.
                if (!((mdblLatitudParking == 0) && (mdblLongitudParking == 0))) {
                    if (!((mdblLatitudGps == 0) && (mdblLongitudGps == 0))) {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mdblLatitudParking + "," + mdblLongitudParking + "&mode=d");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // The intent is limited to the Google Maps app package.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });

        comoLLegarPieMap = (RelativeLayout) vistaDialogMap.findViewById(R.id.como_llegar_pie);
        comoLLegarPieMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((mdblLatitudParking == 0) && (mdblLongitudParking == 0))) {
                    if (!((mdblLatitudGps == 0) && (mdblLongitudGps == 0))) {
                        // Same checks as the driving button, with mode=w asking for walking
                        // directions.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mdblLatitudParking + "," + mdblLongitudParking + "&mode=w");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });

    }
    //endregion

    //region Dialog Mapas

    private void iniciarDialogMaps() {

        //Inicializa el diálogo
        if (dialogMaps == null) {
            // Same lazy creation as iniciarDialogMap, here for the dialog that holds the map of
            // every listed parking.
            dialogMaps = new Dialog(getActivity());
            dialogMaps.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMaps.setCanceledOnTouchOutside(true);
            dialogMaps.setCancelable(true);
        }

        if (vistaDialogMaps == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            vistaDialogMaps = inflater.inflate(R.layout.custom_dialog_parkings_map, null, false);
        }

        tvParkingDescripcionMaps = (TextView) vistaDialogMaps.findViewById(R.id.ParkingDescripcion);
        tvParkingPlacesMaps = (TextView) vistaDialogMaps.findViewById(R.id.ParkingPlazas);
        tvParkingDireccionMaps = (TextView) vistaDialogMaps.findViewById(R.id.ParkingDireccion);
        tvParkingTelefonoMaps = (TextView) vistaDialogMaps.findViewById(R.id.ParkingTelefono);
        tvParkingEmailMaps = (TextView) vistaDialogMaps.findViewById(R.id.ParkingEmail);
        // targetParking holds the selected parking's details and avisoParking is shown in its
        // place when none is selected; the map and marker listeners in pintarMapas switch between
        // them.
        layoutTargetParkingMaps = (RelativeLayout) vistaDialogMaps.findViewById(R.id.targetParking);
        layoutAvisoParkingMaps = (RelativeLayout) vistaDialogMaps.findViewById(R.id.avisoParking);

        backgroundDialogMaps = vistaDialogMaps.findViewById(R.id.backgroundDialogParkingsMap);
        backgroundDialogMaps.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialogMaps.cancel();
                                                    }
                                                }

        );

        // These directions buttons use the coordinates set by the last marker click, so they do
        // nothing after a map click resets them.
        comoLLegarCocheMaps = (RelativeLayout) vistaDialogMaps.findViewById(R.id.como_llegar_coche);
        comoLLegarCocheMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((mdblLatitudParking == 0) && (mdblLongitudParking == 0))) {
                    if (!((mdblLatitudGps == 0) && (mdblLongitudGps == 0))) {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mdblLatitudParking + "," + mdblLongitudParking + "&mode=d");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });

        comoLLegarPieMaps = (RelativeLayout) vistaDialogMaps.findViewById(R.id.como_llegar_pie);
        comoLLegarPieMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((mdblLatitudParking == 0) && (mdblLongitudParking == 0))) {
                    if (!((mdblLatitudGps == 0) && (mdblLongitudGps == 0))) {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mdblLatitudParking + "," + mdblLongitudParking + "&mode=w");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });


    }
    //endregion

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application and the host activity; the fragment lifecycle calls this before
        // onCreateView, which uses both.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) this.getActivity();
    }

    /**
     * Draws the selected parking, and the device position when known, on the single-parking map.
     * The map fragment is looked up in the fragment manager first; if that throws (for example
     * when no fragment with that id is found and the call runs on null), the same drawing is tried
     * through the child fragment manager.
     */
    private void pintarMapa() {
        //region MAPA
        try {
            Log.d("getFragment", " getFragment try " + 5);
            ((MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapaParking)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // The callback runs asynchronously, so it reads selectedParking as it is when
                    // the map becomes ready, not as it was when pintarMapa was called.
                    double latitud = selectedParking.getLatitud();
                    double longitud = selectedParking.getLongitud();
                    // Clearing removes the markers of a previous parking, since the same map
                    // instance is reused.
                    googleMap.clear();
                    LatLng coordinates;
                    coordinates = new LatLng(selectedParking.getLatitud(), selectedParking.getLongitud());

                    Marker mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(selectedParking.getDescripcion()));
                    // Tagging the marker with its parking keeps the object reachable from the
                    // marker.
                    mPunto.setTag(selectedParking);
                    mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_parking));

                    //creo el movimiento del movil
                    CameraUpdate myLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 15);

                    //si se conoce la posición gps, la pinto
                    if ((mdblLatitudGps != 0) || (mdblLongitudGps != 0)) {
                        // The user marker is titled with the profile name and uses the walker
                        // icon, while the camera still centres on the parking at zoom 15.
                        coordinates = new LatLng(mdblLatitudGps, mdblLongitudGps);
                        mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(mAppAmersam.getPerfilNombre()));
                        mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
                    }

                    //muevo el movil hasta la ruta
                    googleMap.animateCamera(myLocation);

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));
                }
            });
        } catch (Exception ffff) {
            Log.d("getFragment", " getFragment catch " + 5);
            ffff.printStackTrace();
            ((MapFragment) getChildFragmentManager().findFragmentById(R.id.ParkingsMapaParking)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {

                    // Fallback copy of the drawing above, run through the child fragment manager.
                    double latitud = selectedParking.getLatitud();
                    double longitud = selectedParking.getLongitud();
                    googleMap.clear();
                    LatLng coordinates;
                    coordinates = new LatLng(selectedParking.getLatitud(), selectedParking.getLongitud());

                    Marker mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(selectedParking.getDescripcion()));
                    mPunto.setTag(selectedParking);
                    mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_parking));

                    //creo el movimiento del movil
                    CameraUpdate myLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 15);

                    //si se conoce la posición gps, la pinto
                    if ((mdblLatitudGps != 0) || (mdblLongitudGps != 0)) {
                        coordinates = new LatLng(mdblLatitudGps, mdblLongitudGps);
                        mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(mAppAmersam.getPerfilNombre()));
                        mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
                    }

                    //muevo el movil hasta la ruta
                    googleMap.animateCamera(myLocation);

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));
                }
            });

        }
        //endregion

    }

    /**
     * Draws every parking of the filtered list on the multi-parking map, centres the camera on
     * their average position, and wires map and marker clicks to the dialog's detail panel. Like
     * pintarMapa, it falls back to the child fragment manager when the first lookup throws.
     */
    private void pintarMapas() {
        //region MAPA
        try {
            Log.d("getFragment", " getFragment try " + 5);
            ((MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapasParking)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Clears markers from an earlier drawing, since the same map is reused.
                    googleMap.clear();

                    //sumo la posición de cada uno para poder centrar en mapa
                    double latitud = 0;
                    // Running sums of the coordinates, divided by the count below to get the
                    // centre; parkings at 40.0,-3.0 and 41.0,-4.0 give 40.5,-3.5.
                    double longitud = 0;
                    LatLng coordinates;

                    //creo el movimiento del movil
                    CameraUpdate myLocation;

                    //pinto todos los parkings
                    for (ItemParking puntos : mlistParkingsFiltered) {
                        // Each marker is tagged with its ItemParking, so the marker-click handler
                        // can fill the detail panel from it.
                        coordinates = new LatLng(puntos.getLatitud(), puntos.getLongitud());
                        Marker mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(puntos.getDescripcion()));
                        mPunto.setTag(puntos);
                        mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_parking));
                        latitud += puntos.getLatitud();
                        longitud += puntos.getLongitud();
                    }
                    // With an empty list the sums stay 0, so the camera goes to 0,0.
                    if (mlistParkingsFiltered.size() > 0) {

                        latitud = latitud / mlistParkingsFiltered.size();
                        longitud = longitud / mlistParkingsFiltered.size();
                    }
                    // Zoom 11.5 gives a wider view than the 15 used for a single parking.
                    myLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 11.5f);

                    //si se conoce la posición gps, la pinto
                    if ((mdblLatitudGps != 0) || (mdblLongitudGps != 0)) {
                        coordinates = new LatLng(mdblLatitudGps, mdblLongitudGps);
                        Marker mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(mAppAmersam.getPerfilNombre()));
                        mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
                    }

                    //muevo el movil hasta la ruta
                    googleMap.animateCamera(myLocation);

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));

                    // A tap on empty map clears the selection. The detail panel is hidden, the
                    // notice is shown and the destination is reset to 0,0, which disables the
                    // directions buttons.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng latLng) {
                            layoutTargetParkingMaps.setVisibility(View.GONE);
                            layoutAvisoParkingMaps.setVisibility(View.VISIBLE);
                            mdblLatitudParking = 0;
                            mdblLongitudParking = 0;
                            tvParkingDescripcionMaps.setText("");
                            tvParkingPlacesMaps.setText("");
                            tvParkingDireccionMaps.setText("");
                            tvParkingEmailMaps.setText("");
                            tvParkingTelefonoMaps.setText("");
                        }
                    });

                    //Al hacer click en un parking
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // The destination is taken from the tapped marker's position before
                            // its tag is read.
                            mdblLatitudParking = marker.getPosition().latitude;
                            mdblLongitudParking = marker.getPosition().longitude;


                            // A marker without an ItemParking tag, such as the user-position
                            // marker, makes these calls throw; the catch then hides the info
                            // window and shows the notice instead of the detail panel.
                            try {
                                tvParkingDescripcionMaps.setText(((ItemParking) (marker.getTag())).getDescripcion());
                                int intPlaces = ((ItemParking) (marker.getTag())).getPlazasDisponibles();

                                // A count of 0 or of 1000 and up leaves the places line empty. Any
                                // other value, such as 25, is shown as the number followed by the
                                // lowercased R.string.plazas text and R.string.libres.
                                if(intPlaces==0 || intPlaces >= 1000){
                                    tvParkingPlacesMaps.setText("");
                                }else{
                                    String strPlazas = intPlaces + " " + getResources().getString(R.string.plazas).toLowerCase() + " " + getResources().getString(R.string.libres);
                                    tvParkingPlacesMaps.setText(strPlazas);
                                }
                                tvParkingDireccionMaps.setText(((ItemParking) (marker.getTag())).getDireccion());
                                tvParkingEmailMaps.setText(((ItemParking) (marker.getTag())).getEmail());
                                tvParkingTelefonoMaps.setText(((ItemParking) (marker.getTag())).getTelefono());
                                layoutTargetParkingMaps.setVisibility(View.VISIBLE);
                                layoutAvisoParkingMaps.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                marker.hideInfoWindow();
                                layoutTargetParkingMaps.setVisibility(View.GONE);
                                layoutAvisoParkingMaps.setVisibility(View.VISIBLE);
                            }


                            // Returning false keeps the map's default marker behaviour, which
                            // moves the camera to the marker and opens its info window.
                            return false;
                        }
                    });
                }
            });
        } catch (Exception ffff) {
            ffff.printStackTrace();
            ((MapFragment) getChildFragmentManager().findFragmentById(R.id.ParkingsMapasParking)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    // Fallback drawing through the child fragment manager. It matches the branch
                    // above, except that the user marker has no title or icon and marker-click
                    // failures are not logged.
                    googleMap.clear();

                    //sumo la posición de cada uno para poder centrar en mapa
                    double latitud = 0;
                    double longitud = 0;
                    LatLng coordinates;

                    //creo el movimiento del movil
                    CameraUpdate myLocation;

                    //pinto todos los parkings
                    for (ItemParking puntos : mlistParkingsFiltered) {
                        coordinates = new LatLng(puntos.getLatitud(), puntos.getLongitud());
                        Marker mPunto = googleMap.addMarker(new MarkerOptions().position(coordinates).title(puntos.getDescripcion()));
                        mPunto.setTag(puntos);
                        mPunto.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_parking));
                        latitud += puntos.getLatitud();
                        longitud += puntos.getLongitud();
                    }
                    if (mlistParkingsFiltered.size() > 0) {
                        latitud = latitud / mlistParkingsFiltered.size();
                        longitud = longitud / mlistParkingsFiltered.size();
                    }
                    myLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 11.5f);

                    //si se conoce la posición gps, la pinto
                    if ((mdblLatitudGps != 0) || (mdblLongitudGps != 0)) {
                        coordinates = new LatLng(mdblLatitudGps, mdblLongitudGps);
                        googleMap.addMarker(new MarkerOptions().position(coordinates));
                    }

                    //muevo el movil hasta la ruta
                    googleMap.animateCamera(myLocation);

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            layoutTargetParkingMaps.setVisibility(View.GONE);
                            layoutAvisoParkingMaps.setVisibility(View.VISIBLE);
                            mdblLatitudParking = 0;
                            mdblLongitudParking = 0;
                            tvParkingDescripcionMaps.setText("");
                            tvParkingPlacesMaps.setText("");
                            tvParkingDireccionMaps.setText("");
                            tvParkingEmailMaps.setText("");
                            tvParkingTelefonoMaps.setText("");
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            mdblLatitudParking = marker.getPosition().latitude;
                            mdblLongitudParking = marker.getPosition().longitude;

                            try {
                                tvParkingDescripcionMaps.setText(((ItemParking) (marker.getTag())).getDescripcion());
                                int intPlaces = ((ItemParking) (marker.getTag())).getPlazasDisponibles();

                                if(intPlaces==0 || intPlaces >= 1000){
                                    tvParkingPlacesMaps.setText("");
                                }else{
                                    String strPlazas = intPlaces + " " + getResources().getString(R.string.plazas).toLowerCase() + " " + getResources().getString(R.string.libres);
                                    tvParkingPlacesMaps.setText(strPlazas);
                                }
                                tvParkingDireccionMaps.setText(((ItemParking) (marker.getTag())).getDireccion());
                                tvParkingEmailMaps.setText(((ItemParking) (marker.getTag())).getEmail());
                                tvParkingTelefonoMaps.setText(((ItemParking) (marker.getTag())).getTelefono());
                                layoutTargetParkingMaps.setVisibility(View.VISIBLE);
                                layoutAvisoParkingMaps.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                marker.hideInfoWindow();
                                layoutTargetParkingMaps.setVisibility(View.GONE);
                                layoutAvisoParkingMaps.setVisibility(View.VISIBLE);
                            }

                            return false;
                        }
                    });
                }
            });

        }
        //endregion

    }

    /**
     * Removes both map fragments once the view is torn down and drops the matching dialog views,
     * so the next iniciarDialogMap or iniciarDialogMaps inflates fresh ones. The Dialog objects
     * themselves are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            MapFragment f;
            try {
                Log.d("getFragment", " getFragment " + "try " + 7);
                // Lookup and removal each try the fragment manager first and fall back to the
                // child fragment manager when that throws.
                f = (MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapaParking);
            } catch (Exception ee) {
                Log.d("getFragment", " getFragment " + "catch " + 7);
                f = (MapFragment) getChildFragmentManager().findFragmentById(R.id.ParkingsMapaParking);
            }
            if (f != null) {
                try {
                    Log.d("getFragment", " getFragment " + "try " + 8);
                    getFragmentManager().beginTransaction().remove(f).commit();
                } catch (Exception cat) {
                    Log.d("getFragment", " getFragment " + "catch " + 8);
                    getChildFragmentManager().beginTransaction().remove(f).commit();
                }
                // The view is dropped only when a fragment was found; otherwise the old view is
                // kept and reused.
                vistaDialogMap = null;
            }
            // Same lookup, removal and view reset for the multi-parking map.
            MapFragment fMapas;
            try {
                fMapas = (MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapasParking);
            } catch (Exception ee) {
                fMapas = (MapFragment) getChildFragmentManager().findFragmentById(R.id.ParkingsMapasParking);
            }
            if (fMapas != null) {
                try {
                    getFragmentManager().beginTransaction().remove(fMapas).commit();
                } catch (Exception cat) {
                    getChildFragmentManager().beginTransaction().remove(fMapas).commit();
                }
                vistaDialogMaps = null;
            }

        } catch (IllegalStateException e) {
            // commit throws IllegalStateException when called after the activity has saved its
            // state, and that case is only logged here.
            e.printStackTrace();
        }

    }

    /**
     * Position 0 copies every parking. Any other position keeps the parkings of the city at that
     * position, counted after the "all" row. Only the city subset is re-sorted by distance; the
     * full copy keeps the order of mlistParkings.
     */
    private void performFiltering(int position) {
        ArrayList<ItemParking> filtered = new ArrayList<>();
        // The list is cleared and refilled in place, keeping the same object that
        // pintarListaParkings handed to the adapter.
        mlistParkingsFiltered.clear();
        if(position==0){
            mlistParkingsFiltered.addAll(mlistParkings);
        }else{
            for(int i=0; i<mlistParkings.size();i++){
                // City row p maps to index p-1 of getCiudadesActivasObjects, the order
                // showFilterDialog listed them in; row 2 keeps parkings whose city id equals the
                // second active city's id.
                if(mlistParkings.get(i).getIdCiudad()==mAppAmersam.getCiudadesActivasObjects().get(position-1).getMintId()){
                    filtered.add(mlistParkings.get(i));
                }
            }
        }
        // Sorting uses the distances pintarListaParkings already stored on the shared ItemParking
        // objects. For position 0 filtered is empty, so this sort and the addAll below change
        // nothing.
        Collections.sort(filtered, new Comparator<ItemParking>() {
            public int compare(ItemParking a, ItemParking b) {
                return Integer.compare(a.getDistancia(), b.getDistancia());
            }
        });
        mlistParkingsFiltered.addAll(filtered);
        // The no-results views follow the outcome, so an empty city shows them and a later
        // non-empty choice hides them again.
        if (mlistParkingsFiltered.size() > 0) {
            layoutNoResults.setVisibility(View.GONE);
            ivNoResults.setVisibility(View.GONE);
        } else {
            layoutNoResults.setVisibility(View.VISIBLE);
            ivNoResults.setVisibility(View.VISIBLE);
        }
        // notifyDataSetChanged is posted to the list's message queue, so it runs on the UI thread
        // after the current click handling finishes.
        lvParkings.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
