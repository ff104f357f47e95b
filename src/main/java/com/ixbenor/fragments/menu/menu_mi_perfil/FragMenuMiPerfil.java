/*
 * Shows the profile menu with personal data, vehicles and credit cards, each replacing the current
 * screen with its fragment through the host activity. When the application reports the profile as
 * not validated, a dialog offers to send a validation email. Accepting it shows a progress dialog
 * and starts a CnnSendValidationEmail request, whose result code reaches the listener field. That
 * listener hides the progress dialog and, for any nonzero code, shows an error dialog. onCreate
 * caches the activity and application used by the adapter and the email flow, and a header icon
 * opens the QR parking stay summary while such a stay is in progress.
 */
package com.ixbenor.fragments.menu.menu_mi_perfil;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSendValidationEmail;
import com.ixbenor.connections.CnnSendValidationEmail.OnEnviarCorreoVerificacionListener;
import com.ixbenor.data.StayManager;
import com.ixbenor.fragments.menu.menu_tarjeta.FragMenuTarjeta;
import com.ixbenor.fragments.menu.menu_vehiculos.FragMenuVehiculos;
import com.ixbenor.fragments.parking.estancia.ResumeStayQRCodeParkingFragment;
import com.ixbenor.fragments.registro.FragRegisterComplet;
import com.ixbenor.main.ActMainFrag;

import java.util.ArrayList;
import java.util.Arrays;

public class FragMenuMiPerfil extends Fragment{
	
	/**
	 * Positions in the menu list. They must stay in step with the order of itemList below and with
	 * the icon switch in ItemMiPerfilAdapter, which uses the same positions 0, 1 and 2.
	 */
	private static final int MENU_DATOS_PERSONALES = 0;
	private static final int MENU_VEHICULOS = 1;
	private static final int MENU_TARJETAS_CREDITO = 2;
	
