/*
 * Drives the settings screen. It shows the stored profile preferences and lets the user flip the
 * RecibirTicket and ConfirmarEstancia switches, pick a language or a MinutosAvisoZonaAzul value
 * from context menus, open the legal texts, change the server environment when the user is a
 * tester, and end the session. Every profile change follows the same steps. It first loads the
 * whole stored profile into the m-prefixed pending fields, with one value replaced, then shows a
 * progress dialog and sends the full profile through CnnSetPerfilUsuario. Only when that listener
 * receives code 0 are the pending fields written back to AppAmersam, persisted and repainted. The
 * legal texts and CnnDelDispositivo follow the same request-then-listener pattern, and non-zero
 * codes open a custom warning dialog whose message depends on the code.
 */
package com.ixbenor.fragments.menu.menu_ajustes;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnDelDispositivo;
import com.ixbenor.connections.CnnGetTextosLegales;
import com.ixbenor.connections.CnnSetPerfilUsuario;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.TextoLegal.ItemTextoLegal;
import com.suke.widget.SwitchButton;

import java.io.File;

public class FragMenuAjustes extends Fragment
{
	private AppAmersam	mAppAmersam;
	private ActMainFrag mActivity;

	/**
	 * Bound in onCreateView. pintarDatos sets their checked state from the stored profile, not
	 * from the pending fields below.
	 */
	private SwitchButton recibirTicket;
	private SwitchButton confirmarEstancia;
	private SwitchButton switchEnvButton;
	/**
	 * These are the pending profile values. Each save path fills all of them before sending its
	 * request, and the set-profile listener copies all of them into AppAmersam on success. They
	 * must therefore hold the complete intended profile, not just the changed value.
	 */
	private String mstrIdioma;
	private boolean mblnRecibirTicket;
	private boolean mblnConfirmacionEstancia;
	private boolean mblnNotificaciones;
	private boolean mblnValidado;
	private int mintMinutosAvisoZonaAzul;

	/**
	 * Context-menu group ids. onContextItemSelected tells the two menus apart by group, because
	 * their item ids overlap: the first language and the 0-minute entry both use id 0.
	 */
	private final int MENU_IDIOMA = 1;
	private final int MENU_MINUTOS_ALERTA_ZONA_AZUL = 2;

	/**
	 * Repaints the labels from AppAmersam's stored profile. After a save it only shows new values
	 * if it runs after the setters. If the stored language is empty, the label shows the display
	 * name of "es" instead. Any exception, such as a null view, is printed, and the labels after
	 * the failing step are left as they were.
	 */
	private void pintarDatos(View view)
	{
		try
		{
			// Reading straight from AppAmersam means an unsaved or failed change is undone on
			// screen at the next repaint.
			recibirTicket.setChecked(mAppAmersam.getPerfilRecibirTicket());
			confirmarEstancia.setChecked(mAppAmersam.getPerfilConfirmacionEstancia());

			if (!mAppAmersam.getPerfilIdioma().isEmpty())
			{
				TextView textIdioma = (TextView) view.findViewById(R.id.Idioma);
				textIdioma.setText(mAppAmersam.getLanguageName(mAppAmersam.getPerfilIdioma()));
			} else
			{
				TextView textIdioma = (TextView) view.findViewById(R.id.Idioma);
				textIdioma.setText(mAppAmersam.getLanguageName("es"));
			}

			TextView textMinutosAvisoZonaAzul = (TextView) view.findViewById(R.id.MinutosAvisoZonaAzul);
			// Builds the number, a space, then the R.string.min text; a stored 15 becomes "15 "
			// followed by that text.
			textMinutosAvisoZonaAzul.setText(String.valueOf(mAppAmersam.getPerfilMinutosAvisoZonaAzul()) + " " + getResources().getString(R.string.min));

			TextView textVersion = (TextView) view.findViewById(R.id.VersionApp);
			textVersion.setText(mAppAmersam.getAppVersion());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_ajustes, container, false);

		// Hands the inflated root to the host activity's helpers before any widget is bound.
		// mActivity is set in onCreate, which the fragment lifecycle runs before onCreateView.
		mActivity.setActiveView(view);
		mActivity.lockUnlockNavigationDrawer(view);
		mActivity.hideShowNotificacionEstanciaIcon(view);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
		mActivity.hideSoftKeyboardOnTouch(view);
		mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

		mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_AJUSTES);

