/*
 * Scans a charging point's QR code with the camera and looks the point up on the server. It then
 * moves on to FragEVPointInfo with that point, the vehicle passed in and the parsed identifier.
 * The camera runs between onResume and onPause, and handleResult stops it as soon as a code is
 * read, so only one lookup runs at a time. Errors show a dialog whose accept pops the back stack,
 * leaving this screen.
 */
package com.ixbenor.fragments.carga_electrica;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbenor.R;
import com.ixbenor.api.models.EVPoint;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.utils.DialogHelper;
import com.google.zxing.Result;

import java.util.StringTokenizer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragRecargaElectricaCamara extends Fragment implements ZXingScannerView.ResultHandler {

    private ItemVehiculo vehicle;
    private ZXingScannerView mScannerView;
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an ActMainFrag whose application context is an AppAmersam. Both are
        // cached here for the view setup, the request and its callback.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            vehicle = bundle.getParcelable("vehicle");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_recarga_electrica_camara, container,
                false);

        // The inflated view is handed to the activity's helpers, so the drawer, notification icons
        // and keyboard hiding follow this screen.
        mActivity.setActiveView(view);

        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);

        mAppAmersam.applyFont(mActivity, view,
                mAppAmersam.getFontFile());

        mScannerView = (ZXingScannerView) view.findViewById(R.id.cameraPreview);

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mActivity.setEscanearDenuncia();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {

        // The identifier is the last "/"-separated part of the text, with any
        // "getStation?identity=" prefix removed. For example, "a/b/getStation?identity=X1" gives
        // "X1". Text with no "/" is kept whole.
        String stationID = result.getText();

        StringTokenizer tokenizer = new StringTokenizer(result.getText(), "/");
        while (tokenizer.hasMoreTokens()) {
            stationID = tokenizer.nextToken();
        }

        if(stationID.contains("getStation?identity=")) {
            stationID = stationID.replace("getStation?identity=", "");
        }

        // Copied to a final local so the anonymous callback can put it in the next fragment's
        // arguments.
        final String finalStationID = stationID;

        mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));

        // Stopped so no further codes are handled while the lookup runs. It restarts only in the
        // next onResume.
        mScannerView.stopCamera();

        Call<EVPoint> call = mAppAmersam.getAparcarApi().getEVPoint(stationID, mAppAmersam.getLoginTokenUsuario());
        call.enqueue(new Callback<EVPoint>() {
            @Override
            public void onResponse(Call<EVPoint> call, Response<EVPoint> response) {
                // The screen has gone (the activity was recreated), and its progress dialog with it.
                if (getActivity() == null) return;

                // Closes the progress dialog opened above before any outcome is handled.
                mActivity.hideProgressDialog();

                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        EVPoint evPoint = response.body();
                        FragEVPointInfo fragment = new FragEVPointInfo();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("vehicle", vehicle);
                        bundle.putParcelable("evPoint", evPoint);
                        bundle.putString("qr", finalStationID);
                        fragment.setArguments(bundle);
                        mActivity.showNormalReplaceFragment(fragment, "FragEVPointInfo");

                    }
                }
                else {
                    // The "message" field of a JSON error body is shown. If reading or parsing
                    // fails, the exception's own message is shown instead, and the generic text
                    // only when that message is null.
                    try {
                        JSONObject jsonObject=new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        showError(message);
                    } catch (Exception e1) {
                        showError(e1.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<EVPoint> call, Throwable t) {
                if (getActivity() == null) return;
                mActivity.hideProgressDialog();
                // The failure's message is shown, falling back to the generic text when it has
                // none.
                showError(t.getMessage());
            }
        });
    }

    private void showError(String error) {
        String messageError = error == null ? getString(R.string.error): error;

        DialogHelper.showErrorDialog(mActivity, messageError, new DialogHelper.DialogListener() {
            @Override
            public void onAccept() {
                // Accepting the error leaves this screen by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void startEVStay(String evPointID) {

    }
}
