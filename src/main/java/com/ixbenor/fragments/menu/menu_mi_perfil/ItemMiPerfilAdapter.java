/*
 * Supplies the rows of the profile menu. Each row shows the given title string plus an icon and a
 * description chosen by the row's position. Position 1 gets the vehicles icon and text and
 * position 2 the credit-card ones. Every other position, 0 included, gets the personal-data ones,
 * so the title list must be ordered to match.
 */
package com.ixbenor.fragments.menu.menu_mi_perfil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;

import java.util.ArrayList;

public class ItemMiPerfilAdapter extends BaseAdapter {
	
	protected ActMainFrag activity;
	protected ArrayList<String> items;
	
	public ItemMiPerfilAdapter(ActMainFrag activity, ArrayList<String> items){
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
		// Ids are simply positions, since the titles have no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items.get(position);
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		// Se infla siempre una vista nueva, sin reutilizar convertView
		View vi = inflater.inflate(R.layout.menu_mi_perfil_list_item, null);
		
		((TextView)vi.findViewById(R.id.txtOpcion)).setText(item);
		
		// Follows the title order built in FragMenuMiPerfil. A fourth title would fall into the
		// default branch and get the personal-data icon and description.
		switch (position){
		
			case 1:
				((ImageView)vi.findViewById(R.id.ivOpcion)).setImageResource(R.drawable.ic_vehiculos);
				((TextView)vi.findViewById(R.id.txtDescripcion)).setText(R.string.perfilVehiculos);
				break;
			case 2:
				((ImageView)vi.findViewById(R.id.ivOpcion)).setImageResource(R.drawable.ic_credit_card);
				((TextView)vi.findViewById(R.id.txtDescripcion)).setText(R.string.perfilTarjeta);
				break;
			
			default:
				((ImageView)vi.findViewById(R.id.ivOpcion)).setImageResource(R.drawable.ic_datos_personales);
				((TextView)vi.findViewById(R.id.txtDescripcion)).setText(R.string.perfilDatosPersonales);
				break;
		}
		
		((AppAmersam)activity.getApplication()).applyFont(activity,vi, ((AppAmersam)activity.getApplication()).getFontFile());
		return vi;
	}

}
