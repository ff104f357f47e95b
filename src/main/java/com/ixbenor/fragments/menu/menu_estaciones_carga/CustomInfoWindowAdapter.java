/*
 * Builds the inner content of a Google Maps marker info window. It inflates the station popup
 * layout and copies the marker's title and snippet into its two text views, and the Maps API keeps
 * drawing its default frame around that content.
 */
package com.ixbenor.fragments.menu.menu_estaciones_carga;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbenor.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflater passed in by the caller and used on every info window opening.
     */
    LayoutInflater mLayoutInflater;

    CustomInfoWindowAdapter(LayoutInflater layoutInflater){
        mLayoutInflater = layoutInflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the Maps API keep its default window frame and call getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // 1. Getting a view from a layout resource:
        View myContentsView = mLayoutInflater.inflate(R.layout.menu_listado_stations_map_popup, null);

        // 2. Getting references to the TextView:
        TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.StationMapPopupTitle));
        TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.StationMapPopupSnippet));

        // 3. Setting the title and snippet String to the TextViews.
        tvTitle.setText(marker.getTitle());
        tvSnippet.setText(marker.getSnippet());

        // A new view with no parent is inflated on every call, so nothing carries over between
        // markers, and a snippet containing a line break is shown on several lines.
        return myContentsView;

    }

}
