/*
 * Binds ItemSaldo records to rows of a list view, showing each record's amount, expiry date, two
 * descriptions and an arrow. getView recycles rows through a ViewHolder held in the row tag. It
 * formats the amount, then reads the formatted text back as a number to choose a plus sign and a
 * color. Rows alternate between two background shades by position.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.objects.Consumo.ItemSaldo;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

public class ItemSaldoAdapter extends BaseAdapter {
    protected Activity activity;
    protected List<ItemSaldo> items;
    protected AppAmersam mAppAmersam;

    /**
     * The list is kept by reference, and the application context must be an AppAmersam for the
     * cast to succeed.
     */
    public ItemSaldoAdapter(Activity activity, ArrayList<ItemSaldo> items) {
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
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, and the font applied, only when no recycled row is offered.
        // Otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_listado_saldos_list_item, null);
            holder = new ViewHolder();
            holder.layItem = (LinearLayout) convertView.findViewById(R.id.layout_item_saldo);
            holder.txtPuntos = (TextView) convertView.findViewById(R.id.txtValor);
            holder.txtFechaCaducidad = (TextView) convertView.findViewById(R.id.txtFechaCaducidad);
            holder.txtDescripcion = (TextView) convertView.findViewById(R.id.txtDescripcion);
            holder.txtDescripcionCiudad = (TextView) convertView.findViewById(R.id.txtDescripcionCiudad);
            holder.ivFlecha = (ImageView) convertView.findViewById(R.id.arrow_go_estancia);
            mAppAmersam.applyFont(activity, convertView, mAppAmersam.getFontFile());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemSaldo i = items.get(position);

        holder.txtFechaCaducidad.setText(mAppAmersam.dateToString(i.getFechaCaducidad(),"dd/MM/yy"));

        // The amount gets two decimals with a euro sign appended, so 12.5 gives "12.50€".
        DecimalFormat formato = new DecimalFormat("#,##0.00");
        holder.txtPuntos.setText(formato.format(i.getPuntos())+"\u20ac");
        // The text is read back and its last character, the euro sign, is cut off before parsing,
        // so "12.50€" parses as 12.5. Using the same pattern accepts the grouping separators it
        // wrote, so "1,234.50" gives 1234.5.
        String importe = holder.txtPuntos.getText().toString();
        // Parse with the same format so grouping separators are handled
        Number valor = formato.parse(importe.substring(0,importe.length()-1), new ParsePosition(0));
        // The ParsePosition form of parse returns null instead of throwing when nothing parses.
        // That case counts as zero, which adds no sign and no color change.
        double puntos = valor != null ? valor.doubleValue() : 0.00;
        // Positive amounts get a leading "+" and turn green, as in "+12.50€". Negative amounts
        // already carry "-" from the format and turn red.
        if(puntos>0.00){
            holder.txtPuntos.setText("+"+holder.txtPuntos.getText());
            holder.txtPuntos.setTextColor(Color.rgb(5, 193, 124));
        }
        if(puntos<0.00){
            holder.txtPuntos.setTextColor(Color.rgb(239, 83, 105));
        }

        holder.txtDescripcion.setText(i.getDescripcion());

        holder.txtDescripcionCiudad.setText(i.getDescripcionCiudad());

        // The arrow appears only when the record links to an estancia id above zero. GONE removes
        // its space otherwise.
        if(i.getIdEstancia() > 0){
            holder.ivFlecha.setVisibility(View.VISIBLE);
        }else{
            holder.ivFlecha.setVisibility(View.GONE);
        }

        // Even positions get white at alpha 50 and odd positions are fully transparent, so rows 0,
        // 2, 4 look lighter than rows 1, 3, 5.
        if (position % 2 != 0) {
            holder.layItem.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else {
            holder.layItem.setBackgroundColor(Color.argb(50, 255, 255, 255));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout layItem;
        TextView txtPuntos;
        TextView txtFechaCaducidad;
        TextView txtDescripcion;
        TextView txtDescripcionCiudad;
        ImageView ivFlecha;
    }
}
