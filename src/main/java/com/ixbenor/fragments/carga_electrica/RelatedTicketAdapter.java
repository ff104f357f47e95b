/*
 * Feeds a two-column list of related EV stay ticket fields, where each row pairs two consecutive
 * payload items and shows each item's label next to its value.
 */
package com.ixbenor.fragments.carga_electrica;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.api.models.RelatedEVStayTicketPayloadItem;

import java.util.List;

public class RelatedTicketAdapter extends BaseAdapter {

    List<RelatedEVStayTicketPayloadItem> items;

    public RelatedTicketAdapter(List<RelatedEVStayTicketPayloadItem> items) {
        this.items=items;
    }

    // Each row shows two consecutive items; an odd trailing item is dropped
    @Override
    public int getCount() {
        if (items.size() % 2 == 0) {
            return items.size() / 2;
        } else {
            return (items.size() - 1) / 2;
        }

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_dialog_related_ticket_list_item, viewGroup, false);
        }

        TextView label1 = (TextView) view.findViewById(R.id.label1);
        TextView label2 = (TextView) view.findViewById(R.id.label2);
        TextView value1 = (TextView) view.findViewById(R.id.value1);
        TextView value2 = (TextView) view.findViewById(R.id.value2);
        RelatedEVStayTicketPayloadItem item1 = items.get(i * 2);
        RelatedEVStayTicketPayloadItem item2 = items.get(i * 2 + 1);
        label1.setText(item1.getLabel());
        label2.setText(item2.getLabel());
        value1.setText(item1.getValue());
        value2.setText(item2.getValue());
        return view;
    }



}
