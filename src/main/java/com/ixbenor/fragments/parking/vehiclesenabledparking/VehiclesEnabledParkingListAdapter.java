/*
 * Renders each parking-enabled vehicle as a list row and turns a tap on a row into the start of a
 * parking stay. getView fills a row in fixed steps: text fields, the visibility badges, the colour
 * swatch, the brand and eco-label images, the click listener, and finally the app font. A tap
 * copies the vehicle's id, QR code and display data into the shared VehicleManager singleton, then
 * opens VQRStartStayParkingFragment. The activity is cast to ActMainFrag and its application to
 * AppAmersam without checks, so the adapter only works with that host.
 */
package com.ixbenor.fragments.parking.vehiclesenabledparking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.data.VehicleManager;
import com.ixbenor.fragments.parking.startstayparking.VQRStartStayParkingFragment;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VehiclesEnabledParkingListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference; getCount, getItem and getItemId all read this same list, and getItemId
     * returns the vehicle's own id rather than the row position.
     */
    private List<ItemVehiculo> items;

    public VehiclesEnabledParkingListAdapter(Activity activity, ArrayList<ItemVehiculo> lista) {
        this.activity = activity;
        this.items = lista;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemVehiculo item = items.get(position);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing the passed convertView. Each
        // row's texts, images, listener and font are therefore set from scratch, and no state
        // carries over between positions.
        convertView = inflater.inflate(R.layout.menu_listado_vehiculos_list_item, null);

        initializeViews(item, convertView);

        initializeVisibilityViews(item, convertView);

        initializeColorView(item, convertView);

        initializeImageViews(item, convertView);

        initializeListeners(item, convertView);

        ((AppAmersam) activity.getApplication()).applyFont(activity, convertView, ((AppAmersam) activity.getApplication()).getFontFile());

        return convertView;
    }

    private void initializeViews(ItemVehiculo item, View convertView) {
        TextView brand = convertView.findViewById(R.id.txtVehiculoBrand);
        brand.setText(item.getMstrBrand());

        TextView model = convertView.findViewById(R.id.txtVehiculoModel);
        model.setText(item.getMstrModel());

        TextView descripcion = convertView.findViewById(R.id.txtVehiculoDescripcion);
        descripcion.setText(item.getDescripcion());

        TextView matricula = convertView.findViewById(R.id.txtVehiculoMatricula);
        matricula.setText(item.getMatricula());
    }

    private void initializeVisibilityViews(ItemVehiculo item, View convertView) {
        RelativeLayout layoutDefect = convertView.findViewById(R.id.layoutDefault);
        // Each of the three badges is VISIBLE or GONE from a single boolean; GONE, unlike
        // INVISIBLE, also frees the badge's space in the row.
        if (item.getDefecto()) {
            layoutDefect.setVisibility(View.VISIBLE);
        } else {
            layoutDefect.setVisibility(View.GONE);
        }

        RelativeLayout layoutElectricCar = convertView.findViewById(R.id.layoutElectricCar);
        if (item.isMblnElectrico()) {
            layoutElectricCar.setVisibility(View.VISIBLE);
        } else {
            layoutElectricCar.setVisibility(View.GONE);
        }

        RelativeLayout layoutEnabledParking = convertView.findViewById(R.id.layoutEnabledParking);
        // When the items come from VehiclesEnabledParkingFragment they are already filtered on
        // isParking, so this badge shows on every row of that screen.
        if (item.isParking()) {
            layoutEnabledParking.setVisibility(View.VISIBLE);
        } else {
            layoutEnabledParking.setVisibility(View.GONE);
        }
    }

    private void initializeColorView(ItemVehiculo item, View convertView) {
        ImageView vehicleColor = convertView.findViewById(R.id.squareColor);

        // Any exception from parsing, such as a string Color.parseColor does not recognise, hides
        // the swatch with INVISIBLE. The swatch keeps its space, so the rest of the row does not
        // shift.
        try {
            vehicleColor.setColorFilter(Color.parseColor(item.getMstrColor()));
        } catch (Exception ex) {
            vehicleColor.setVisibility(View.INVISIBLE);
        }
    }

    private void initializeImageViews(ItemVehiculo item, View convertView) {
        ImageView vehicleBrand = convertView.findViewById(R.id.ivBrand);

        try {
            // The URL is the brands_url resource followed by the brand in lower case with spaces
            // turned into underscores and a .png suffix; for example "Alfa Romeo" becomes
            // alfa_romeo.png. Exceptions, such as one from a null brand, are only printed, so the
            // row is still returned.
            Picasso.get()
                    .load(activity.getResources().getString(R.string.brands_url)+item.getMstrBrand().toLowerCase().replace(" ", "_")+".png")
                    .into(vehicleBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView vehicleEcoLabel = convertView.findViewById(R.id.ivEcoLabel);

        try {
            // The eco-label value is handed to Picasso unchanged, so it must already be a full
            // image location; as above, a failure is printed and does not stop the row.
            Picasso.get()
                    .load(item.getMstrEcoLabel())
                    .into(vehicleEcoLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeListeners(final ItemVehiculo item, View convertView) {
        LinearLayout vehicleItem = convertView.findViewById(R.id.layoutVehiculo);

        vehicleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // guardamos los datos del coche seleccionado
                VehicleManager.getInstance().setIdVehicle(item.getId());
                // All selection data is stored before the fragment switch below, so it is already
                // in VehicleManager when VQRStartStayParkingFragment is created.
                VehicleManager.getInstance().setQrCode(item.getQrCode());
                VehicleManager.getInstance().setNameBrand(activity, item.getMstrBrand());
                // The model name stored here comes from the description field, not from
                // getMstrModel, which the row displays.
                VehicleManager.getInstance().setNameModel(activity, item.getDescripcion());
                VehicleManager.getInstance().setCodeColor(item.getMstrColor());
                VehicleManager.getInstance().setRegistrationCar(activity, item.getMatricula());

                ((ActMainFrag) activity).showNormalReplaceFragment(new VQRStartStayParkingFragment(), null);
            }
        });
    }
}
