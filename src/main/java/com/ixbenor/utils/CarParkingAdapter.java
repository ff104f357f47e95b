/*
 * Binds a list of vehicles to list rows. Each row shows brand plus model, the plate, a swatch
 * tinted from the vehicle's color string, and a brand logo that Picasso loads from a URL built
 * from a string resource. Vehicles flagged as parking get a green select button and a "1" in the
 * selection text. Row ids come from each vehicle's own id.
 */
package com.ixbenor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CarParkingAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<ItemVehiculo> items;

    public CarParkingAdapter(Activity activity, ArrayList<ItemVehiculo> items) {
        this.activity = activity;
        this.items = items;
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
        View v;
        ItemVehiculo item = items.get(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so changes made for one position, such as the green
        // button, never show up on another position.
        v = inflater.inflate(R.layout.list_view_activate_carparking, null);

        TextView textViewNameCar = v.findViewById(R.id.textViewNameCar);

        textViewNameCar.setText(item.getMstrBrand() + " " + item.getMstrModel());

        TextView textViewPlate = v.findViewById(R.id.textViewPlate);
        textViewPlate.setText(item.getMatricula());

        ImageView imageViewColor = v.findViewById(R.id.imageViewColor);
        try {
            // parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or names such as "red". An
            // unparsable or null value ends up in the catch, which hides the swatch. INVISIBLE
            // keeps the swatch's space, so the row layout does not shift.
            imageViewColor.setColorFilter(Color.parseColor(item.getMstrColor()));
        } catch (Exception e) {
            imageViewColor.setVisibility(View.INVISIBLE);
        }

        TextView textViewTextColor = v.findViewById(R.id.textViewTextColor);

        ImageView ivBrand = v.findViewById(R.id.ivBrand);
        try {
            // The logo file name is the brand in lower case with spaces turned into underscores,
            // so "Land Rover" becomes land_rover.png appended to brands_url. A null brand throws,
            // which is only logged, and the logo stays empty.
            Picasso.get().load(activity.getResources().getString(R.string.brands_url) + item.getMstrBrand().toLowerCase().replace(" ", "_") + ".png").into(ivBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only parking vehicles are changed here. The others keep the layout's default button and
        // text.
        if (item.isParking()) {
            Button btnSelect = v.findViewById(R.id.buttonSelect);

            TextView tvSelect = v.findViewById(R.id.textViewSelected);
            tvSelect.setText("1");

            btnSelect.setBackgroundResource(R.drawable.green_button);
        }

        return v;
    }

}
