/*
 * Shows the electric vehicles saved on the device in a spinner, previews the selected vehicle's
 * brand logo and eco label, and starts the QR scan of a charging station. onCreate caches the host
 * activity and the application, and onCreateView relies on both to register the view, build the
 * spinner from the local database and wire the buttons. The scan button opens the camera fragment
 * directly when camera permission is already granted; otherwise it asks for the permission and
 * leaves the next step to the activity. The chosen vehicle is passed to the camera fragment as a
 * parcelable argument.
 */
package com.ixbenor.fragments.carga_electrica;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Enum.EnumTipoAccion;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragSeleccionarEstacionCarga extends Fragment
{
    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;
    Spinner mspinnerVehiculos;
    private ImageView ivBrand;
    private ImageView ivEcoLabel;


    public FragSeleccionarEstacionCarga()
    {
    }

    /**
     * Loads the electric vehicles from the local database and installs them as the spinner's
     * adapter; mspinnerVehiculos must already be bound, which is why this runs at the end of
     * onCreateView.
     */
    private void setSpinnersVehiculos(View view)
    {
        DAO dao = new DAO(getActivity());
        // The database stays open only for the two queries and is closed before the adapter is
        // built, so the list is fully read by then.
        dao.openDB();

        ArrayList<ItemVehiculo> Listavehiculos = dao.Vehiculos().getVehiculoElectrico();

        dao.Vehiculos().getVehiculoDefecto();

        dao.closeDB();

        // mActivity is passed rather than the application context because the adapter casts its
        // context to Activity.
        MySpinnerVehiculosAdapter dataAdapter = new MySpinnerVehiculosAdapter(mActivity, R.layout.spinner_item, Listavehiculos);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mspinnerVehiculos.setAdapter(dataAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_inicio_recarga_electrica, container, false);

        // Registers this view and fragment with the host activity so that its drawer, notification
        // icons, keyboard handling and progress dialog act on the current screen.
        mActivity.setActiveView(view);

        mActivity.hideProgressDialog();
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mActivity.setFragment(this);

        mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

        mspinnerVehiculos = (Spinner) view.findViewById(R.id.vehiculosElectricos);

        Button btnEscaner = view.findViewById(R.id.EscanearCodigoQr);
        btnEscaner.setClickable(true);
        ImageView back = view.findViewById(R.id.imgBack);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragInicio frag= new FragInicio();
                mActivity.showNormalReplaceFragment(frag, "FragInicio");
            }
        });

        // With camera permission granted, the scan button opens the camera fragment at once.
        // Otherwise it stores INICIAR_RECARGA as the activity's pending action before the
        // permission request, and the activity continues once the user answers.
        btnEscaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    {
                        escanearCodigoQR();
                    }
                    else
                    {
                        mActivity.setTipoAccion(EnumTipoAccion.INICIAR_RECARGA);
                        // Request code PERMISSION_CAMERA must match the one the activity checks in its
                        // permission result handler.
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, ActMainFrag.PERMISSION_CAMERA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ivEcoLabel = view.findViewById(R.id.ivEcoLabel);
        ivBrand = view.findViewById(R.id.ivBrand);

        // The listener is set before the adapter, so the initial selection made when the list is
        // installed also loads both images.
        mspinnerVehiculos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    // The logo URL is the brands_url string, then the brand in lower case with
                    // spaces turned into underscores, then a .png suffix; for example, brand "Land
                    // Rover" gives land_rover.png. Each load has its own try, so a failure here,
                    // such as a null brand, still lets the eco label load.
                    Picasso.get().load(getString(R.string.brands_url) + ((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getMstrBrand().toLowerCase().replace(" ", "_")+".png").into(ivBrand);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Picasso.get().load(((ItemVehiculo) mspinnerVehiculos.getSelectedItem()).getMstrEcoLabel()).into(ivEcoLabel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Called last so that the selection listener above is already in place when the adapter is
        // set.
        setSpinnersVehiculos(view);

        return view;
    }
    /**
     * Tells the activity that a charging-station scan is starting, then replaces this screen with
     * the camera fragment and hands it the selected vehicle under the "vehicle" key.
     */
    public void escanearCodigoQR()
    {
        mActivity.setEscanearEstacionCarga();
        ItemVehiculo vehiculo = (ItemVehiculo) mspinnerVehiculos.getSelectedItem();
        Bundle ofertaBundle = new Bundle();
        ofertaBundle.putParcelable("vehicle", vehiculo);
        FragRecargaElectricaCamara frag = new FragRecargaElectricaCamara();
        frag.setArguments(ofertaBundle);
        mActivity.showNormalReplaceFragment(frag, "FragRecargaElectricaCamara");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both casts assume the Application class is AppAmersam and the host is ActMainFrag;
        // onCreateView uses these fields, so they must be set here first.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();

        mActivity = (ActMainFrag) getActivity();
    }

    /**
     * Spinner adapter that applies the app font to the closed spinner view and to every dropdown
     * row; both row layouts must have a TextView root for the casts below to hold.
     */
    private static class MySpinnerVehiculosAdapter extends ArrayAdapter<ItemVehiculo>
    {
        private Activity mActivity;
        private AppAmersam mAppAmersam;

        private MySpinnerVehiculosAdapter(Context applicationContext, int spinner_item, ArrayList<ItemVehiculo> listavehiculos)
        {
            super(applicationContext,spinner_item, listavehiculos);
            // The context must be an Activity, because it is cast here and its Application is read
            // to get the font.
            mActivity = (Activity)applicationContext;
            mAppAmersam = (AppAmersam) mActivity.getApplication();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView v = (TextView) super.getView(position, convertView, parent);
            mAppAmersam.applyFont(mActivity, v, mAppAmersam.getFontFile());
            return v;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            mAppAmersam.applyFont(mActivity, v, mAppAmersam.getFontFile());
            return v;
        }
    }

}
