/*
 * Shows one charging session and, while it is active, lets the user end it. The session arrives as
 * the "evStay" argument. onCreateView fills the fields common to both states, then calls
 * populateForActiveEVStay or populateForEndedEVStay depending on whether the session is active.
 * The active path starts a one-second timer that redraws the elapsed time, and wires the end
 * button to a confirmation dialog and the end request. A successful reply replaces the evStay
 * field and switches the same view to the ended layout. The view fields are shared by these
 * methods, so onCreateView must set them before either populate method runs.
 */
package com.ixbenor.fragments.carga_electrica;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixbenor.R;
import com.ixbenor.api.NetworkConnectionInterceptor;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.zona_azul.estancia.FragZonaAzulResume;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.utils.DialogHelper;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Display details of an evStay
 */
public class FragEVStay extends Fragment {

    /**
     * Current session. The end request's reply replaces it, and every timer tick reads it, so
     * later ticks use the new object.
     */
    EVStay evStay;
    TextView endDate, duration, cost, energyConsumed ;
    LinearLayout costContainer, endDateContainer, energyConsumedContainer, pendingLayout, relatedEVSStayTicketLayout;
    Button btnEnd;
    /**
     * Refreshes the duration every second while the session is active. It is cancelled in
     * onDestroy.
     */
    Timer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, so the caller must put the session
        // under "evStay".
        evStay = (EVStay) getArguments().getParcelable("evStay");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_ev_stay, container, false);

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        // Back goes to the start screen, not to the scanning or point info screens that led here.
        imgBack.setOnClickListener((View v) -> {
            ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragInicio(), "FragInicio");
        });

        TextView startDate = (TextView) view.findViewById(R.id.txtStartDate);
        endDate = (TextView) view.findViewById(R.id.txtEndDate);
        duration = (TextView) view.findViewById(R.id.txtDuration);
        btnEnd = (Button) view.findViewById(R.id.layFinalizarRecarga);
        cost = (TextView) view.findViewById(R.id.txtCost);
        energyConsumed = (TextView) view.findViewById(R.id.txtEnergyConsumed);
        energyConsumedContainer = (LinearLayout) view.findViewById(R.id.energyLayout);

        costContainer = (LinearLayout) view.findViewById(R.id.costLayout);
        endDateContainer = (LinearLayout) view.findViewById(R.id.endDateLayout);
        pendingLayout = (LinearLayout) view.findViewById(R.id.pendingAlertLayout);
        relatedEVSStayTicketLayout = (LinearLayout) view.findViewById(R.id.relatedTicketLayout);

        TextView licensePlate = (TextView) view.findViewById(R.id.txtPlate);
        TextView vehicleInfo = (TextView) view.findViewById(R.id.txtVehicleInfo);
        TextView evPointName = (TextView) view.findViewById(R.id.txtEvPoint);
        TextView evPointDescription = (TextView) view.findViewById(R.id.txtEvPointDescription);

        ImageView evPointInfoIcon = (ImageView) view.findViewById(R.id.ivEvPointInfoIcon);
        evPointInfoIcon.setOnClickListener((View v) -> {
            // The icon stays unclickable until the info dialog calls back, so repeated taps do not
            // stack several dialogs.
            evPointInfoIcon.setClickable(false);
            DialogHelper.showEvPointInfo(getActivity(), evStay.getEVPoint(), () -> {
                evPointInfoIcon.setClickable(true);
            });
        });

        ImageView ivBrand = (ImageView) view.findViewById(R.id.ivBrand);


        try {
            // The image URL is the brands base URL plus the brand name, lowercased with spaces
            // turned to underscores. For example, brand "Some Brand" loads "some_brand.png". Any
            // exception, such as a missing vehicle or brand name, is printed and leaves the image
            // empty.
            Picasso.get().load(getString(R.string.brands_url) + evStay.getVehicle().getBrandName().toLowerCase().replace(" ", "_") + ".png").into(ivBrand);
        }catch (Exception e) {
            e.printStackTrace();
        }

        startDate.setText(evStay.getStartTime());
        licensePlate.setText(evStay.getVehicle().getPlate());
        vehicleInfo.setText(evStay.getVehicle().getName());
        evPointName.setText(evStay.getEVPoint().getName());
        evPointDescription.setText(evStay.getEVPoint().getLocation());


        if(evStay.isActive()) {
            populateForActiveEVStay();
        }
        else {
            populateForEndedEVStay();
        }

        // The related parking ticket row appears only when the session has a zona azul stay
        // attached.
        if(evStay.getZonaAzulEstacionamiento() != null) {
            relatedEVSStayTicketLayout.setVisibility(View.VISIBLE);
            relatedEVSStayTicketLayout.setOnClickListener((View v) -> {
                FragZonaAzulResume fragment = new FragZonaAzulResume();
                Bundle bundle = new Bundle();

                ItemZonaAzulEstacionamiento item = evStay.getZonaAzulEstacionamiento();
                // The stay is given a reference back to this session before being passed on under
                // "itmZonaAzulEstacionamiento".
                item.setEVStay(evStay);

                bundle.putParcelable("itmZonaAzulEstacionamiento", item);

                fragment.setArguments(bundle);
                ((ActMainFrag) getActivity()).showNormalReplaceFragment(fragment, "FragZonaAzulResume");
            });
        }
        else {
            relatedEVSStayTicketLayout.setVisibility(View.GONE);
        }

        return view;
    }

    private void populateForActiveEVStay() {

        // INVISIBLE keeps the space of cost, energy and end date, so the layout does not shift
        // when they are shown after the session ends.
        costContainer.setVisibility(View.INVISIBLE);
        energyConsumedContainer.setVisibility(View.INVISIBLE);
        endDateContainer.setVisibility(View.INVISIBLE);
        pendingLayout.setVisibility(View.GONE);
        btnEnd.setVisibility(View.VISIBLE);

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while the confirmation dialog is up, and the dialog's
                // dismiss listener enables it again, so one tap opens at most one dialog.
                btnEnd.setEnabled(false);
                DialogHelper.showConfirmationDialog(getActivity(), getString(R.string.estanciaConfirmarTitulo),
                        getString(R.string.estanciaConfirmarStopEstancia),
                        evStay.getEVPoint().isInZonaAzul(),
                        getString(R.string.alert_zb_stay_end), new DialogHelper.DialogListener() {
                            @Override
                            public void onAccept() {

                               Dialog progressDialog = DialogHelper.showEvLoading(getContext(), DialogHelper.EVLoadingType.EV_DISCONNECTING );

                                // The end request sends the session id and the login token. Both
                                // callback paths close the loading dialog opened just above.
                                Call<EVStay> call = ((AppAmersam) getActivity().getApplication()).getAparcarApi().endEVStay(evStay.getId(), ((AppAmersam) getActivity().getApplication()).getLoginTokenUsuario());
                                call.enqueue(new Callback<EVStay>() {
                                    @Override
                                    public void onResponse(Call<EVStay> call, Response<EVStay> response) {
                                        // The screen has gone (the activity was recreated), and
                                        // its dialog with it.
                                        if (getActivity() == null) return;
                                        progressDialog.dismiss();
                                        if(response.isSuccessful()) {
                                            // The reply replaces the field, so the ended layout
                                            // and the still-running timer show the server's final
                                            // times, cost and energy.
                                            evStay = response.body();
                                            populateForEndedEVStay();
                                        }
                                        else {
                                            // A JSON error body with a "message" field is shown in
                                            // the charging error dialog. An unparseable body, or
                                            // no body at all, gives the generic error dialog.
                                            if (response.errorBody() != null) {
                                                try {
                                                    JSONObject jsonObject=new JSONObject(response.errorBody().string());
                                                    DialogHelper.showEvError(getContext(), getString(R.string.error), jsonObject.getString("message"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    DialogHelper.showErrorDialog(getActivity(), getString(R.string.error));
                                                }
                                            }
                                            else {
                                                DialogHelper.showErrorDialog(getActivity(), getString(R.string.error));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<EVStay> call, Throwable t) {
                                        if (getActivity() == null) return;
                                        progressDialog.dismiss();
                                        // A NoConnectivityException from the app's network
                                        // interceptor shows the no-internet text. Any other
                                        // failure shows the generic error.
                                        if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                                            DialogHelper.showErrorDialog(getActivity(), getString(R.string.textoSinInternet));
                                        }
                                        else {
                                            DialogHelper.showErrorDialog(getActivity(), getString(R.string.error));
                                        }

                                    }
                                });
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                btnEnd.setEnabled(true);
                            }
                        });
            }
        });

        // start the timer to refresh the duration; one left from an earlier view of this
        // fragment (back from the back stack) is stopped first
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // The first tick runs at once, then one follows every second. TimerTask runs on the
        // timer's own thread, so the text is set through runOnUiThread.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                // getActivity() is null once the fragment is detached, so a last tick after that
                // does nothing. The timer is cancelled only in onDestroy.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        duration.setText(evStay.getElapsedTime());
                    }
                });
            }
        }, 0L, 1000L);
    }

    /**
     * Runs both when the screen opens on a finished session and after the end request succeeds. It
     * must therefore set every field the active layout left hidden.
     */
    private void populateForEndedEVStay() {

        endDate.setText(evStay.getEndTime());
        endDateContainer.setVisibility(View.VISIBLE);

        // A pending session has no final figures yet, so only the pending alert shows. Otherwise
        // cost and energy are shown, energy with a " kWh" suffix, and the related ticket row is
        // hidden.
        if(evStay.isPending()) {
            pendingLayout.setVisibility(View.VISIBLE);
            costContainer.setVisibility(View.GONE);
            energyConsumedContainer.setVisibility(View.GONE);
        }
        else {
            pendingLayout.setVisibility(View.GONE);
            costContainer.setVisibility(View.VISIBLE);
            energyConsumedContainer.setVisibility(View.VISIBLE);
            relatedEVSStayTicketLayout.setVisibility(View.GONE);
            cost.setText(evStay.getCostWithCurrency());

            energyConsumed.setText(evStay.getEnergyConsumed()+" kWh");
        }

        // Set here as well as by the timer, because an ended session opened directly has no timer
        // running for it.
        duration.setText(evStay.getElapsedTime());

        // The end button is reused as a return button to the start screen, so its text, background
        // and listener are all replaced.
        btnEnd.setText(getResources().getString(R.string.volver));
        btnEnd.setBackgroundColor(getResources().getColor(R.color.verdeIniciarEstancia));
        btnEnd.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_carga_electrica, null));
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragInicio(), "FragEVStays", true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is created only for active sessions, so it may still be null here.
        if(timer != null) {
            timer.cancel();
        }
    }
}