		recibirTicket = (SwitchButton) view.findViewById(R.id.RecibirTicket);
		// Saving the ticket switch works as follows. The new value goes into mblnRecibirTicket,
		// and every other pending field is reloaded from the stored profile. This stops a value
		// left over from an earlier failed attempt from reaching this request or the later commit.
		recibirTicket.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked)
			{
				mblnRecibirTicket = isChecked;
				mblnConfirmacionEstancia = mAppAmersam.getPerfilConfirmacionEstancia();
				mblnNotificaciones = mAppAmersam.getPerfilNotificaciones();
				mblnValidado = mAppAmersam.getPerfilValidado();
				mstrIdioma = mAppAmersam.getPerfilIdioma();
				mintMinutosAvisoZonaAzul = mAppAmersam.getPerfilMinutosAvisoZonaAzul();
				mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));
				// The argument order must match CnnSetPerfilUsuario.setPerfilUsuario. The three
				// save paths on this screen build the same call and differ only in the slot being
				// changed, here isChecked in the ticket position.
				new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener).setPerfilUsuario(
						mAppAmersam.getLoginTokenUsuario(),
						mAppAmersam.getPerfilNombre(),
						mAppAmersam.getPerfilApellido1(),
						mAppAmersam.getPerfilApellido2(),
						1,
						mAppAmersam.getPerfilNif(),
						mAppAmersam.getPerfilEmail(),
						mAppAmersam.getPerfilTelefono(),
						mAppAmersam.getPerfilNotificaciones(),
						isChecked,
						mAppAmersam.getPerfilConfirmacionEstancia(),
						mAppAmersam.getPerfilIdioma(),
						mAppAmersam.getPerfilMinutosAvisoZonaAzul(),
						"");
			}
		});

		confirmarEstancia = (SwitchButton) view.findViewById(R.id.ConfirmarEstancia);
		// Same flow as the ticket switch, but isChecked goes into mblnConfirmacionEstancia and
		// into the confirmation slot of the request.
		confirmarEstancia.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked)
			{
				mblnConfirmacionEstancia = isChecked;
				mblnNotificaciones = mAppAmersam.getPerfilNotificaciones();
				mblnRecibirTicket = mAppAmersam.getPerfilRecibirTicket();
				mblnValidado = mAppAmersam.getPerfilValidado();
				mstrIdioma = mAppAmersam.getPerfilIdioma();
				mintMinutosAvisoZonaAzul = mAppAmersam.getPerfilMinutosAvisoZonaAzul();
				mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));
				// Identical to the ticket request apart from the ticket value being read from
				// storage and isChecked filling the confirmation slot.
				new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener).setPerfilUsuario(
						mAppAmersam.getLoginTokenUsuario(),
						mAppAmersam.getPerfilNombre(),
						mAppAmersam.getPerfilApellido1(),
						mAppAmersam.getPerfilApellido2(),
						1,
						mAppAmersam.getPerfilNif(),
						mAppAmersam.getPerfilEmail(),
						mAppAmersam.getPerfilTelefono(),
						mAppAmersam.getPerfilNotificaciones(),
						mAppAmersam.getPerfilRecibirTicket(),
						isChecked,
						mAppAmersam.getPerfilIdioma(),
						mAppAmersam.getPerfilMinutosAvisoZonaAzul(),
						"");
			}
		});

		switchEnvButton = (SwitchButton) view.findViewById(R.id.SwitchEnv);
		TextView switchEnvTitle = (TextView) view.findViewById(R.id.titleSwitchEnv);
		// Only testers see the environment switch. For everyone else it and its title are hidden,
		// although its state and listener are still set below.
		if (!mAppAmersam.getIsTester())
		{
			switchEnvButton.setVisibility(View.GONE);
			switchEnvTitle.setVisibility(View.GONE);
		}
		else
		{
			switchEnvButton.setVisibility(View.VISIBLE);
			switchEnvTitle.setVisibility(View.VISIBLE);
		}
		final String strEnv = mAppAmersam.getEnvironment();
		// Checked means the stored environment is exactly "DEV". Any other value, including
		// "PROD", shows as unchecked.
		switchEnvButton.setChecked(strEnv.equals("DEV"));
		switchEnvButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked)
			{
				// Only stores the environment in AppAmersam and shows a toast. No profile request
				// is sent and no label on this screen is repainted.
				if (isChecked == true)
				{
					mAppAmersam.setEnvironment("DEV");
					Toast.makeText(getActivity(), "Environment set to PRE/DEV", Toast.LENGTH_SHORT).show();
				}
				else
				{
					mAppAmersam.setEnvironment("PROD");
					Toast.makeText(getActivity(), "Environment set to PRODUCTION", Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout layoutIdioma = (LinearLayout) view.findViewById(R.id.LayoutIdioma);
		// Registering, together with the click listener, makes a tap open the menu built in
		// onCreateContextMenu, which is chosen by this layout's id.
		registerForContextMenu(layoutIdioma);
		layoutIdioma.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view ) {
				view.showContextMenu();
			}
		});

		// Same pattern as the language row; the menu content is decided by
		// R.id.LayoutMinutosAvisoZonaAzul.
		LinearLayout layoutMinutosAvisoZonaAzul = (LinearLayout) view.findViewById(R.id.LayoutMinutosAvisoZonaAzul);
		registerForContextMenu(layoutMinutosAvisoZonaAzul);
		layoutMinutosAvisoZonaAzul.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view ) {
				view.showContextMenu();
			}
		});

		// Both legal-text rows send the same request and differ only in mTextoLegal. It has to be
		// set before the call, because the shared listener reads it when the response arrives.
		LinearLayout LayoutPoliticaPrivacidad = (LinearLayout) view.findViewById(R.id.LayoutPoliticaPrivacidad);
		LayoutPoliticaPrivacidad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mActivity.showProgressDialog(getResources().getString(R.string.cargando));
				mTextoLegal = FragTextosLegales.TextoLegal.POLITICA_PRIVACIDAD;
				// The texts are requested in the stored profile language, not in the device
				// language.
				new CnnGetTextosLegales(mActivity, setOnGetTextosLegalesListener).getTextosLegales(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getPerfilIdioma());
			}
		});

		LinearLayout LayoutCondicionesUso = (LinearLayout) view.findViewById(R.id.LayoutCondicionesUso);
		LayoutCondicionesUso.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same request as the privacy row; only the selected text differs.
				mActivity.showProgressDialog(getResources().getString(R.string.cargando));
				mTextoLegal = FragTextosLegales.TextoLegal.CONDICIONES_USO;
				new CnnGetTextosLegales(mActivity, setOnGetTextosLegalesListener).getTextosLegales(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getPerfilIdioma());
			}
		});

		RelativeLayout MiPerfilDesconectar = (RelativeLayout) view.findViewById(R.id.MiPerfilDesconectar);
		// Asks the server to drop this device's registration, using the login token plus the
		// device and sender identifiers. The session is only cleared locally in
		// setOnDelDispositivoListener.
		MiPerfilDesconectar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mActivity.showProgressDialog(getResources().getString(R.string.cerrandoSesion));
				new CnnDelDispositivo(getActivity(), setOnDelDispositivoListener).delDispositivo(mAppAmersam.getLoginTokenUsuario(), mAppAmersam.getDeviceToken(), mAppAmersam.getSenderId(), mAppAmersam.getFirebaseSenderId());
			}
		});

		// Runs last so the labels are filled once all widgets are bound.
		pintarDatos(view);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both casts assume the host is ActMainFrag and its application object is AppAmersam;
		// otherwise a ClassCastException is thrown here and the screen never builds.
		mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Builds the menu for whichever registered layout was tapped. Languages get item ids 0..n-1 in
	 * the order of getIdiomas(), and onContextItemSelected reuses those ids as array indexes.
	 * Minutes get 13 items from 0 to 60 in steps of 5, each using its own minute value as the id,
	 * so "15" has id 15.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if( v.getId() == R.id.LayoutIdioma ) {
			String[] arrIdiomas = mAppAmersam.getIdiomas();
			int i;
			i = 0;

			for(String strIdioma : arrIdiomas){
				menu.add(MENU_IDIOMA, i++, 0, mAppAmersam.getLanguageName(strIdioma));
			}
		}
		else if( v.getId() == R.id.LayoutMinutosAvisoZonaAzul ) {
			// i runs through 0, 5, 10, …, 60; the next step, 65, ends the loop.
			for( int i = 0; i <= 60; i = i + 5)
			{
				menu.add(MENU_MINUTOS_ALERTA_ZONA_AZUL, i, 0, String.valueOf(i));
			}
		}
	}

	/**
	 * Saves only when the chosen value differs from the stored one, so reselecting the current
	 * language or minutes sends nothing. The language index relies on getIdiomas() keeping the
	 * order it had when the menu was built. In every case the superclass result is returned.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if( item.getGroupId() == MENU_IDIOMA ) {
			if( !mAppAmersam.getIdiomas()[item.getItemId()].equals(mAppAmersam.getPerfilIdioma()) ) {
				mblnNotificaciones = mAppAmersam.getPerfilNotificaciones();
				mblnRecibirTicket = mAppAmersam.getPerfilRecibirTicket();
				mblnConfirmacionEstancia = mAppAmersam.getPerfilConfirmacionEstancia();
				mblnValidado = mAppAmersam.getPerfilValidado();
				// The pending language becomes the new choice. The callback compares it with the
				// stored language to decide whether to reload the screen.
				mstrIdioma = mAppAmersam.getIdiomas()[item.getItemId()];
				mintMinutosAvisoZonaAzul = mAppAmersam.getPerfilMinutosAvisoZonaAzul();
				mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));
				// Same call shape as the switch saves, with the chosen language code in the
				// language slot.
				new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener).setPerfilUsuario(
						mAppAmersam.getLoginTokenUsuario(),
						mAppAmersam.getPerfilNombre(),
						mAppAmersam.getPerfilApellido1(),
						mAppAmersam.getPerfilApellido2(),
						1,
						mAppAmersam.getPerfilNif(),
						mAppAmersam.getPerfilEmail(),
						mAppAmersam.getPerfilTelefono(),
						mAppAmersam.getPerfilNotificaciones(),
						mAppAmersam.getPerfilRecibirTicket(),
						mAppAmersam.getPerfilConfirmacionEstancia(),
						mAppAmersam.getIdiomas()[item.getItemId()],
						mAppAmersam.getPerfilMinutosAvisoZonaAzul(),
						"");
			}
		}
		else if( item.getGroupId() == MENU_MINUTOS_ALERTA_ZONA_AZUL ) {
			if( item.getItemId() != mAppAmersam.getPerfilMinutosAvisoZonaAzul() ) {
				mblnNotificaciones = mAppAmersam.getPerfilNotificaciones();
				mblnRecibirTicket = mAppAmersam.getPerfilRecibirTicket();
				mblnConfirmacionEstancia = mAppAmersam.getPerfilConfirmacionEstancia();
				mblnValidado = mAppAmersam.getPerfilValidado();
				mstrIdioma = mAppAmersam.getPerfilIdioma();
				// The item id is the minute value itself, so it is stored without a lookup;
				// choosing "30" gives 30.
				mintMinutosAvisoZonaAzul = item.getItemId();
				mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));
				new CnnSetPerfilUsuario(getActivity(), setOnSetPerfilUsuarioListener).setPerfilUsuario(
						mAppAmersam.getLoginTokenUsuario(),
						mAppAmersam.getPerfilNombre(),
						mAppAmersam.getPerfilApellido1(),
						mAppAmersam.getPerfilApellido2(),
						1,
						mAppAmersam.getPerfilNif(),
						mAppAmersam.getPerfilEmail(),
						mAppAmersam.getPerfilTelefono(),
						mAppAmersam.getPerfilNotificaciones(),
						mAppAmersam.getPerfilRecibirTicket(),
						mAppAmersam.getPerfilConfirmacionEstancia(),
						mAppAmersam.getPerfilIdioma(),
						item.getItemId(),
						"");
			}
		}

		// Reached for both groups, whether or not a request was sent.
		return super.onContextItemSelected(item);
	}

	/**
	 * Set by the two legal-text click handlers just before each request, and read by
	 * setOnGetTextosLegalesListener when the response arrives.
	 */
	private FragTextosLegales.TextoLegal mTextoLegal;
	/**
	 * Handles the result of every profile save made from this screen. The values in its parameters
	 * are not read. The outcome comes from intRetCode and from the pending fields set before the
	 * request.
	 */
	CnnSetPerfilUsuario.OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener = new CnnSetPerfilUsuario.OnSetPerfilUsuarioListener()
	{
		@Override
		public void OnSetPerfilUsuario(int intRetCode, String strLoginTokenUsuario, String strPerfilNombre, String strPerfilApellido1, int intVersionTyC, String strPerfilNif, String strPerfilEmail, String strPerfilTelefono, boolean blnNotificaciones, boolean blnRecibirTicket, boolean blnConfirmacionEstancia, String strIdioma, int intMinutosAvisoZonaAzul, String strToken)
		{
			// Must be computed before setPerfilIdioma, so it compares the requested language with
			// the one still stored. A stored "es" and a different chosen code give true. Switch
			// and minutes saves give false, because there mstrIdioma was copied from the stored
			// value.
			boolean blnReloadLanguage = !mstrIdioma.equals(mAppAmersam.getPerfilIdioma());
			mActivity.hideProgressDialog();
			// Only code 0 commits. The pending fields become the stored profile,
			// setPerfilPreferences persists them, and the screen is repainted. On any other code
			// nothing is stored and the switches keep their current on-screen position until the
			// next repaint.
			if( intRetCode == 0) {
				mAppAmersam.setPerfilNotificaciones(mblnNotificaciones);
				mAppAmersam.setPerfilRecibirTicket(mblnRecibirTicket);
				mAppAmersam.setPerfilConfirmacionEstancia(mblnConfirmacionEstancia);
				mAppAmersam.setPerfilValidado(mblnValidado);
				mAppAmersam.setPerfilIdioma(mstrIdioma);
				mAppAmersam.setPerfilMinutosAvisoZonaAzul(mintMinutosAvisoZonaAzul);
				mAppAmersam.setPerfilPreferences();
				// If getView() is null at this point, pintarDatos catches the resulting exception
				// and prints it.
				pintarDatos( getView() );

				if( blnReloadLanguage ) {
					// The language is applied before the re-attach so the rebuilt view picks up
					// the new resources. The lookup uses the tag made from OPCION_MENU_AJUSTES, so
					// this screen has to have been added under that tag.
					mAppAmersam.setLanguage(mActivity, mstrIdioma);
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction;

					// Detach and re-attach this screen so it is redrawn in the new language
					Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(ActMainFrag.OPCION_MENU_AJUSTES));

					fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.detach(fragment);
					fragmentTransaction.attach(fragment);
					fragmentTransaction.commit();

					// Rebuilds the navigation drawer so its entries follow the new language too.
					mActivity.inicializarNavigationDrawer();
				}
			}
			else if( intRetCode == 1 )
			{
				// Codes 1, 2 and 9 and any other non-zero code each show the same warning dialog,
				// with a different message. Code 1 shows errorCampoRequerido, 2
				// errorUsuarioNoValido, 9 errorUsuarioBloqueado, and anything else errorSetPerfil.
				final Dialog dialog = new Dialog(getActivity());
				// The no-title feature has to be requested before the dialog is shown. The content
				// is set after show(), and the window background is made transparent and the width
				// full, so the custom layout supplies the look.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				// Touches outside do not close the dialog; only the OK button and the
				// dialogButtonNO image dismiss it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorCampoRequerido);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			else if( intRetCode == 2 )
			{
				// Code 2 uses the same dialog with errorUsuarioNoValido.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorUsuarioNoValido);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			else if( intRetCode == 9 )
			{
				// Code 9 uses the same dialog with errorUsuarioBloqueado.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorUsuarioBloqueado);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			else
			{
				// Fallback for any code not handled above, including negative values.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorSetPerfil);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * Hides the progress dialog first in every case. Code 0 opens FragTextosLegales with
	 * mTextoLegal and the received item. Codes 2 and 9 and all others show the warning dialog with
	 * errorUsuarioNoValido, errorUsuarioBloqueado or errorGetTextosLegales.
	 */
	CnnGetTextosLegales.OnGetTextosLegalesListener  setOnGetTextosLegalesListener = new CnnGetTextosLegales.OnGetTextosLegalesListener()
	{
		@Override
		public void OnGetTextosLegales(int intRetCode, ItemTextoLegal objItemTextoLegal)
		{
			mActivity.hideProgressDialog();
			Log.d("intRetCode","retcode: "+intRetCode);
			if (intRetCode == 0)
			{
				Log.d("setOnGetTextosLegalesLi","texto: "+objItemTextoLegal.getPoliticaPrivacidad());
				// The same kind of item arrives for both rows; mTextoLegal is the only thing that
				// tells the two requests apart here.
				FragTextosLegales frgDetallePoliticaPrivacidad = new FragTextosLegales(mTextoLegal, objItemTextoLegal);
				// Replaces the settings screen through the host activity's fragment helper,
				// passing null as its second argument.
				mActivity.showNormalReplaceFragment(frgDetallePoliticaPrivacidad, null);
			}
			else if (intRetCode == 2)
			{
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorUsuarioNoValido);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			else if (intRetCode == 9)
			{
				// Code 9 means a blocked user; same dialog, errorUsuarioBloqueado text.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorUsuarioBloqueado);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			else
			{
				// Any code other than 0, 2 and 9 lands here with errorGetTextosLegales.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

				TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
				TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorGetTextosLegales);

				Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
				bConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

				bCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * Codes 0, 2 and 3 take the first branch and clear the session. Every other code hides the
	 * progress dialog and shows the warning dialog, with errorUsuarioBloqueado for 9 and
	 * errorDelDispositivo otherwise.
	 */
	CnnDelDispositivo.OnDelDispositivoListener setOnDelDispositivoListener = new CnnDelDispositivo.OnDelDispositivoListener()
	{
		@Override
		public void OnDelDispositivo(int intRetCode)
		{
			// Codes 2 and 3 also end the session locally
			if (intRetCode == 0 || intRetCode == 2 || intRetCode == 3)
			{
				// Local state is wiped before the back stack and drawer are reset, so both are
				// rebuilt from the cleared preferences.
				mAppAmersam.clearAllPreferences();
				mAppAmersam.deleteFolder(new File(mAppAmersam.getComercioPromocionesFolder()));

				mActivity.clearStack();
				// Reads the language after clearAllPreferences, so it applies whatever
				// getPerfilIdioma returns once the preferences are cleared.
				mAppAmersam.setLanguage(getActivity(), mAppAmersam.getPerfilIdioma());
				mActivity.inicializarNavigationDrawer();
				// The notification service is looked up here on each logout and kept in
				// mNotifyManager.
				mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the ongoing stay notification (main.Notificacion, id 900) and resets the
				// flag that marks it as shown.
				mNotifyManager.cancel(notificationID);
				mAppAmersam.setIsNotification(false);
				// The progress dialog is hidden only after all cleanup, just before the login
				// screen replaces this one.
				mActivity.hideProgressDialog();
				mActivity.showLoginFragment();
			}
			else
			{
				mActivity.hideProgressDialog();
				if (intRetCode == 2)
				{
					// Same warning-dialog construction as in the profile listener, with
					// errorUsuarioNoValido.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(view);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

					TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
					TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorUsuarioNoValido);

					Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
					bConfirmar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

					bCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
				else if (intRetCode == 3)
				{
					// Same dialog with errorRegistroInexistente.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(view);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

					TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
					TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorRegistroInexistente);

					Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
					bConfirmar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

					bCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
				else if (intRetCode == 9)
				{
					// Code 9 shows errorUsuarioBloqueado.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(view);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

					TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
					TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorUsuarioBloqueado);

					Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
					bConfirmar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

					bCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
				else
				{
					// Remaining codes show errorDelDispositivo.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(R.string.error);
					dialog.show();
					dialog.setContentView(view);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

					TextView alert_title = (TextView)dialog.findViewById(R.id.alert_title); alert_title.setText(R.string.error);
					TextView alert_text = (TextView)dialog.findViewById(R.id.alert_text); alert_text.setText(R.string.errorDelDispositivo);

					Button bConfirmar = (Button)dialog.findViewById(R.id.dialogButtonOK);
					bConfirmar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					ImageView bCancelar = (ImageView)dialog.findViewById(R.id.dialogButtonNO);

					bCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	};

	/**
	 * Assigned only during logout, just before the stay notification is cancelled.
	 */
	NotificationManager mNotifyManager;
	/**
	 * Passed to cancel() on logout. Android cancels only a notification posted with the same id,
	 * so this value must match the id used when the notification was posted.
	 */
	int notificationID = 900;
}
