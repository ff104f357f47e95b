/*
 * Shows the current vehicle's QR code, brand logo, model, colour swatch and registration, all read
 * from the VehicleManager singleton. When the view is ready, it also fetches the parking list in
 * the background with the login token, picks the parking for this stay and stores it through
 * ParkingManager and LocationManager. onCreateView must bind the view fields before onViewCreated
 * fills them and attaches listeners. The parking button appears only while StayManager reports a
 * QR parking stay in progress, and it opens the stay summary fragment.
 */
package com.ixbenor.fragments.parking.startstayparking;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetParkings;
import com.ixbenor.data.LocationManager;
import com.ixbenor.data.ParkingManager;
import com.ixbenor.data.StayManager;
import com.ixbenor.data.VehicleManager;
import com.ixbenor.fragments.parking.estancia.ResumeStayQRCodeParkingFragment;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Parking.ItemParking;
import com.ixbenor.utils.LocationUtil;
import com.ixbenor.utils.QRCodeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VQRStartStayParkingFragment extends Fragment {

    private ImageView imageQRCode;
    private TextView messageQRCodeError;
    private ImageView imageBrand;
    private TextView nameModel;
    private ImageView carColor;
    private TextView carRegistration;
    private ImageView buttonBack;
    private ImageView buttonParking;

    /**
     * Kept as a field so onDestroy can cancel a timer created by startTimer; it stays null until
     * then.
     */
    CountDownTimer countDownTimer;

    public VQRStartStayParkingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.frag_vehicle_qr_start_stay_parking, container, false);

        imageQRCode = (ImageView)rootView.findViewById(R.id.qrVehicleQrCodeIv);
        messageQRCodeError = (TextView)rootView.findViewById(R.id.qrVehicleQrErrorTv);
        imageBrand = (ImageView)rootView.findViewById(R.id.qrVehicleBrandIv);
        nameModel = (TextView)rootView.findViewById(R.id.qrVehicleNameModelTv);
        carColor = (ImageView)rootView.findViewById(R.id.qrVehicleCarColorTv);
        carRegistration = (TextView)rootView.findViewById(R.id.qrVehicleCarRegistrationTv);
        buttonBack = (ImageView)rootView.findViewById(R.id.qrVehicleBackButton);
        buttonParking = (ImageView)rootView.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parkings request is asynchronous, so initializeViews runs at once and does not wait
        // for the parking choice.
        loadData();

        initializeViews();

        initializeListener();

        // Checked each time the view is created, so returning to this fragment reflects the
        // current stay state.
        if(StayManager.getInstance().isStayQrParkingInProgress(getContext())) {
            buttonParking.setVisibility(View.VISIBLE);
        } else {
            buttonParking.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void loadData() {
        loadDataParking();
    }

    private void loadDataParking() {
        AppAmersam app = ((AppAmersam)getActivity().getApplicationContext());
        // Only result code 0 stores a parking; any other code leaves the previously saved parking
        // untouched.
        CnnGetParkings.OnGetParkingsListener getParkingsListener = new CnnGetParkings.OnGetParkingsListener() {
            @Override
            public void OnGetParkings(int result, ArrayList<ItemParking> arrelements) {

                if (result == 0) {
                    saveParkingCurrent(arrelements);
                }
            }
        };
        CnnGetParkings getParkings = new CnnGetParkings(getActivity(), getParkingsListener);
        // The session token comes from the application object cast to AppAmersam, so the
        // application context must be that class.
        getParkings.GetParkings(app.getLoginTokenUsuario());
    }

    /**
     * Chooses the first parking in list order whose coordinates fall within the radius used by
     * LocationUtil. Without a location fix the user position is taken as 0,0. For example, with a
     * list [A, B] where only B is in radius, B is stored. If neither is in radius, A is stored.
     */
    private void saveParkingCurrent(ArrayList<ItemParking> arrelements) {
        ArrayList<ItemParking> arrParkingsMetros = new ArrayList<>();

        // Posición actual del usuario (0,0 si no hay geolocalización)
        double latitud = 0.0;
        double longitud;
        if (getActivity() != null && ((ActMainFrag) getActivity()).geolocalizacion() != null) {
            latitud = ((ActMainFrag) getActivity()).geolocalizacion().getLatitud();
            longitud = ((ActMainFrag) getActivity()).geolocalizacion().getLongitud();
        } else {
            longitud = 0.0;
        }

        // Precalculamos que parkings estan en el radio indicado
        if (arrelements != null && !arrelements.isEmpty()) {
            for (ItemParking oItemAux : arrelements) {
                if (LocationUtil.getInstance().isCurrentLocationInRadiusParking(latitud, longitud, oItemAux.getLatitud(), oItemAux.getLongitud())) {
                    arrParkingsMetros.add(oItemAux);
                }
            }
        }

        // Si no se ha encontrado parking en el radio indicado usamos el primero de la lista
        if(arrParkingsMetros.isEmpty() && arrelements != null && !arrelements.isEmpty()) {
            // Fallback so that a non-empty response always yields a stored parking.
            arrParkingsMetros.add(arrelements.get(0));
        }

        // A null or empty list reaches this point with nothing chosen, so the stored parking and
        // address stay as they were.
        if(!arrParkingsMetros.isEmpty()) {
            ParkingManager.getInstance().setParking(getActivity(), arrParkingsMetros.get(0));
            LocationManager.getInstance().setAddressParking(getActivity(), arrParkingsMetros.get(0).getDireccion());
        }
    }

    private void startTimer() {
        // Runs for 3000 ms with a tick every 1000 ms; the ticks do nothing, so only onFinish has
        // an effect.
        countDownTimer = new CountDownTimer(3*1000, 1*1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                getActivity();
                this.cancel();
            }
        };

        countDownTimer.start();
    }

    private void initializeViews() {
        // QR
        if(VehicleManager.getInstance().getQrCode() != null && !VehicleManager.getInstance().getQrCode().equals("")) {
            QRCodeUtil.getInstance().loadQRCode(VehicleManager.getInstance().getQrCode(), imageQRCode);
        }

        // Brand
        if(VehicleManager.getInstance().getNameBrand(getActivity()) != null) {
            try {
                // The logo URL is the brands_url string plus the lowercased brand name with spaces
                // turned into underscores and ".png" added. For example, "Land Rover" becomes
                // "land_rover.png". Any exception is printed, and the brand image is left unset.
                Picasso.get().load(getResources().getString(R.string.brands_url) + VehicleManager.getInstance().getNameBrand(getActivity()).toLowerCase().replace(" ", "_") + ".png").into(imageBrand);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Name model
        if(VehicleManager.getInstance().getNameModel(getActivity()) != null) {
            nameModel.setText(VehicleManager.getInstance().getNameModel(getActivity()));
        }

        // Color
        if(VehicleManager.getInstance().getCodeColor() != null) {
            try {
                // Color.parseColor throws on strings it cannot read, such as a missing "#". The
                // catch then hides the swatch with INVISIBLE, so the layout keeps its space.
                carColor.setColorFilter(Color.parseColor(VehicleManager.getInstance().getCodeColor()));
            } catch (Exception e) {
                carColor.setVisibility(View.INVISIBLE);
            }
        }

        // Registration
        if(VehicleManager.getInstance().getRegistrationCar(getActivity()) != null) {
            carRegistration.setText(VehicleManager.getInstance().getRegistrationCar(getActivity()));
        }
    }

    private void initializeListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the fragment that was on the back stack before this one.
                getFragmentManager().popBackStack();
            }
        });

        // Replaces this fragment with the stay summary, passing null as the second argument.
        buttonParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActMainFrag)getActivity()).showNormalReplaceFragment(new ResumeStayQRCodeParkingFragment(), null);
            }
        });
    }
}
