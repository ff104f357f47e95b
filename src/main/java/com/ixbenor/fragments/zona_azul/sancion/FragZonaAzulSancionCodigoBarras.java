/*
 * Lets the user type a penalty code for a fixed city and looks it up on the server. The city comes
 * through the constructor, selects the matching entry in a disabled spinner and decides whether
 * the town-id row is shown. The continue button prefixes the code with "0", the city id and a dash
 * unless the user already typed that prefix. It then sends the code through CnnAmersamGetSancion,
 * and the reply reaches setOnGetSancionListener, which opens FragZonaAzulSancionDatos on success
 * or shows an error dialog.
 */
package com.ixbenor.fragments.zona_azul.sancion;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnAmersamGetSancion;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.Filtro.ItemFiltro;
import com.ixbenor.objects.Sancion.ItemSancion;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FragZonaAzulSancionCodigoBarras extends Fragment
{
	/**
	 * Cast from the host in onCreate; this fragment needs an ActMainFrag host for its progress
	 * dialog and fragment swaps.
	 */
	private ActMainFrag	mActivity;
	private AppAmersam				mAppAmersam;

	private Spinner					mSpinnerFiltro;

	/**
	 * City preselected in the spinner; it stays 0 with the empty constructor, which then matches
	 * no entry unless a city has id 0.
	 */
	private int mintIdCiudad;
	
	public FragZonaAzulSancionCodigoBarras()
	{
		
	}
	
	public FragZonaAzulSancionCodigoBarras(int mintIdCiudad)
	{
		this.mintIdCiudad = mintIdCiudad;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_zona_azul_sancion_codigo_barras, container, false);

		mActivity.setActiveView(view);
		mActivity.lockUnlockNavigationDrawer(view);
		mActivity.hideShowNotificacionEstanciaIcon(view);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
		mActivity.hideSoftKeyboardOnTouch(view);
		mActivity.hideSoftKeyboardOnTouch((ScrollView) view.findViewById(R.id.Scroll));
		
		mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());

		((ImageView) view.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		((Button) view.findViewById(R.id.CodigoDeBarrasManualContinuar)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 try
				 {
					 String stringCodigo = "";
					 // The city id comes from the spinner, which setSpinnerFiltro fixes to
					 // mintIdCiudad and disables.
					 int id = ((ItemFiltro) mSpinnerFiltro.getSelectedItem()).getId();
					 // The prefix is added only when it is missing, so for city 4 typing either
					 // "678" or "04-678" sends "04-678".
					 if(!((EditText) getView().findViewById(R.id.CodigoDeBarrasManual)).getText().toString().startsWith("0" + id + "-"))
					 {
						 stringCodigo = "0" + id + "-" + ((EditText) getView().findViewById(R.id.CodigoDeBarrasManual)).getText().toString();					
					 }
					 else
					 {
						 stringCodigo = ((EditText) getView().findViewById(R.id.CodigoDeBarrasManual)).getText().toString();
					 }
					 
					 // For city 4, empty input gives "04-", exactly 3 characters, so nothing is
					 // sent and no progress dialog appears.
					 if(stringCodigo.trim().length() > 3)
					 {
						mActivity.showProgressDialog(FragZonaAzulSancionCodigoBarras.this.getResources().getString(R.string.obteniendoDatos));
		
						CnnAmersamGetSancion mCnnAmersamGetSancion = new CnnAmersamGetSancion(mActivity, setOnGetSancionListener);		
						
						// Same request as the camera screen: login token, built code and city id,
						// with the reply going to setOnGetSancionListener.
						mCnnAmersamGetSancion.getSancion(mAppAmersam.getLoginTokenUsuario(), stringCodigo, id);
					 }
				 }
				 catch(Exception e)
				 {
					 // Errors while reading the views are printed, and the button then has no
					 // other effect.
					 e.printStackTrace();
				 }
			}			
		});
		
		mSpinnerFiltro = (Spinner) view.findViewById(R.id.Filtro);
		setSpinnerFiltro();
		
		// A city id above 3 hides layoutTownId; 3 or below shows it.
		if(mintIdCiudad > 3)
			view.findViewById(R.id.layoutTownId).setVisibility(View.GONE);
		else
			view.findViewById(R.id.layoutTownId).setVisibility(View.VISIBLE);

		return view;
	}
	
	/**
	 * Adds one entry per active city from getCiudadesActivasObjects, labelled "0" plus the id
	 * (city 4 shows "04"), which matches the prefix the button adds.
	 */
	private void setSpinnerFiltro()
	{
		ArrayList<ItemFiltro> listFiltroTemp = new ArrayList<ItemFiltro>();
		List<ItemCiudadActiva> ciudadesActivas = null;

		ciudadesActivas = mAppAmersam.getCiudadesActivasObjects();

		for(ItemCiudadActiva itemCiudadActiva : ciudadesActivas)
		{
			listFiltroTemp.add(new ItemFiltro(itemCiudadActiva.getMintId(), "0" + itemCiudadActiva.getMintId()));
		}

		MySpinnerAdapter spaFiltro = new MySpinnerAdapter(getActivity(), R.layout.spinner_item, listFiltroTemp);
		mSpinnerFiltro.setAdapter(spaFiltro);

		spaFiltro.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		// Selects the entry whose id equals mintIdCiudad; if none matches the spinner keeps its
		// default first entry, and the user cannot change it once it is disabled.
		for(int i =0; i<listFiltroTemp.size();i++)
		{
			if(listFiltroTemp.get(i).getId()==mintIdCiudad)
				mSpinnerFiltro.setSelection(i);
		}

		mSpinnerFiltro.setEnabled(false);
	}

	/**
	 * Same font-applying adapter as the camera screen's, except that drop-down rows use the
	 * spinner_dropdown_item_filtro_multa layout.
	 */
	private static class MySpinnerAdapter extends ArrayAdapter<ItemFiltro>
	{
		private List<ItemFiltro>	mlistFiltros;
		private Activity			mActivity;

		private MySpinnerAdapter(Context context, int textViewResourceId, List<ItemFiltro> listTemp)
		{
			super(context, textViewResourceId, listTemp);
			mActivity = (Activity) context;
			mlistFiltros = listTemp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The spinner_item layout's root must be a TextView for this cast to hold.
			TextView v = (TextView) super.getView(position, convertView, parent);
			((AppAmersam) mActivity.getApplication()).applyFont(mActivity, v, ((AppAmersam) mActivity.getApplication()).getFontFile());
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call without reusing convertView, then given the
			// item's description.
			LayoutInflater layoutInflater = mActivity.getLayoutInflater();
			View view = layoutInflater.inflate(R.layout.spinner_dropdown_item_filtro_multa, parent, false);
			TextView label = (TextView) view.findViewById(R.id.TipoFiltroMulta);
			label.setText(mlistFiltros.get(position).getDescripcion());

			((AppAmersam) mActivity.getApplication()).applyFont(mActivity, view, ((AppAmersam) mActivity.getApplication()).getFontFile());
			return view;
		}
	}

	/**
	 * Handles the lookup reply. Flag 0 opens the details screen, and flag 9 shows the
	 * errorUsuarioBloqueado dialog. Any other value shows the errorMulta dialog.
	 */
	CnnAmersamGetSancion.OnGetSancionListener	setOnGetSancionListener	= new CnnAmersamGetSancion.OnGetSancionListener()
	{
		@Override
		public void OnGetSancion(int intFlag, ItemSancion itemSancion)
		{
			try
			{
				mActivity.hideProgressDialog();

				if(intFlag == 0)
				{
					//Verificar si lo dejo abierto o lo cerro.
					getFragmentManager().popBackStack();
					// Pops two back-stack entries, one more than the camera screen's listener,
					// before the details screen replaces the current one.
					getFragmentManager().popBackStack();
					FragZonaAzulSancionDatos fragment = new FragZonaAzulSancionDatos(itemSancion);
					mActivity.showNormalReplaceFragment(fragment, null);
				}
				else if(intFlag == 9)
				{
					// The dialog is shown before its content view and size are set, and its views
					// are looked up only after setContentView.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterAlert = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View viewAlert = (View) inflaterAlert.inflate(R.layout.custom_dialog_high_warning, null, false);

					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(viewAlert);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

					((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					
					((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}
				else
				{
					// Unlike the camera screen, both buttons of this error dialog only dismiss it,
					// leaving the user on this screen to correct the code.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterAlert = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View viewAlert = (View) inflaterAlert.inflate(R.layout.custom_dialog_high_warning, null, false);

					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(viewAlert);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorMulta);

					((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});

					((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}
			}
			catch(Exception e)
			{
				// Exceptions are only printed; the progress dialog was already hidden as the first
				// step.
				e.printStackTrace();
			}
		}
	};
}
