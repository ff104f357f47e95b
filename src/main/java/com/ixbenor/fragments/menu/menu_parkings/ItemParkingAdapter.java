/*
 * Feeds a list view with one row per parking, showing its description, total and free places, and
 * distance. Each getView call inflates a new row, fills it from the item at that position, and
 * applies the app font. The view fields below are reassigned on every call, so they only refer to
 * the most recently built row.
 */
package com.ixbenor.fragments.menu.menu_parkings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Parking.ItemParking;

import java.util.ArrayList;
import java.util.List;

public class ItemParkingAdapter extends BaseAdapter {

    // Var Globales

    protected Activity activity;
    protected List<ItemParking> items;
    private TextView tvPlazas;
    private TextView tvPlazasLibres;
    private LinearLayout layoutPlazas;
    private LinearLayout layoutPlazasLibres;


    // Contructor

    public ItemParkingAdapter(Activity activity, ArrayList<ItemParking> items) {
        this.activity = activity;
        // Keeps the caller's list itself, so the rows follow whatever that list holds when the
        // view asks again.
        this.items = items;
    }


    // Override methods

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row id comes from the parking's own id, not from its position.
        return items.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        ItemParking item = items.get(position);


        LayoutInflater inf = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi = inf.inflate(R.layout.menu_listado_pakings_list_item, null);

        //FILL ITEM

        //Descripcion
        TextView parkingName = (TextView) vi
                .findViewById(R.id.ParkingDescripcion); // descripcion
        parkingName.setText(item.getDescripcion());

        // Plazas Disponibles
        tvPlazas = (TextView) vi.findViewById(R.id.tvPlazas);
        tvPlazasLibres = (TextView) vi.findViewById(R.id.tvPlazasLibres);
        layoutPlazas = (LinearLayout) vi.findViewById(R.id.layoutPlazas);
        layoutPlazasLibres = (LinearLayout) vi
                .findViewById(R.id.layoutPlazasLibres);
        // Both place blocks are shown for every row; only the free-places text and colour vary.
        layoutPlazas.setVisibility(View.VISIBLE);
        layoutPlazasLibres.setVisibility(View.VISIBLE);
        tvPlazas.setText("" + item.getPlazasTotales());
        tvPlazasLibres.setText("" + item.getPlazasDisponibles());
        // A negative free count means there is no data: the text turns red and the number is
        // replaced by the no-info string. A count of 0 is red, and any positive count uses the
        // other colour.
        if (item.getPlazasDisponibles() >= 0) {
            if (item.getPlazasDisponibles() == 0) {
                tvPlazasLibres.setTextColor(activity.getResources().getColor(
                        R.color.rojo));
            } else {
                tvPlazasLibres.setTextColor(activity.getResources().getColor(
                        R.color.recargaElectica));
            }
        } else {
            tvPlazasLibres.setTextColor(activity.getResources().getColor(
                    R.color.rojo));
            tvPlazasLibres.setText(activity.getBaseContext().getResources().getString(R.string.no_info_available));
        }
        //RENDERIZAR CON LAS DISTANCIAS

        TextView tvDistancia = (TextView) vi
                .findViewById(R.id.ParkingDistancia);

        // A distance of 0 hides the field. From 1000 upward the value is divided by 1000 and
        // labelled km; below 1000 it is shown unchanged and labelled m, so 850 gets the m label.
        if (item.getDistancia() != 0) {
            if (item.getDistancia() >= 1000) {
                tvDistancia.setText(activity.getResources().getString(R.string.a) + " " + item.getDistancia() / 1000 + " " + activity.getResources().getString(R.string.km));
            } else {
                tvDistancia.setText(activity.getResources().getString(R.string.a) + " " + item.getDistancia() + " " + activity.getResources().getString(R.string.m));
            }

            tvDistancia.setVisibility(View.VISIBLE);
        } else {
            tvDistancia.setText("");
            tvDistancia.setVisibility(View.GONE);
        }

        AppAmersam mAppAmersam;
        mAppAmersam = (AppAmersam) activity.getApplication();
        // The font is applied to each new row because a freshly inflated view starts with the
        // layout's own font.
        mAppAmersam.applyFont(activity, vi, mAppAmersam.getFontFile());

        return vi;
    }

}
