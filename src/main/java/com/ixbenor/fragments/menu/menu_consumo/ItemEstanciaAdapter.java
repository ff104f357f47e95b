/*
 * Binds a list of ItemConsumo records to rows of an Android list view, one row per record, drawing
 * each row's icons, time text, entry date and hour, cost and place text from that record. getView
 * reuses a recycled row when the list offers one and finds its child views through a ViewHolder
 * stored as the row's tag; otherwise it inflates a new row and builds the holder. The record's
 * tipo picks the icons and the time and start labels. The date, cost and place fields are then
 * filled the same way for every tipo. Date and time formatting and the font come from the
 * AppAmersam application object.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Consumo.ItemConsumo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemEstanciaAdapter extends BaseAdapter {
    protected Activity activity;
    protected List<ItemConsumo> items;
    protected AppAmersam mAppAmersam;

    /**
     * The list is kept by reference, so changes to it appear the next time the list view queries
     * the adapter. The application context must be an AppAmersam, or the cast throws.
     */
    public ItemEstanciaAdapter(Activity activity, ArrayList<ItemConsumo> items) {
        this.activity = activity;
        this.items = items;
        mAppAmersam = (AppAmersam) activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each record's own id, not from its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free to recycle, so a new row is inflated and its
        // child views are looked up once. Recycled rows get their holder back from the tag and
        // skip those lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_listado_estancias_list_item, null);
            holder = new ViewHolder();
            holder.layItem = (LinearLayout) convertView.findViewById(R.id.layout_item_estancia);
            holder.txtTipo = (TextView) convertView.findViewById(R.id.txtTipo);
            holder.ivZoneColor = (ImageView) convertView.findViewById(R.id.ivZoneColor);
            holder.ivMini = (ImageView) convertView.findViewById(R.id.ivMini);
            holder.txtFechaEntrada = (TextView) convertView.findViewById(R.id.txtFechaEntrada);
            holder.txtHoraEntrada = (TextView) convertView.findViewById(R.id.txtHoraEntrada);
            holder.txtTiempo = (TextView) convertView.findViewById(R.id.txtTiempo);
            holder.txtCoste = (TextView) convertView.findViewById(R.id.txtCoste);
            holder.txtParkingDescripcion1 = (TextView) convertView.findViewById(R.id.txtParkingDescripcion1);
            holder.txtParkingDescripcion2 = (TextView) convertView.findViewById(R.id.txtParkingDescripcion2);
            holder.txtMatricula = (TextView) convertView.findViewById(R.id.txtMatricula);
            holder.txtInicioEstancia = (TextView) convertView.findViewById(R.id.txtInicioEstancia);
            // The font is applied only when a row is first built, because reused rows already
            // carry it.
            mAppAmersam.applyFont(activity, convertView, mAppAmersam.getFontFile());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemConsumo i = items.get(position);

        // tipo is truncated to int to pick a case. Every case sets the icon visibility and the
        // time text itself, because a reused row may still hold another record's settings.
        switch ((int)i.getTipo()){
            //Parking
            case 1:
                holder.ivZoneColor.setVisibility(View.VISIBLE);
                holder.ivMini.setImageDrawable(activity.getDrawable(R.drawable.ic_parking_mini));
                holder.ivMini.setVisibility(View.VISIBLE);
                // The elapsed time is computed by the application helper from the entry and exit
                // timestamps, with the two flags passed as they stand.
                holder.txtTiempo.setText(mAppAmersam.tiempoTranscurrido(i.getFechaHoraEntrada(),i.getFechaHoraSalida(),false,true));
                holder.txtInicioEstancia.setText(activity.getResources().getString(R.string.inicioEstancia));
                break;
            case 2:
                holder.ivZoneColor.setVisibility(View.VISIBLE);
                // Color.parseColor throws IllegalArgumentException if the record's color string
                // cannot be read as a color. SRC_IN tints the zone shape's background with that
                // color.
                holder.ivZoneColor.getBackground().setColorFilter(Color.parseColor(i.getColor()), PorterDuff.Mode.SRC_IN);
                if (i.isElectrico()){
                    holder.ivMini.setImageDrawable(activity.getDrawable(R.drawable.ic_electric_mini));
                    holder.ivMini.setVisibility(View.VISIBLE);
                }else{
                    holder.ivMini.setVisibility(View.GONE);
                }
                // For this tipo the time text is taken from the record as given instead of being
                // computed.
                holder.txtTiempo.setText(i.getMinutos());
                holder.txtInicioEstancia.setText(activity.getResources().getString(R.string.inicioEstancia));
                break;
            //Recarga electrica
            case 3:
                holder.ivZoneColor.setVisibility(View.INVISIBLE);
                holder.ivMini.setVisibility(View.VISIBLE);
                holder.ivMini.setImageDrawable(activity.getDrawable(R.drawable.ic_electric_mini));
                holder.ivMini.setColorFilter(activity.getResources().getColor(R.color.recargaElectica));
                holder.txtTiempo.setText(i.getMinutos());
                holder.txtInicioEstancia.setText(activity.getResources().getString(R.string.inicioEstancia));
                break;
            //Sancion
            case 4:
                holder.ivZoneColor.setVisibility(View.VISIBLE);
                holder.ivZoneColor.getBackground().setColorFilter(activity.getResources().getColor(R.color.third), PorterDuff.Mode.SRC_IN);
                holder.ivMini.setVisibility(View.VISIBLE);
                holder.ivMini.setImageDrawable(activity.getDrawable(R.drawable.ic_sancion_mini));
                // No time is shown here, and the start label switches to the cancellation-date
                // string.
                holder.txtTiempo.setText("");
                holder.txtInicioEstancia.setText(activity.getResources().getString(R.string.fechaAnulacion));
                break;
        }

        // The entry timestamp feeds both the date and the hour text, so an entry at 14:05 shows
        // its date as dd/MM/yy and "14:05h".
        holder.txtFechaEntrada.setText(mAppAmersam.dateToString(i.getFechaHoraEntrada(),"dd/MM/yy"));
        holder.txtHoraEntrada.setText(mAppAmersam.dateToString(i.getFechaHoraEntrada(),"HH:mm") + "h");
        // The pattern always keeps two decimals and groups thousands by the default locale: 1234.5
        // shows as "1,234.50 €" where the comma groups thousands, and 0 shows as "0.00 €".
        holder.txtCoste.setText(new DecimalFormat("#,##0.00").format(i.getTotalEuros()) + " €");
        // The cost shows only when it is above zero. INVISIBLE rather than GONE keeps the row's
        // layout unchanged for zero or negative amounts.
        if(i.getTotalEuros().compareTo(BigDecimal.ZERO) > 0){
            holder.txtCoste.setVisibility(View.VISIBLE);
        }else{
            holder.txtCoste.setVisibility(View.INVISIBLE);
        }
        // Orange marks a nonzero amount that has not been collected. Collected or zero amounts are
        // green, and a negative uncollected amount is orange even though it is hidden.
        if(!i.isCobrado() && i.getTotalEuros().doubleValue() != 0){
            holder.txtCoste.setTextColor(activity.getResources().getColor(R.color.orange));
        }else{
            holder.txtCoste.setTextColor(activity.getResources().getColor(R.color.verde));
        }
        // City and parking description go in two views, joined visually by the trailing space and
        // the leading "/ ".
        holder.txtParkingDescripcion1.setText(i.getCiudad() + " ");
        holder.txtParkingDescripcion2.setText("/ " + i.getParkingDescripcion());
        holder.txtMatricula.setText(i.getMatricula());

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row needs no further findViewById calls.
     */
    class ViewHolder {
        LinearLayout layItem;
        TextView txtTipo;
        ImageView ivZoneColor;
        TextView txtFechaEntrada;
        TextView txtHoraEntrada;
        TextView txtTiempo;
        TextView txtCoste;
        TextView txtParkingDescripcion1;
        TextView txtParkingDescripcion2;
        TextView txtMatricula;
        ImageView ivMini;
        TextView txtInicioEstancia;
    }
}
