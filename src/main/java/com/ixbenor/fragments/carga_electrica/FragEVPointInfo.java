/*
 * Shows a scanned charging point and the chosen vehicle, and starts a charging session there when
 * the user taps start. The point, the vehicle and the scanned identifier come in as fragment
 * arguments read in onCreate, and onCreateView uses them, so the arguments must hold "evPoint" and
 * "vehicle" before the view is built. The start button shows a loading dialog, sends the start
 * request and hands the reply to onStartEVStayCallback. That callback dismisses the dialog, then
 * either opens FragEVStay with the returned session or shows an error dialog.
 */
package com.ixbenor.fragments.carga_electrica;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.api.models.EVPoint;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.api.requests.StartEVStay;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.utils.DialogHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragEVPointInfo extends Fragment {

    EVPoint evPoint;
    ItemVehiculo vehicle;
    String qr;
    /**
     * Loading dialog shown by the start button. It is kept as a field so the shared callback can
     * dismiss it, and each tap replaces it.
     */
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            evPoint = getArguments().getParcelable("evPoint");
            vehicle = getArguments().getParcelable("vehicle");;
            qr = getArguments().getString("qr");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
     public View onCreateView(LayoutInflater inflater,
                               ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_ev_point_info,
                container, false);

        TextView evPointName = (TextView) view.findViewById(R.id.evPointName);
        TextView evPointInfo = (TextView) view.findViewById(R.id.evPointInfo);
        TextView evPointCity = (TextView) view.findViewById(R.id.evPointCity);
        TextView evClusterName = (TextView) view.findViewById(R.id.evClusterName);

        TextView vehicleName = (TextView) view.findViewById(R.id.vehicleName);
        TextView vehiclePlate = (TextView) view.findViewById(R.id.vehiclePlate);

        evPointName.setText(evPoint.getName());
        evPointInfo.setText(evPoint.getInformation());
        evPointCity.setText(evPoint.getCityName());
        evClusterName.setText(evPoint.getLocation());

        // Brand and model are appended only when the description and both of them are non-empty.
        // For example, description "Work car", brand "B" and model "M" give "Work car (B M)". An
        // empty description is shown as it is.
        if(!vehicle.getDescripcion().isEmpty() ) {
            String description = vehicle.getDescripcion();
            if(!vehicle.getMstrBrand().isEmpty() && !vehicle.getMstrModel().isEmpty()) {
                description = vehicle.getDescripcion() + " (" + vehicle.getMstrBrand() + " " + vehicle.getMstrModel() + ")";
            }

            vehicleName.setText(description);
        }
        else {
            vehicleName.setText(vehicle.getDescripcion());
        }

        vehiclePlate.setText(vehicle.getMatricula());

        LinearLayout alertZolaAzul = (LinearLayout) view.findViewById(R.id.alertZA);

        // The blue-zone warning shows only for points inside the zona azul. Otherwise it is
        // removed from the layout.
        if(evPoint.isInZonaAzul()) {
            alertZolaAzul.setVisibility(View.VISIBLE);
        }
        else {
            alertZolaAzul.setVisibility(View.GONE);
        }

        Button btnStart = (Button) view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(v -> {
            dialog = DialogHelper.showEvLoading(getContext(), DialogHelper.EVLoadingType.EV_CONNECTING);
            // Inicie la carga de vehículos eléctricos
            AppAmersam amersam = (AppAmersam) getActivity().getApplicationContext();

            // The request carries the vehicle id, this device's token and the identifier parsed
            // from the scanned code. The login token travels separately as the call's second
            // argument.
            StartEVStay startEVStay = new StartEVStay(vehicle.getId(), amersam.getDeviceToken(), qr);

            Call<EVStay> call = ((AppAmersam) getActivity().getApplicationContext()).getAparcarApi().startEVStay(startEVStay, amersam.getLoginTokenUsuario());
            // enqueue runs the request off the main thread. Retrofit on Android delivers the reply
            // to the callback on the main thread.
            call.enqueue(onStartEVStayCallback);
        });

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back replaces this screen with a new station selection fragment instead of
                // popping the back stack.
                FragSeleccionarEstacionCarga fragment = new FragSeleccionarEstacionCarga();
                ((ActMainFrag)getActivity()).showNormalReplaceFragment(fragment, "FragRecargaElectricaCamara");
            }
        });

        return view;
    }

    private void showError(String error) {
        // A null error falls back to the generic R.string.error text. The dialog title is always
        // the same fixed connection-failure text.
        String messageError = error == null ? getResources().getString(R.string.error) : error;
        String titleError = "No se ha podido realizar la conexión";
        DialogHelper.showEvError(getActivity(), titleError, messageError);
    }

    /**
     * Shared by every tap of the start button. It closes the loading dialog first, then routes by
     * outcome.
     */
    private Callback<EVStay> onStartEVStayCallback = new Callback<EVStay>() {
        @Override
        public void onResponse(Call<EVStay> call, Response<EVStay> response) {
            // The screen has gone (the activity was recreated), and its dialog with it.
            if (getActivity() == null) return;

            if(dialog != null) {
                dialog.dismiss();
            }

            // Success needs both a 2xx status and a body. The body goes to FragEVStay under
            // "evStay", which that fragment reads in onCreate.
            if(response.isSuccessful()) {
                EVStay evStay = response.body();
                if(evStay != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("evStay", evStay);
                    FragEVStay fragment = new FragEVStay();
                    fragment.setArguments(bundle);
                    ((ActMainFrag)getActivity()).showNormalReplaceFragment(fragment, "fragEVStay");


                }
                else {
                    Log.d("EVStay", "EVStay is null");
                    showError(null);
                }
            }
            else {
                // The error body is expected to be JSON with a "message" field. A missing body,
                // invalid JSON or no such field all fall back to the generic message.
                try {
                    JSONObject jsonObject=new JSONObject(response.errorBody().string());
                    String message = jsonObject.getString("message");
                    showError(message);
                } catch (Exception e1) {
                    showError(null);
                }

            }
        }

        @Override
        public void onFailure(Call<EVStay> call, Throwable t) {
            if (getActivity() == null) return;
            dialog.dismiss();
            showError(null);
        }
    };
}
