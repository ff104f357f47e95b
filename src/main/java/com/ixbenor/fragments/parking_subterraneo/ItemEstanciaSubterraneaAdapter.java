/*
 * Shows one row per underground parking stay with the entry date and time, plate, parking
 * description and a live elapsed-time counter, and opens map directions from the device to the
 * parked car. getView uses the view-holder pattern: a newly inflated row caches its views in an
 * ItemEstanciaSubterraneaHolder tag and gets the font once, while every call refills the data and
 * listener for its position. Location comes from the ActMainFrag host, whose calcularLatLong is
 * called when a row is inflated and whose geolocalizacion gives the device position when the
 * button is tapped.
 */
package com.ixbenor.fragments.parking_subterraneo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.ParkingEstacionamiento.ItemParkingEstacionamiento;

import java.util.ArrayList;
import java.util.Date;

public class ItemEstanciaSubterraneaAdapter extends BaseAdapter {
    protected ActMainFrag mActivity;
    protected AppAmersam mAppAmersam;
    protected ArrayList<ItemParkingEstacionamiento> items;

    public ItemEstanciaSubterraneaAdapter(ActMainFrag activity, ArrayList<ItemParkingEstacionamiento> lista, AppAmersam appAmersam) {

        mActivity = activity;
        items = lista;
        mAppAmersam = appAmersam;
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

        final ItemParkingEstacionamiento item;
        ItemEstanciaSubterraneaHolder holder = null;

        // Only new rows are inflated, and recycled rows reuse their tagged holder. The font pass
        // and the calcularLatLong call therefore run once per inflated row, not once per position.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.estacionamiento_parking_subterraneo_item, null);

            mActivity.calcularLatLong();

            //Asociar los componentes visuales el holder;
            holder = new ItemEstanciaSubterraneaHolder();
            holder.imgEncontrarMiCoche = (ImageView) convertView.findViewById(R.id.botonMiCoche);
            holder.txtFechaEntrada = (TextView) convertView.findViewById(R.id.txtFecha);
            holder.txtHoraEntrada = (TextView) convertView.findViewById(R.id.txtTiempo);
            holder.txtMatricula = (TextView) convertView.findViewById(R.id.txtMatricula);
            holder.txtTiempo = (Chronometer) convertView.findViewById(R.id.txtTiempoTranscurrido);
            holder.txtParkingDescripcion = (TextView) convertView.findViewById(R.id.txtParkingDescripcion);

            // Aplicar fuentes
            mAppAmersam.applyFont(mActivity, convertView, mAppAmersam.getFontFile());
            convertView.setTag(holder);

        } else {

            holder = (ItemEstanciaSubterraneaHolder) convertView.getTag();
        }

        // Rellenar Datos

        item = items.get(position);

        // Both texts come from the same entry Date: dd-MM-yy gives a two-digit day, month and
        // year, and HH:mm:ss gives the 24-hour time.
        holder.txtFechaEntrada.setText(mAppAmersam.dateToString(item.getEnterDate(), "dd-MM-yy"));

        holder.txtHoraEntrada.setText(mAppAmersam.dateToString(item.getEnterDate(), "HH:mm:ss"));
        holder.txtMatricula.setText(item.getPlate());

        holder.txtParkingDescripcion.setText(item.getParkingDesc());

        Log.e("Hora local ", new Date().getTime() + "");
        Log.e("Hora de estancia ", item.getEnterDate().getTime() + "");

        // Wall-clock milliseconds since entry. Because Chronometer counts from elapsedRealtime,
        // setting its base to now minus this value makes it show the time already spent. For
        // example, an entry 90000 ms ago gives base = elapsedRealtime() - 90000, and the counter
        // starts at 01:30.
        long elapsedTime = new Date().getTime() - item.getEnterDate().getTime();
        Log.e("Diferencia ", elapsedTime + "");

        holder.txtTiempo.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        // The base is reset and start is called on every bind, recycled rows included, so the
        // counter always follows the item now shown in that row.
        holder.txtTiempo.start();

        holder.imgEncontrarMiCoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("location", "         -------> abrir google maps ");
                Log.d("location", "         -------> mi latitd: " + mActivity.getMiLatitud());
                Log.d("location", "         -------> mi longtd: " + mActivity.getMiLongitud());
                Log.d("location", "         -------> car latitd: " + item.getLat());
                Log.d("location", "         -------> car longtd: " + item.getLon());
                // Because && binds tighter than ||, nothing is opened when the car's stored
                // coordinates are both "0" or when the device's latitude and longitude are both 0.
                // Otherwise a map directions view is launched.
                if ((item.getLat().equals("0") && item.getLon().equals("0"))||
                        (mActivity.geolocalizacion().getLatitud() == 0) &&
                        mActivity.geolocalizacion().getLongitud() == 0) {
                }else{
                    // The device position is passed as saddr and the car position as daddr;
                    // ACTION_VIEW lets the system choose an app that handles the URI.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + mActivity.geolocalizacion().getLatitud() + ","
                            + mActivity.geolocalizacion().getLongitud() + "&daddr=" + item.getLat()
                            + "," + item.getLon()));
                    mActivity.startActivity(intent);
                }
                // Runs whether or not directions were opened, so every tap clears the host's
                // locate-car flag.
                mActivity.setBlnLocalizarCoche(false);
            }
        });
        return convertView;
    }

    // Clase para el Patron View Holder

    class ItemEstanciaSubterraneaHolder {

        /**
         * Views cached once per inflated row so that refilling a row avoids repeated findViewById
         * lookups; txtTiempo holds the Chronometer.
         */
        ImageView imgEncontrarMiCoche;
        TextView txtFechaEntrada;
        TextView txtHoraEntrada;
        TextView txtMatricula;
        Chronometer txtTiempo;
        TextView txtParkingDescripcion;
    }
}
