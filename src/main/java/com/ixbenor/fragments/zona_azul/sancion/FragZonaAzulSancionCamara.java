/*
 * Scans a penalty barcode with the device camera, looks it up on the server and then opens the
 * details screen or an error flow. The camera runs from onResume to onPause. handleResult stops
 * the camera, shows a progress dialog, builds the lookup code from mintIdCiudad and sends it
 * through CnnAmersamGetSancion, whose reply reaches setOnGetSancionListener. On success the
 * listener replaces this screen with FragZonaAzulSancionDatos. On a read error its dialog opens
 * showPopup, where the user picks a city from the list that setSpinner fills and then continues on
 * the manual-entry or camera screen.
 */
package com.ixbenor.fragments.zona_azul.sancion;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnAmersamGetSancion;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.Enum.EnumTipoAccion;
import com.ixbenor.objects.Filtro.ItemFiltro;
import com.ixbenor.objects.Sancion.ItemSancion;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera screen for reading a penalty barcode; the city id given before opening it decides how the
 * scanned text is prefixed.
 */
@SuppressWarnings("deprecation")
public class FragZonaAzulSancionCamara extends Fragment implements ZXingScannerView.ResultHandler
{
	/**
	 * Host activity cast to ActMainFrag in onCreate, so this fragment only works inside that
	 * activity; it owns the progress dialog and the fragment swaps.
	 */
	private ActMainFrag		mActivity;
	private AppAmersam		mAppAmersam;

	private ZXingScannerView	mScannerView;
	private Spinner				mSpinnerCiudades;
	/**
	 * City id used both to build the lookup code and as a request argument; it stays 0 when the
	 * empty constructor is used, including when Android recreates the fragment, and is overwritten
	 * by the popup's OK button.
	 */
	int mintIdCiudad;

	public FragZonaAzulSancionCamara()
	{
		
	}
	
	/**
	 * Used by the city popup to open the camera screen for the chosen city.
	 */
	public FragZonaAzulSancionCamara(int mintIdCiudad)
	{
		this.mintIdCiudad = mintIdCiudad;		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both casts run before onCreateView reads these fields and throw ClassCastException if
		// the application or activity is of another class.
		mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.frag_zona_azul_sancion_camara, container, false);
		
		// Lets the host activity set up its shared chrome (drawer lock, notification icons,
		// keyboard hiding) for this screen's root view.
		mActivity.setActiveView(view);
		mActivity.lockUnlockNavigationDrawer(view);
		mActivity.hideShowNotificacionEstanciaIcon(view);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
		mActivity.hideSoftKeyboardOnTouch(view);
		
		mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());
		
		// Kept as a field because onResume, onPause and handleResult all drive the camera through
		// it.
		mScannerView = ((ZXingScannerView) view.findViewById(R.id.cameraPreview));
		
		((ImageView) view.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});
		
		mActivity.setEscanearDenuncia();

		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The handler is registered before the camera starts so the first decoded frame reaches
		// handleResult.
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Releasing the camera on pause frees it for other apps; onResume restarts it and
		// registers the handler again.
		mScannerView.stopCamera();
	}
	
	@Override
	public void handleResult(Result rawResult)
	{
		Log.v("SCAN RESULT", rawResult.getText());
		Log.v("SCAN RESULT", rawResult.getBarcodeFormat().toString());
		mActivity.showProgressDialog(getString(R.string.buscandoSancion));
		// Stopping the camera here means one code is handled per resume; scanning only starts
		// again after the fragment pauses and resumes.
		mScannerView.stopCamera();

		CnnAmersamGetSancion mCnnAmersamGetSancion = new CnnAmersamGetSancion(mActivity, setOnGetSancionListener);
		// Example: with city 5 and scanned text "12345" the code sent is "05-12345", while with
		// city 2 it is "12345" unchanged.
		String strIdDenuncia = "";
		
		// A partir de la ciudad 3 el codigo leido se antepone con el id de ciudad
		if(mintIdCiudad < 3)
			strIdDenuncia = rawResult.getText();
		else
			strIdDenuncia = "0" + mintIdCiudad + "-" + rawResult.getText();

		// Sends the login token, the built code and the city id; the reply arrives later at
		// setOnGetSancionListener, which hides the progress dialog shown above.
		mCnnAmersamGetSancion.getSancion(mAppAmersam.getLoginTokenUsuario(), strIdDenuncia, mintIdCiudad);
	}
	
	/**
	 * Shows a full-window popup for choosing a city. With manual true, OK opens
	 * FragZonaAzulSancionCodigoBarras. With false, it opens this camera screen, or first requests
	 * CAMERA permission if it is not yet granted. Exceptions while building the popup are only
	 * printed.
	 */
	private void showPopup(View parent, boolean manual)
	{

		try
		{
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View layout = inflater.inflate(R.layout.frag_popup_sancion_manual, null);
			final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		      
			
			
			((TextView) layout.findViewById(R.id.alert_title)).setText(getString(R.string.atencion));		
			((TextView) layout.findViewById(R.id.alert_text)).setText(getString(R.string.seleccionarCiudadSancion));
			
			((ImageView) layout.findViewById(R.id.imgClose)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{			
					pw.dismiss();
				}
			});
			
			((Button) layout.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{			
					try
					{
						// The selected item is an ItemFiltro whose id is the city id set in
						// setSpinner; writing it to the field also changes the city for any later
						// scan on this instance.
						mintIdCiudad =((ItemFiltro) mSpinnerCiudades.getSelectedItem()).getId();						
						pw.dismiss();
						
						
						if(manual)
						{
							Fragment fragment = new FragZonaAzulSancionCodigoBarras(mintIdCiudad);
							mActivity.showNormalReplaceFragment(fragment, null);
						}
						else
						{
							if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
							{
								// The action type is stored before the permission request so the
								// activity knows which screen to open when the result for request
								// code PERMISSION_CAMERA arrives.
								mActivity.setTipoAccion(EnumTipoAccion.ESCANEAR_SANCION);
								ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.CAMERA }, ActMainFrag.PERMISSION_CAMERA);
							}
							else
							{
								Fragment fragment = new FragZonaAzulSancionCamara(mintIdCiudad);
								mActivity.showNormalReplaceFragment(fragment, null);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						mActivity.hideProgressDialog();
						// Any failure in this handler hides the progress dialog and shows a toast,
						// so the user is not left behind the progress dialog.
						Toast.makeText(mActivity, "ERROR CATCH", Toast.LENGTH_LONG).show();
					}									
				}
			});
			
			// Must be assigned before setSpinner, which sets the adapter on this field.
			mSpinnerCiudades = (Spinner) layout.findViewById(R.id.spinnerCiudad);
			setSpinner();
			
		      pw.setFocusable(true);
		      // A background drawable together with focusable lets the popup be dismissed by a
		      // touch outside it or by the back key.
		      pw.setBackgroundDrawable(new ColorDrawable());
		      // At MATCH_PARENT size and offset 0,0 the popup covers the window; parent only
		      // supplies the window it attaches to.
		      pw.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Spinner adapter that applies the app font to the closed spinner and to each drop-down row,
	 * which shows the item's description.
	 */
	private static class MySpinnerAdapter extends ArrayAdapter<ItemFiltro>
	{
		private List<ItemFiltro>	mlistFiltros;
		private Activity			mActivity;

		private MySpinnerAdapter(Context context, int textViewResourceId, List<ItemFiltro> listTemp)
		{
			super(context, textViewResourceId, listTemp);
			// The context must be an Activity or this cast throws; the font calls go through its
			// Application.
			mActivity = (Activity) context;
			mlistFiltros = listTemp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// ArrayAdapter's default view is cast to TextView, so the spinner_item layout's root
			// must be a TextView.
			TextView v = (TextView) super.getView(position, convertView, parent);
			((AppAmersam) mActivity.getApplication()).applyFont(mActivity, v, ((AppAmersam) mActivity.getApplication()).getFontFile());
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			mActivity.getLayoutInflater();
			// A new row is inflated on every call without reusing convertView, then given the
			// item's description.
			View view = LayoutInflater.from(mActivity).inflate(R.layout.spinner_dropdown_item_filtro_ciudades, parent, false);
			TextView label = (TextView) view.findViewById(R.id.TipoCiudadDescripcion);
			label.setText(mlistFiltros.get(position).getDescripcion());

			((AppAmersam) mActivity.getApplication()).applyFont(mActivity, view, ((AppAmersam) mActivity.getApplication()).getFontFile());
			return view;
		}
	}
	
	/**
	 * Adds one entry per city from getCiudades, with the city id as value and its name as label;
	 * mSpinnerCiudades must already be assigned, as showPopup does first.
	 */
	public void setSpinner()
	{
		ArrayList<ItemFiltro> listFiltroTemp = new ArrayList<ItemFiltro>();
		List<ItemCiudadActiva> ciudadesActivas = null;
		listFiltroTemp.clear();
		
		ciudadesActivas = mAppAmersam.getCiudades();

		for(ItemCiudadActiva itemCiudadActiva : ciudadesActivas)
		{
			listFiltroTemp.add(new ItemFiltro(itemCiudadActiva.getMintId(), itemCiudadActiva.getMstrNombre()));
		}
		
		MySpinnerAdapter spaFiltro = new MySpinnerAdapter(mActivity, R.layout.spinner_item, listFiltroTemp);
		spaFiltro.setDropDownViewResource(R.layout.spinner_dropdown_item);

		mSpinnerCiudades.setAdapter(spaFiltro);
	}

	/**
	 * Handles the lookup reply. Flag 0 opens the details screen, and flag 9 shows the
	 * errorUsuarioBloqueado dialog. Any other value shows a read-error dialog whose two buttons
	 * both open the city popup in manual mode.
	 */
	CnnAmersamGetSancion.OnGetSancionListener	setOnGetSancionListener	= new CnnAmersamGetSancion.OnGetSancionListener()
	{
		@Override
		public void OnGetSancion(int intFlag, ItemSancion itemSancion)
		{
			try
			{
				mActivity.hideProgressDialog();

				// On success this screen is popped and FragZonaAzulSancionDatos is shown with the
				// returned ItemSancion.
				if(intFlag == 0)
				{
					//Verificar si lo dejo abierto o lo cerro.
					getFragmentManager().popBackStack();

					FragZonaAzulSancionDatos fragment = new FragZonaAzulSancionDatos(itemSancion);
					mActivity.showNormalReplaceFragment(fragment, null);
				}
				else if(intFlag == 9)
				{
					// The dialog is shown before its content view and window size are set, and its
					// text views and buttons are looked up only after setContentView.
					final Dialog dialog = new Dialog(mActivity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterAlert = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
					final Dialog dialog = new Dialog(mActivity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflaterAlert = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View viewAlert = (View) inflaterAlert.inflate(R.layout.custom_dialog_high_warning, null, false);

					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(viewAlert);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
					((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.textoErrorLecturaCodigoBarras);

					((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Opens the city popup anchored on this fragment's root view, so the
							// user can type the code instead.
							showPopup(getView(), true);							
							dialog.dismiss();
						}
					});
					
					((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showPopup(getView(), true);							
							dialog.dismiss();
						}
					});
				}
			}
			catch(Exception e)
			{
				// Exceptions here are only printed; the progress dialog was already hidden as the
				// first step.
				e.printStackTrace();
			}
		}
	};
}
