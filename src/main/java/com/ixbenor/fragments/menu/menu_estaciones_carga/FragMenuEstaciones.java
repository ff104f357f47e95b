/*
 * Lists charging station clusters fetched from the server and can show them as markers on a map in
 * a dialog. onResume, pull to refresh and the city filter all go through fetchClusters, which
 * builds a Retrofit call, stores it in the call field and hands it to makeCall. A successful
 * response goes to showClusters, which fills the list and arms the "show map" layout. Tapping that
 * layout prepares the reused map dialog in iniciarDialogMaps and paints markers in pintarMapas.
 * The stored call is cancelled in onDestroy, so a late callback shows no error.
 */
package com.ixbenor.fragments.menu.menu_estaciones_carga;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixbenor.R;
import com.ixbenor.api.NetworkConnectionInterceptor;
import com.ixbenor.api.models.Cluster;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.utils.DialogHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragMenuEstaciones extends Fragment {

    //Objetos globales
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;
    /**
     * Inflated once by iniciarDialogMaps and reset to null in onDestroyView so that it is inflated
     * again.
     */
    private View vistaDialogMaps;
    private RelativeLayout rlShowMap;
    /**
     * Created lazily on the first map opening and reused afterwards.
     */
    private Dialog dialogMaps;
    /**
     * List position in the filter dialog: 0 means no filter, and position n means active city n -
     * 1. It is kept so the dialog reopens with the last choice checked.
     */
    private int selectedFilterIndex = 0;
    /**
     * Latest request, replaced by each fetch and cancelled in onDestroy.
     */
    private Call<List<Cluster>> call;
    /**
     * Null until the location callback in onCreateView delivers a fix, and fetchClusters sends (0,
     * 0) while it is null.
     */
    private Location location;

    // Swipe refresh
    SwipeRefreshLayout pullToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vistaFragmentoMenuEstaciones;

        vistaFragmentoMenuEstaciones = inflater.inflate(R.layout.frag_menu_stations, container, false);
        rlShowMap = (RelativeLayout) vistaFragmentoMenuEstaciones.findViewById(R.id.layoutVerMapa);

        // mActivity and mAppAmersam are assigned in onCreate, which runs before this method.
        mActivity.setActiveView(vistaFragmentoMenuEstaciones);
        mActivity.lockUnlockNavigationDrawer(vistaFragmentoMenuEstaciones);
        mActivity.hideSoftKeyboardOnTouch(vistaFragmentoMenuEstaciones);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_ESTACIONES_ELECTRICAS);

        // Cargar fonts
        mAppAmersam.applyFont(mActivity , vistaFragmentoMenuEstaciones , mAppAmersam.getFontFile());

        //Swipe
        pullToRefresh = (SwipeRefreshLayout)vistaFragmentoMenuEstaciones.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is cleared at once, while the progress dialog from
                // fetchClusters shows the load. A refresh loads the unfiltered list while
                // selectedFilterIndex keeps its value.
                fetchClusters();
                pullToRefresh.setRefreshing(false);
            }
        });

        // Click sobre el icono de filtrar la shearch
        final ImageView imageViewFilter = (ImageView) vistaFragmentoMenuEstaciones.findViewById(R.id.ivFilter);
        imageViewFilter.setOnClickListener(e -> showFilterDialog());

        //Obtener la ubicación
        mAppAmersam.getCurrentLocation(
                location -> {
                    this.location = location;
                },
                e -> {
                }
        );

        return vistaFragmentoMenuEstaciones;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the unfiltered list each time the fragment resumes, including when it is first
        // shown.
        fetchClusters();
    }

    private void showFilterDialog(){

        @SuppressLint("InflateParams") final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View vistaDialogAccesoMenu = layoutInflater.inflate(R.layout.custom_dialog_city_filter, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The dialog is shown before its content view is set, and the transparent background and
        // full-width size are applied to the shown window afterwards.
        dialog.show();
        dialog.setContentView(vistaDialogAccesoMenu);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ListView lv = (ListView) dialog.findViewById(R.id.lvCities);
        final List<String> lvArrayList = new ArrayList<String>();
        // Entry 0 (R.string.todas) means no filter, and active cities follow in their stored
        // order, so list position p maps to city p - 1.
        lvArrayList.add(getResources().getString(R.string.todas));

        for (ItemCiudadActiva itemCiudadActiva : mAppAmersam.getCiudadesActivasObjects()) {
            lvArrayList.add(itemCiudadActiva.getMstrNombre());
        }

        final ArrayAdapter<String> lvArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, lvArrayList);
        lv.setAdapter(lvArrayAdapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking the stored position also makes getCheckedItemPosition return it if OK is
        // pressed without a new tap.
        lv.setSelection(this.selectedFilterIndex);
        lv.setItemChecked(this.selectedFilterIndex, true);

        Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int filterIndex = lv.getCheckedItemPosition();
                selectedFilterIndex = filterIndex;

                // Position 0 reloads without a city. Otherwise the city at position - 1 is used:
                // for example, position 3 picks getCiudadesActivasObjects().get(2) and fetches
                // with its id.
                if(filterIndex == 0){
                    fetchClusters();
                }else{
                    ItemCiudadActiva itemCiudadActiva = mAppAmersam.getCiudadesActivasObjects().get(filterIndex -1);

                    Log.d("town", itemCiudadActiva.toString());
                    fetchClusters(itemCiudadActiva.getMintId());
                }

                dialog.dismiss();
            }
        });


        ImageView dialogButtonCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        dialogButtonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Hides any progress dialog still showing when the filter opens.
        mActivity.hideProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    private void showClusters(final List<Cluster> clusters){

        // The list is looked up in the activity's view hierarchy, not this fragment's view, and it
        // gets a new adapter on every successful response.
        ListView ListResultadoParkings = (ListView) mActivity.findViewById(R.id.ListParkings);
        ListResultadoParkings.setAdapter(new ItemEstacionAdapter(getActivity(), clusters));

        // Al hacer click
        ListResultadoParkings.setOnItemClickListener(
                (parent, view, position, id) -> {
                    Cluster cluster = (Cluster) parent.getItemAtPosition(position);
                    DialogHelper.showEvClusterInfo(mActivity, cluster);
                }
        );

        // Registered again on each response, so opening the map paints the latest cluster list.
        rlShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarDialogMaps();
                // Markers are requested before the content view is set, and the dialog is then
                // sized to full width with a transparent background.
                pintarMapas(clusters);
                ((ActMainFrag) getActivity()).hideProgressDialog();

                // Mostrar dialog maps
                dialogMaps.show();
                dialogMaps.setContentView(vistaDialogMaps);
                dialogMaps.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogMaps.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    private void fetchClusters(){
        mActivity.showProgressDialog(getString(R.string.cargando));
        // This (0, 0) call is used only when no location has arrived yet, and creating a Retrofit
        // Call sends nothing until it is enqueued.
        call = mAppAmersam.getAparcarApi().getClusters(0, 0, mAppAmersam.getLoginTokenUsuario());

        if(location != null){
            call = mAppAmersam.getAparcarApi().getClusters(location.getLatitude(), location.getLongitude(), mAppAmersam.getLoginTokenUsuario());
        }

        makeCall(call);

    }

    private void fetchClusters(int cityId){
        mActivity.showProgressDialog(getString(R.string.cargando));
        // The city filter uses the position stored in the application object, not the location
        // field.
        double lat = mAppAmersam.getLatitud();
        double lng = mAppAmersam.getLongitud();
        call = mAppAmersam.getAparcarApi().getClusters(lat, lng, mAppAmersam.getLoginTokenUsuario(), cityId);
        makeCall(call);

    }

    private void makeCall(Call<List<Cluster>> call) {

        call.enqueue(new Callback<List<Cluster>>() {

            @Override
            public void onResponse(@NonNull Call<List<Cluster>> call, @NonNull Response<List<Cluster>> response) {

                // The progress dialog is hidden on every outcome.
                mActivity.hideProgressDialog();

                // Only a 2xx response with a body reaches showClusters, and an empty list still
                // goes there.
                if(response.isSuccessful() && response.body() != null) {

                    List<Cluster> clusters = response.body();
                    showClusters(clusters);

                }else {

                    DialogHelper.showErrorDialog(mActivity, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Cluster>> call, @NonNull Throwable t) {

                mActivity.hideProgressDialog();

                // Lack of connectivity gets its own message. Any other failure shows the generic
                // error unless the call was cancelled, as onDestroy does, in which case nothing is
                // shown.
                if(t instanceof NetworkConnectionInterceptor.NoConnectivityException){
                    DialogHelper.showErrorDialog(mActivity, getString(R.string.textoSinInternet));
                }else if(!call.isCanceled()) {
                    DialogHelper.showErrorDialog(mActivity, getString(R.string.error));
                }
            }
        });
    }

    private void pintarMapas(final List<Cluster> clusters) {

        try {

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapasParking);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // Clearing first keeps repeated openings from stacking markers on a reused
                    // map.
                    googleMap.clear();

                    // Añadir marcadores estacion
                    for (Cluster cluster : clusters) {
                        // Each marker is tagged with its Cluster so the click listener can recover
                        // it.
                        LatLng dest = new LatLng(cluster.getLat(), cluster.getLng());
                        Marker marker = googleMap.addMarker(new MarkerOptions().position(dest).title(cluster.getName()));
                        if (marker != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_station));
                            marker.setTag(cluster);
                        }
                    }

                    // Centrar la cámara en el primer cluster
                    Cluster nearCluster = clusters.isEmpty() ? null : clusters.get(0);
                    if (nearCluster != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(nearCluster.getLat(), nearCluster.getLng()), 15.0f));
                    }

                    // Añadir marcador de localización actual
                    mAppAmersam.getCurrentLocation(
                            new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {

                                    // Added asynchronously after the cluster markers and titled
                                    // with the profile name. It has no tag, so tapping it opens no
                                    // dialog.
                                    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    Marker markerVehiculo = googleMap.addMarker(new MarkerOptions().position(myLocation).title(mAppAmersam.getPerfilNombre()));
                                    markerVehiculo.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_maps_walker));
                                }
                            },
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) { }
                            }
                    );

                    // Crear el custom create info window
                    googleMap.setInfoWindowAdapter(new com.ixbenor.fragments.menu.menu_parkings.CustomInfoWindowAdapter(getActivity().getLayoutInflater()));
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {

                            Cluster cluster = (Cluster) marker.getTag();
                            if(cluster != null) {
                                DialogHelper.showEvClusterInfo(mActivity, cluster);
                            }

                            // Returning false keeps the default Maps behaviour of centring on the
                            // marker and opening its info window.
                            return false;
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Any exception, including a missing map fragment, is printed and leaves the map
            // unpainted.
            e.printStackTrace();
        }
    }

    /**
     * Removes the map dialog's map fragment, as FragMenuParkings does, so that the next screen
     * that inflates the same dialog layout can add its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.ParkingsMapasParking);
            if (mapFragment != null) {
                getFragmentManager().beginTransaction().remove(mapFragment).commit();
                // Clearing the view forces iniciarDialogMaps to inflate the layout again, and it
                // is kept when no map fragment was found.
                vistaDialogMaps = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void iniciarDialogMaps(){
        // Only the background listener is set again on every opening.
        if(dialogMaps == null) {
            dialogMaps = new Dialog(getActivity());
            dialogMaps.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMaps.setCanceledOnTouchOutside(true);
            dialogMaps.setCancelable(true);
        }

        if(vistaDialogMaps == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            vistaDialogMaps = layoutInflater.inflate(R.layout.custom_dialog_parkings_map, null, false);
        }

        RelativeLayout background = (RelativeLayout) vistaDialogMaps.findViewById(R.id.backgroundDialogParkingsMap);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background cancels the dialog, just like touching outside it.
                dialogMaps.cancel();
            }
        });
    }

    @Override
    public void onDestroy() {
        if(call != null){
            // Cancelling makes makeCall's onFailure see isCanceled and skip the error dialog.
            call.cancel();
            call = null;
        }
        super.onDestroy();
    }
}