	/**
	 * Cached in onCreate and used when the email button sends the user's login token.
	 */
	private AppAmersam mAppAmersam;
	ItemMiPerfilAdapter adapter;
	/**
	 * Cached in onCreate, which the fragment lifecycle runs before onCreateView, so it is already
	 * set when the adapter and the progress dialog use it.
	 */
	private ActMainFrag mActivity;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup rootContainer, final Bundle savedInstanceState) {

		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container itself.
		final View rootView = inflater.inflate(R.layout.frag_menu_mi_perfil, rootContainer, false);
		
		((ActMainFrag)getActivity()).setActiveView(rootView);
		((ActMainFrag)getActivity()).lockUnlockNavigationDrawer(rootView);
		((ActMainFrag)getActivity()).hideShowNotificacionEstanciaIcon(rootView);
		((ActMainFrag)getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
		((ActMainFrag)getActivity()).hideSoftKeyboardOnTouch(rootView);
		((AppAmersam)getActivity().getApplication()).applyFont(getActivity(),rootView,
				((AppAmersam)getActivity().getApplication()).getFontFile());

		((ActMainFrag)getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_MI_PERFIL);
		((AppAmersam)getActivity().getApplication()).applyFont(getActivity(),rootView,
				((AppAmersam)getActivity().getApplication()).getFontFile());

		// The order of these strings fixes the position each one gets, and both the click switch
		// and the adapter's icons rely on it.
		ListView mList = (ListView) rootView.findViewById(R.id.ListMiPerfil);
		ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(getResources().getString(R.string.datosPersonales),
				getResources().getString(R.string.vehiculos),getResources().getString(R.string.tarjetasDeCredito)));
	    adapter = new ItemMiPerfilAdapter(mActivity, itemList); 
	    mList.setAdapter(adapter);
	    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each entry swaps in a fresh fragment instance; any position outside 0 to 2 does
				// nothing.
				switch (position) {
					case MENU_DATOS_PERSONALES:
						// Llamamos al fragment de registro de usuario
						((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragRegisterComplet(), null);
						break;
					case MENU_VEHICULOS:
						((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragMenuVehiculos(), null);
						break;
					case MENU_TARJETAS_CREDITO:
						((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragMenuTarjeta(), null);
						break;
					default:
						break;
				}
	    	}
	      });
	    
	    // Si el perfil de usuario no se encuentra confirmado hay que mostrarlo
	    if (((AppAmersam)getActivity().getApplication()).getPerfilValidado() == false){
	    	// The dialog is built by hand from a custom layout with no title bar. Its window is
	    	// transparent so the layout's own background shows, full width and wrapped in height.
	    	// Tapping outside or the close icon only dismisses it, so the prompt appears again the
	    	// next time this view is created while the profile stays unvalidated.
	    	final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflaterDialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View rootwView = inflaterDialog.inflate(R.layout.custom_dialog_email_validation, null, false);
			
			dialog.setCanceledOnTouchOutside(true);
			
			// The findViewById lookups below only find the dialog's views because setContentView
			// has already run by then.
			dialog.show();
			dialog.setContentView(rootwView);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.cuentaPendienteValidarTitulo);
			((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.cuentaPendienteValidarTexto1);
			((TextView) dialog.findViewById(R.id.alert_text2)).setText(R.string.cuentaPendienteValidarTexto2);
			
			Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			okButton.setText(R.string.siMayus);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The prompt is dismissed first, then a progress dialog is shown that stays
					// until the listener field hides it. The request's outcome arrives at
					// setOnEnviarCorreoVerificacionListener. An exception while starting the
					// request is only printed.
					try{
						dialog.dismiss();

						// Se muestra en el progress Dialog "enviando ticket por mail".
						mActivity.showProgressDialog(getResources().getString(R.string.enviandoTiquetPorMail));
						// Establecemos el listener cnn OnEnviarCorreoVerificacion
						CnnSendValidationEmail cnnSendValidationEmail =	new CnnSendValidationEmail(getActivity(), setOnEnviarCorreoVerificacionListener);
						
						// Invocamos el metodo de envio de correo
						cnnSendValidationEmail.enviarCorreoVerificacion(mAppAmersam.getLoginTokenUsuario());

					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			
			ImageView noButton = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
			noButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	    }else{
	    	// A validated profile has nothing to send, so the validation-email text is hidden.
	    	TextView validarPerfilText = (TextView) rootView.findViewById(R.id.enviar_correo_validacion);
	    	validarPerfilText.setVisibility(View.GONE);
	    }

	    // Icono de notificaciones del menu
		final ImageView imgNotificacionEstanciaOrdinariaActiva = (ImageView) rootView.findViewById(R.id.imgNotificacionMatriculaEstacionamientoActivo);

		// Comprobamos si hay estacionamiento con QR activo
		if (StayManager.getInstance().isStayQrParkingInProgress(getContext())){
			// Si hay estancia en progreso mostramos el icono
			imgNotificacionEstanciaOrdinariaActiva.setVisibility(View.VISIBLE);
		} else {
			imgNotificacionEstanciaOrdinariaActiva.setVisibility(View.GONE);
		}

		// The click listener is attached even when the icon is hidden. A GONE view cannot be
		// tapped, so it only acts while a QR stay is in progress.
		imgNotificacionEstanciaOrdinariaActiva.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((ActMainFrag) getActivity()).showNormalReplaceFragment(new ResumeStayQRCodeParkingFragment(), null);
			}
		});
	    
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both casts require the host activity to be ActMainFrag and the application object to be
		// AppAmersam; any other type throws ClassCastException here.
		mAppAmersam = (AppAmersam)getActivity().getApplicationContext();
		mActivity = (ActMainFrag)getActivity();
	}
	
	/**
	 * Adds nothing to the default teardown; the references cached in onCreate stay set.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Created along with the fragment instance and passed to each CnnSendValidationEmail started
	 * from the dialog. Result 0 only hides the progress dialog. Result 2 shows an invalid-user
	 * error, 9 a blocked-user error, and any other code a generic send error, each after the
	 * progress dialog is hidden.
	 */
	OnEnviarCorreoVerificacionListener setOnEnviarCorreoVerificacionListener = new OnEnviarCorreoVerificacionListener() {
		
		@Override
		public void OnEnviarCorreoVerificacion(int codigoResultado) {
			try {
				if (codigoResultado == 0){
					mActivity.hideProgressDialog();
				} else {
					mActivity.hideProgressDialog();
					if (codigoResultado == 2){
						// Error dialogs cannot be closed by tapping outside; only the OK button or
						// the close icon dismisses them. getActivity() must still return the host
						// when the result arrives, because the dialog and inflater are built from
						// it.
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflaterDialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						View rootView = inflaterDialog.inflate(R.layout.custom_dialog_high_warning, null, false);
						
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(rootView);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						
						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);
						
						// This branch keeps the layout's own OK text, while the other two branches
						// set button_ok explicitly.
						Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
						okButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						ImageView noButton = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
						noButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
					}else if(codigoResultado == 9){
						// Same dialog as the branch above, differing only in the blocked-user
						// message and the OK text.
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflaterDialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						View rootView = inflaterDialog.inflate(R.layout.custom_dialog_high_warning, null, false);
						
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(rootView);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						
						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);
						
						Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
						okButton.setText(R.string.button_ok);
						okButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						ImageView noButton = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
						noButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}else{
						// Reached for any nonzero code other than 2 and 9, for example 1 or -1,
						// and shows the generic send error.
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflaterDialog = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						View rootView = inflaterDialog.inflate(R.layout.custom_dialog_high_warning, null, false);
						
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitle(R.string.error);
						dialog.show();
						dialog.setContentView(rootView);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						
						((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
						((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.errorCorreoTiquet);
						
						Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
						okButton.setText(R.string.button_ok);
						okButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							    dialog.dismiss();
							}
						});
						
						ImageView noButton = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
						noButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			} catch (Exception e) {
				// A failure while building an error dialog is printed and the progress dialog is
				// hidden again, so the user sees no error dialog for that case.
				e.printStackTrace();
				mActivity.hideProgressDialog();
				
			}
		}
	};
}
