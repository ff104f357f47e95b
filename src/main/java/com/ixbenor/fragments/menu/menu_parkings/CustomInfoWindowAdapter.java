/*
 * Supplies Google Maps info windows that keep the default frame and fill its body with a layout
 * showing the marker's title and snippet.
 */
package com.ixbenor.fragments.menu.menu_parkings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbenor.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	LayoutInflater mLayoutInflater;

	public CustomInfoWindowAdapter(LayoutInflater Inflater) {
		mLayoutInflater = Inflater;
	}

	/**
	 * Returning null makes the map use its default frame and call getInfoContents for the body.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Se usa el marco por defecto; solo se personaliza el contenido
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {

		// A new view is inflated, without a parent, on every call.
		View v = mLayoutInflater.inflate(R.layout.menu_listado_parkings_map_popup, null);

		TextView tvLat = (TextView) v.findViewById(R.id.ParkingMapPopupTitle);
		tvLat.setText(marker.getTitle());

		TextView tvLng = (TextView) v.findViewById(R.id.ParkingMapPopupSnippet);
		tvLng.setText(marker.getSnippet());

		return v;
	}
}
