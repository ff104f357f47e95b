/*
 * Binds a list of charging-station clusters to list-view rows, one row per cluster. Each row shows
 * the cluster name, the number of charging points, the number of free ones and a distance label.
 * The distance is shown in metres or kilometres, or hidden. The caller's list is kept by reference
 * and read by position on each count, item and view request.
 */
package com.ixbenor.fragments.menu.menu_estaciones_carga;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.api.models.Cluster;
import com.ixbenor.app.AppAmersam;

import java.util.List;

public class ItemEstacionAdapter extends BaseAdapter {
	
	protected Activity activity;
	protected List<Cluster> items;
	/**
	 * Views of the row being bound. They are overwritten on every getView call, so they always
	 * refer to the most recently bound row.
	 */
	private TextView tvPlazasTitle, tvLibresTitle, tvPlazas, tvPlazasLibres;
	private LinearLayout layoutPlazas, layoutPlazasLibres;


	public ItemEstacionAdapter(Activity activity, List<Cluster> items){
		this.activity = activity;
		this.items = items;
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
	public long getItemId(int position){
		// Row ids come from the cluster's own id, not from its position in the list.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cluster cluster = items.get(position);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row still carries the previous cluster's texts, colour and visibility, so
		// every field below is set again instead of only on first inflation.
		View vi = convertView;
		if(convertView == null){
			vi = inflater.inflate(R.layout.menu_listado_pakings_list_item, null);
		}

		
		((TextView)vi.findViewById(R.id.ParkingDescripcion)).setText(cluster.getName());
		tvPlazasTitle = (TextView) vi.findViewById(R.id.tvPlazasTitle);
		tvLibresTitle = (TextView) vi.findViewById(R.id.tvLibresTitle);
		tvPlazas = (TextView) vi.findViewById(R.id.tvPlazas);
		tvPlazasLibres = (TextView) vi.findViewById(R.id.tvPlazasLibres);
		layoutPlazas = (LinearLayout) vi.findViewById(R.id.layoutPlazas);
		layoutPlazasLibres = (LinearLayout) vi.findViewById(R.id.layoutPlazasLibres);
		tvPlazasTitle.setText(activity.getResources().getString(R.string.cargadores));
		tvLibresTitle.setText(activity.getResources().getString(R.string.libres2));

		layoutPlazas.setVisibility(View.VISIBLE);
		layoutPlazasLibres.setVisibility(View.VISIBLE);
		tvPlazas.setText(cluster.getEvPoints().size()+"");
		tvPlazasLibres.setText(cluster.getFreeEVPoints().size()+"");

		// The free count is coloured whenever the cluster has at least one charging point, even if
		// none is free, and gray only when it has none. For example, 4 points with 0 free still
		// shows 0 in the charging colour.
		if (cluster.getEvPoints().size() > 0) {
			tvPlazasLibres.setTextColor(activity.getResources().getColor(R.color.recargaElectica));
		} else {
			tvPlazasLibres.setTextColor(activity.getResources().getColor(R.color.gray));
		}

		TextView tvDistancia = (TextView)vi.findViewById(R.id.ParkingDistancia);
		// A distance of zero or less hides the label. Below 1000 it is shown as is in metres, so
		// 850 gives "850 m"; otherwise it is divided by 1000 and shown with "km".
		if(cluster.getDistance()>0){
			if (cluster.getDistance() < 1000) {
				tvDistancia.setText(cluster.getDistance() + " m");
			} else {
				tvDistancia.setText((cluster.getDistance()/1000) + " km");
			}
			tvDistancia.setVisibility(View.VISIBLE);
		} else {
			tvDistancia.setVisibility(View.GONE);
		}
		
		((AppAmersam)activity.getApplication()).applyFont(activity,vi, ((AppAmersam)activity.getApplication()).getFontFile());
		return vi;
	}
}
