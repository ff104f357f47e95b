/*
 * Shows a profile form pre-filled from the profile held in the application object, checks the
 * entered name, and sends the profile to a server. The save flow runs: the save button calls
 * validarCampos, a nonzero code goes to mostrarAlerta for a warning dialog, and a zero code shows
 * a progress dialog and starts a CnnSetPerfilUsuario request. The reply comes back through
 * setOnSetPerfilUsuarioListener, which hides the progress dialog. On success it writes the
 * returned values into the application profile and leaves the screen; on failure it shows an error
 * dialog chosen by the result code. mAppAmersam and the form fields are set in onCreateView and
 * read later by the click handler and the listener.
 */
package com.ixbenor.fragments.registro;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSetPerfilUsuario;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.TipoDocumento.ItemTipoDocumento;

import java.util.List;

public class FragRegisterComplet extends Fragment {

	/**
	 * Validation result codes returned by validarCampos and used as case labels in mostrarAlerta.
	 * They are final with constant initializers, so they count as compile-time constants; only
	 * that lets them appear as switch labels. 0 means the check passed, and 999 means an exception
	 * was thrown while checking.
	 */
	private final int ERROR_VALIDACION_OK = 0;
	private final int ERROR_VALIDACION_NOMBRE_REQUERIDO = 1;
	private final int ERROR_VALIDACION_APELLIDO1_REQUERIDO = 2;
	private final int ERROR_VALIDACION_EMAIL_REQUERIDO = 3;
	private final int ERROR_VALIDACION_PASSWORD_REQUERIDO = 4;
	private final int ERROR_VALIDACION_EMAIL_NO_VALIDO = 5;
	private final int ERROR_VALIDACION_PASSWORD_NO_COINCIDE = 6;
	private final int ERROR_VALIDACION_DNI_FORMATO_ERRONEO = 7;
	private final int ERROR_VALIDACION_DNI_NUEVE_DIGITOS = 8;
	private final int ERROR_VALIDACION_OTROS_ERRORES = 999;

	/**
	 * Set to this fragment in onCreate.
	 */
	private Fragment mfragment;
	/**
	 * Captured in onCreate so the reply listener can still hide the progress dialog after the
	 * fragment has been detached and getActivity() returns null.
	 */
	private ActMainFrag mActivity;
	/**
	 * Assigned in onCreateView before the save button gets its listener, so it is set by the time
	 * a reply arrives.
	 */
	private AppAmersam mAppAmersam;

	/**
	 * Form fields bound in onCreateView. Only the name, surnames, NIF and phone values are read
	 * when saving.
	 */
	private EditText nombre;
	private EditText apellido1;
	private EditText apellido2;
	private EditText nif;
	private EditText email;
	private EditText telefono;
	private EditText password;
	
	private Spinner mSpinnerTiposDocumento;

	/**
	 * Returns one of the ERROR_VALIDACION_* codes. The only input is the name text, so the result
	 * is always 0, 1 or 999.
	 */
	private int validarCampos(String mensaje) {
		try {
			// The checking is delegated to validarNombre, which handles its own exceptions. This
			// outer handler only sees what escapes that method.
			return validarNombre(mensaje);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_VALIDACION_OTROS_ERRORES;
		} catch (Throwable t) {
			return ERROR_VALIDACION_OK;
		}
	}

	/**
	 * Returns 1 when the name is empty after trimming and 0 otherwise. A null argument throws
	 * NullPointerException inside the try, which is caught and returns 999.
	 */
	private int validarNombre(String mensaje) {

		try {

			// trim() removes leading and trailing whitespace first. "   " becomes "" and returns
			// 1, while " Ana " becomes "Ana" and returns 0.
			if (mensaje.trim().equals(""))
				return ERROR_VALIDACION_NOMBRE_REQUERIDO;
			return ERROR_VALIDACION_OK;

		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_VALIDACION_OTROS_ERRORES;
		} catch (Throwable t) {
			return ERROR_VALIDACION_OK;
		}
	}
	
	/**
	 * Aqui le pasamos un valor, y nos muestra el dialog que le corresponda
	 */

	private void mostrarAlerta(int error) {
		// Each nonzero code builds its own Dialog from scratch. A blank name traces as
		// validarCampos("  ") returns 1, which lands here on NOMBRE_REQUERIDO and shows
		// elNombreEsObligatorio. Codes with no case of their own, such as 999, fall to default and
		// show a generic error text.
		switch (error) {
		case ERROR_VALIDACION_NOMBRE_REQUERIDO:
			
			final Dialog dialog = new Dialog(getActivity());
			// Must run before setContentView further down. Android fixes window features once
			// content is set and throws if one is requested afterwards.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the root view gets no layout params from a
			// container. The width is instead forced by setLayout below.
			View vista = inflater.inflate(R.layout.custom_dialog_warning, null,
					false);
			// Only a touch outside the dialog is blocked from closing it. Closing is otherwise
			// done through the OK and NO controls wired below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(R.string.error);
			// The dialog is shown before its content is set. The view lookups by id further down
			// therefore search the inflated custom layout, not a default one.
			dialog.show();
			dialog.setContentView(vista);
			// The window background is made transparent so that only the custom layout's own
			// drawing is visible.
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			// After the content is in place, the window is stretched to full width, while its
			// height follows the content.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			// These ids are looked up in the dialog's content. The custom layout must contain
			// alert_title, alert_text, dialogButtonOK and dialogButtonNO, or the calls on the
			// results fail with NullPointerException.
			TextView titulo = (TextView) dialog
					.findViewById(R.id.alert_title);
			titulo.setText(R.string.error);
			TextView texto = (TextView) dialog.findViewById(R.id.alert_text);
			texto.setText(R.string.elNombreEsObligatorio);

			// Unlike the other cases, this one does not call setText on the OK button, so it keeps
			// the text from the layout.
			Button bOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
			bOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// The NO control is an ImageView rather than a Button, and it closes the dialog just
			// as OK does.
			final ImageView bNo = (ImageView) dialog
					.findViewById(R.id.dialogButtonNO);
			bNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			break;
		case ERROR_VALIDACION_APELLIDO1_REQUERIDO:
			
			// This case has the same sequence as the name case, with the first-surname message and
			// an explicit OK label.
			final Dialog dialog1 = new Dialog(getActivity());
			dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater1 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista1 = inflater1.inflate(R.layout.custom_dialog_warning, null,
					false);
			dialog1.setCanceledOnTouchOutside(false);
			dialog1.setTitle(R.string.error);
			dialog1.show();
			dialog1.setContentView(vista1);
			dialog1.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo1 = (TextView) dialog1
					.findViewById(R.id.alert_title);
			titulo1.setText(R.string.error);
			TextView texto1 = (TextView) dialog1.findViewById(R.id.alert_text);
			texto1.setText(R.string.elPrimerApellidoEsObligatorio);

			Button bOK1 = (Button) dialog1.findViewById(R.id.dialogButtonOK);
			// The button text is set from button_ok instead of being left as the layout's text.
			bOK1.setText(R.string.button_ok);
			bOK1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			
			final ImageView bNo1 = (ImageView) dialog1
					.findViewById(R.id.dialogButtonNO);
			bNo1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});

			break;

		case ERROR_VALIDACION_EMAIL_REQUERIDO:
			
			// This case has the same sequence, with the email-required message.
			final Dialog dialog2 = new Dialog(getActivity());
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater2 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista2 = inflater2.inflate(R.layout.custom_dialog_warning, null,
					false);
			dialog2.setCanceledOnTouchOutside(false);
			dialog2.setTitle(R.string.error);
			dialog2.show();
			dialog2.setContentView(vista2);
			dialog2.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo2 = (TextView) dialog2
					.findViewById(R.id.alert_title);
			titulo2.setText(R.string.error);
			TextView texto2 = (TextView) dialog2.findViewById(R.id.alert_text);
			texto2.setText(R.string.elEmailEsObligatorio);

			Button bOK2 = (Button) dialog2.findViewById(R.id.dialogButtonOK);
			bOK2.setText(R.string.button_ok);
			bOK2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			
			final ImageView bNo2 = (ImageView) dialog2
					.findViewById(R.id.dialogButtonNO);
			bNo2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});

			break;

		case ERROR_VALIDACION_PASSWORD_REQUERIDO:
			
			// This case has the same sequence, with the password-required message.
			final Dialog dialog3 = new Dialog(getActivity());
			dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater3 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista3 = inflater3.inflate(R.layout.custom_dialog_warning, null,
					false);
			dialog3.setCanceledOnTouchOutside(false);
			dialog3.setTitle(R.string.error);
			dialog3.show();
			dialog3.setContentView(vista3);
			dialog3.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog3.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo3 = (TextView) dialog3
					.findViewById(R.id.alert_title);
			titulo3.setText(R.string.error);
			TextView texto3 = (TextView) dialog3.findViewById(R.id.alert_text);
			texto3.setText(R.string.elPasswordEsObligatorio);

			Button bOK3 = (Button) dialog3.findViewById(R.id.dialogButtonOK);
			bOK3.setText(R.string.button_ok);
			bOK3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog3.dismiss();
				}
			});
			
			final ImageView bNo3 = (ImageView) dialog3
					.findViewById(R.id.dialogButtonNO);
			bNo3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog3.dismiss();
				}
			});

			break;

		case ERROR_VALIDACION_EMAIL_NO_VALIDO:
		
			// This case has the same sequence, with the invalid-email message.
			final Dialog dialog4 = new Dialog(getActivity());
			dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater4 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista4 = inflater4.inflate(R.layout.custom_dialog_warning, null,
					false);
			dialog4.setCanceledOnTouchOutside(false);
			dialog4.setTitle(R.string.error);
			dialog4.show();
			dialog4.setContentView(vista4);
			dialog4.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog4.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo4 = (TextView) dialog4
					.findViewById(R.id.alert_title);
			titulo4.setText(R.string.error);
			TextView texto4 = (TextView) dialog4.findViewById(R.id.alert_text);
			texto4.setText(R.string.elEmailNoEsValido);

			Button bOK4 = (Button) dialog4.findViewById(R.id.dialogButtonOK);
			bOK4.setText(R.string.button_ok);
			bOK4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog4.dismiss();
				}
			});
			
			final ImageView bNo4 = (ImageView) dialog4
					.findViewById(R.id.dialogButtonNO);
			bNo4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog4.dismiss();
				}
			});

			break;

		case ERROR_VALIDACION_PASSWORD_NO_COINCIDE:
			
			// This case has the same sequence, with the password-mismatch message.
			final Dialog dialog5 = new Dialog(getActivity());
			dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater5 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista5 = inflater5.inflate(R.layout.custom_dialog_warning, null,
					false);
			dialog5.setCanceledOnTouchOutside(false);
			dialog5.setTitle(R.string.error);
			dialog5.show();
			dialog5.setContentView(vista5);
			dialog5.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog5.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo5 = (TextView) dialog5
					.findViewById(R.id.alert_title);
			titulo5.setText(R.string.error);
			TextView texto5 = (TextView) dialog5.findViewById(R.id.alert_text);
			texto5.setText(R.string.elPasswordNoCoincide);

			Button bOK5 = (Button) dialog5.findViewById(R.id.dialogButtonOK);
			bOK5.setText(R.string.button_ok);
			bOK5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog5.dismiss();
				}
			});
			
			final ImageView bNo5 = (ImageView) dialog5
					.findViewById(R.id.dialogButtonNO);
			bNo5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog5.dismiss();
				}
			});
			
			break;

		case ERROR_VALIDACION_DNI_FORMATO_ERRONEO:
			
			final Dialog dialog6 = new Dialog(getActivity());
			dialog6.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater6 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Both document-number cases inflate custom_dialog_high_warning instead of
			// custom_dialog_warning.
			View vista6 = inflater6.inflate(R.layout.custom_dialog_high_warning,
					null, false);
			dialog6.setCanceledOnTouchOutside(false);
			dialog6.setTitle(R.string.error);
			dialog6.show();
			dialog6.setContentView(vista6);
			dialog6.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog6.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo6 = (TextView) dialog6
					.findViewById(R.id.alert_title);
			titulo6.setText(R.string.error);
			TextView texto6 = (TextView) dialog6.findViewById(R.id.alert_text);
			texto6.setText(R.string.errorDNIRequerido);

			Button bOK6 = (Button) dialog6.findViewById(R.id.dialogButtonOK);
			bOK6.setText(R.string.button_ok);
			bOK6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog6.dismiss();
				}
			});
			
			final ImageView bNo6 = (ImageView) dialog6
					.findViewById(R.id.dialogButtonNO);
			bNo6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog6.dismiss();
				}
			});

			break;

		case ERROR_VALIDACION_DNI_NUEVE_DIGITOS:
			
			// This case has the same sequence as the previous one, showing the errorDigitosDNI
			// text.
			final Dialog dialog7 = new Dialog(getActivity());
			dialog7.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater7 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista7 = inflater7.inflate(R.layout.custom_dialog_high_warning,
					null, false);
			dialog7.setCanceledOnTouchOutside(false);
			dialog7.setTitle(R.string.error);
			dialog7.show();
			dialog7.setContentView(vista7);
			dialog7.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog7.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			TextView titulo7 = (TextView) dialog7
					.findViewById(R.id.alert_title);
			titulo7.setText(R.string.error);
			TextView texto7 = (TextView) dialog7.findViewById(R.id.alert_text);
			texto7.setText(R.string.errorDigitosDNI);

			Button bOK7 = (Button) dialog7.findViewById(R.id.dialogButtonOK);
			bOK7.setText(R.string.button_ok);
			bOK7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog7.dismiss();
				}
			});
			
			final ImageView bNo7 = (ImageView) dialog7
					.findViewById(R.id.dialogButtonNO);
			bNo7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog7.dismiss();
				}
			});

			break;

		default:
			
			// This branch is reached by 999 and by any code without a case of its own. Both the
			// title and the body show the error string.
			final Dialog dialog8 = new Dialog(getActivity());
			dialog8.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater8 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vista8 = inflater8.inflate(R.layout.custom_dialog_warning, null,
					false);
			dialog8.setCanceledOnTouchOutside(false);
			dialog8.setTitle(R.string.error);
			dialog8.show();
			dialog8.setContentView(vista8);
			// No setLayout call follows here, so this dialog keeps the window's default size
			// instead of full width.
			dialog8.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			TextView titulo8 = (TextView) dialog8.findViewById(R.id.alert_title);
			titulo8.setText(R.string.error);
			TextView texto8 = (TextView) dialog8.findViewById(R.id.alert_text);
			texto8.setText(R.string.error);
			Button bOK8 = (Button) dialog8.findViewById(R.id.dialogButtonOK);
			bOK8.setText(R.string.button_ok);
			bOK8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog8.dismiss();
				}
			});
			
			final ImageView bNo8 = (ImageView) dialog8
					.findViewById(R.id.dialogButtonNO);
			bNo8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog8.dismiss();
				}
			});

			break;

		// Code 0 does nothing, so calling mostrarAlerta with a passing result shows no dialog.
		case ERROR_VALIDACION_OK:

			break;
		}
	}

	/**
	 * Inflates the form and registers it with ActMainFrag as the active view. It then fills the
	 * fields from the stored profile and wires the back and save buttons, all through casts that
	 * assume the host activity is ActMainFrag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * Importante para saber en que vista estoy
		 */
		View view = inflater.inflate(R.layout.frag_register_complet, container,
				false);
		((ActMainFrag) getActivity()).setActiveView(view);
		((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);
		((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
		((ActMainFrag) getActivity())
				.hideShowNotificacionMatriculaEstacionamientoIcon(view);
		((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);
		((AppAmersam) getActivity().getApplication()).applyFont(getActivity(),
				view, ((AppAmersam) getActivity().getApplication())
						.getFontFile());

		// The cast assumes the application class is AppAmersam. This must run before the pre-fill
		// lines below, which read from it.
		mAppAmersam = (AppAmersam) getActivity().getApplicationContext();

		// The fields are looked up in the just-inflated view, so they belong to this instance of
		// the layout.
		this.nombre = (EditText) view.findViewById(R.id.MiPerfilNombre);
		this.apellido1 = (EditText) view.findViewById(R.id.MiPerfilApellido1);
		this.apellido2 = (EditText) view.findViewById(R.id.MiPerfilApellido2);
		this.nif = (EditText) view.findViewById(R.id.MiPerfilNif);
		this.email = (EditText) view.findViewById(R.id.MiPerfilEmail);
		this.telefono = (EditText) view.findViewById(R.id.MiPerfilTelefono);
		this.password = (EditText) view.findViewById(R.id.MiPerfilPassword);
		
		// Each field gets the stored value unless it is null or the literal text "null", in which
		// case it is left empty. A stored name of "null" shows an empty box rather than the word.
		this.nombre
				.setText(mAppAmersam.getPerfilNombre() != null
						&& !mAppAmersam.getPerfilNombre().equals("null") ? mAppAmersam
						.getPerfilNombre() : "");
		this.apellido1
				.setText(mAppAmersam.getPerfilApellido1() != null
						&& !mAppAmersam.getPerfilApellido1().equals("null") ? mAppAmersam
						.getPerfilApellido1() : "");
		this.apellido2
				.setText(mAppAmersam.getPerfilApellido2() != null
						&& !mAppAmersam.getPerfilApellido2().equals("null") ? mAppAmersam
						.getPerfilApellido2() : "");
		this.email
				.setText(mAppAmersam.getPerfilEmail() != null
						&& !mAppAmersam.getPerfilEmail().equals("null") ? mAppAmersam
						.getPerfilEmail() : "");
		this.nif
				.setText(mAppAmersam.getPerfilNif() != null
						&& !mAppAmersam.getPerfilNif().equals("null") ? mAppAmersam
						.getPerfilNif() : "");
		this.telefono
				.setText(mAppAmersam.getPerfilTelefono() != null
						&& !mAppAmersam.getPerfilTelefono().equals("null") ? mAppAmersam
						.getPerfilTelefono() : "");
		

		ImageView backButton = (ImageView) view.findViewById(R.id.imgBack);

		// The back arrow pops the back stack, returning to whatever fragment transaction placed
		// this one.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});

		// Save runs validation first, and the server is only contacted when validation returns 0.
		Button mButton = (Button) view.findViewById(R.id.MiPerfilGuardar);

		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name field's text is passed for validation.
				int databack = validarCampos(nombre.getText().toString());
				// 0 is ERROR_VALIDACION_OK.
				if (databack == 0) {
					((ActMainFrag) getActivity())
							.showProgressDialog(getResources().getString(
									R.string.guardandoDatos));
					// A new connection object is made on each click, and its reply goes to
					// setOnSetPerfilUsuarioListener. The progress dialog shown just above is
					// hidden there, whatever the result code.
					CnnSetPerfilUsuario mCnnSetPerfilUsuario = new CnnSetPerfilUsuario(
							getActivity(), setOnSetPerfilUsuarioListener);
					// The arguments are sent in this order: the login token from the application,
					// the name and both surnames from the form, a fixed document type of 1, the
					// NIF, then the email from the stored profile rather than the email field.
					// After those come the phone from the form, the stored notification, ticket,
					// stay-confirmation, language and blue-zone-warning settings, and an empty
					// final string.
					mCnnSetPerfilUsuario
							.setPerfilUsuario(
									((AppAmersam) getActivity()
											.getApplicationContext())
											.getLoginTokenUsuario(),
									nombre.getText().toString(),
									apellido1.getText().toString(),
									apellido2.getText().toString(),
									1,
									nif.getText().toString(),
									mAppAmersam.getPerfilEmail(),
									telefono.getText().toString(),
									mAppAmersam.getPerfilNotificaciones(),
									mAppAmersam.getPerfilRecibirTicket(),
									mAppAmersam
											.getPerfilConfirmacionEstancia(),
									mAppAmersam.getPerfilIdioma(),
									mAppAmersam.getPerfilMinutosAvisoZonaAzul(),
									"");

				} else {

					// Any nonzero code, 1 or 999 in practice, is turned into a dialog.
					mostrarAlerta(databack);
				}
			}
		});

		return view;
	}

	/**
	 * onCreate runs before onCreateView, so mActivity is captured before the save button can start
	 * a request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mfragment = this;
		// The cast assumes the host activity is ActMainFrag.
		mActivity = (ActMainFrag) getActivity();
	}

	/**
	 * This field is initialised when the fragment object is built, so it already exists when
	 * onCreateView passes it to the connection. Result code 0 is success; 1, 2, 3 and 9 each pick
	 * a specific error text, and every other code shows errorSetPerfil.
	 */
	CnnSetPerfilUsuario.OnSetPerfilUsuarioListener setOnSetPerfilUsuarioListener = new CnnSetPerfilUsuario.OnSetPerfilUsuarioListener() {
		@Override
		public void OnSetPerfilUsuario(int codigo, String nombre,
				String apellido1, String apellido2, int tipoDocumento,
				String nif, String email, String telefono,
				boolean notificaciones, boolean recibirTicket,
				boolean confirmacionEstancia, String idioma,
				int minutosAvisoZonaAzul, String loginTokenUsuario) {

			// getActivity() is null once the fragment is detached, for example after leaving the
			// screen while the request was running. In that case only the progress dialog is
			// hidden, through the captured activity and only if that activity is not destroyed,
			// and nothing else is touched.
			if (getActivity() == null) {
				if (mActivity != null && !mActivity.isDestroyed())
					mActivity.hideProgressDialog();
				return;
			}
			((ActMainFrag) getActivity()).hideProgressDialog();

			// On success the values echoed back by the server, not the form text, become the
			// stored profile.
			if (codigo == 0) {
				// The email and token parameters of this callback are not written to the profile.
				mAppAmersam.setPerfilNombre(nombre);
				mAppAmersam.setPerfilApellido1(apellido1);
				mAppAmersam.setPerfilApellido2(apellido2);
				mAppAmersam.setPerfilNif(nif);
				mAppAmersam.setPerfilTipoDocumento(tipoDocumento);
				mAppAmersam.setPerfilTelefono(telefono);
				mAppAmersam.setPerfilNotificaciones(notificaciones);
				mAppAmersam.setPerfilRecibirTicket(recibirTicket);
				mAppAmersam.setPerfilConfirmacionEstancia(confirmacionEstancia);
				mAppAmersam.setPerfilIdioma(idioma);
				mAppAmersam.setPerfilMinutosAvisoZonaAzul(minutosAvisoZonaAzul);
				// This persists the updated profile fields, and it comes after all the setters
				// above so that it sees their new values.
				mAppAmersam.setPerfilPreferences();
				((ActMainFrag) getActivity()).setNombreUsuarioNavigationDrawer();
				
				// The screen closes only on success. On the error branches the form stays open
				// with its entries intact.
				getFragmentManager().popBackStack();
				
			} else if (codigo == 1) {
			
				// Code 1 uses the same dialog sequence as mostrarAlerta with the high-warning
				// layout. The OK button keeps its layout text here, as it does in every branch of
				// this listener.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vista = inflater.inflate(
						R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(vista);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView titulo = (TextView) dialog
						.findViewById(R.id.alert_title);
				titulo.setText(R.string.error);
				TextView texto = (TextView) dialog
						.findViewById(R.id.alert_text);
				
					texto.setText(R.string.errorCampoRequerido);

				Button bOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				bOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				final ImageView bNO = (ImageView) dialog
						.findViewById(R.id.dialogButtonNO);
				bNO.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			} else if (codigo == 2) {
				// Code 2 shows errorUsuarioNoValido with the same dialog sequence.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vista = inflater.inflate(
						R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(vista);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView titulo = (TextView) dialog
						.findViewById(R.id.alert_title);
				titulo.setText(R.string.error);
				TextView texto = (TextView) dialog
						.findViewById(R.id.alert_text);

				texto.setText(R.string.errorUsuarioNoValido);

				Button bOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				bOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				final ImageView bNO = (ImageView) dialog
						.findViewById(R.id.dialogButtonNO);
				bNO.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}  else if (codigo == 3) {
				/**
				 * Se ha intentado actualiza el email al ya existente
				 */
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vista = inflater.inflate(
						R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(vista);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView titulo = (TextView) dialog
						.findViewById(R.id.alert_title);
				titulo.setText(R.string.error);
				TextView texto = (TextView) dialog
						.findViewById(R.id.alert_text);

				texto.setText(R.string.errorEmailRepetido);

				Button bOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				bOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				final ImageView bNO = (ImageView) dialog
						.findViewById(R.id.dialogButtonNO);
				bNO.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				

			} else  if (codigo == 9) {
				// Code 9 shows errorUsuarioBloqueado.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vista = inflater.inflate(
						R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(vista);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView titulo = (TextView) dialog
						.findViewById(R.id.alert_title);
				titulo.setText(R.string.error);
				TextView texto = (TextView) dialog
						.findViewById(R.id.alert_text);

				texto.setText(R.string.errorUsuarioBloqueado);

				Button bOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				bOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				final ImageView bNO = (ImageView) dialog
						.findViewById(R.id.dialogButtonNO);
				bNO.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			} else {
				// Any code other than 0, 1, 2, 3 and 9 shows errorSetPerfil and also writes a
				// debug log line.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vista = inflater.inflate(
						R.layout.custom_dialog_high_warning, null, false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(R.string.error);
				dialog.show();
				dialog.setContentView(vista);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				TextView titulo = (TextView) dialog
						.findViewById(R.id.alert_title);
				titulo.setText(R.string.error);
				TextView texto = (TextView) dialog
						.findViewById(R.id.alert_text);

				texto.setText(R.string.errorSetPerfil);

				Button bOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				bOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				final ImageView bNO = (ImageView) dialog
						.findViewById(R.id.dialogButtonNO);
				bNO.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				Log.d("ERRORWS", "algo ha ido mal");

			}

		}
	};

	/**
	 * Adaptador para el spinner
	 */
	private static class MySpinnerAdapter extends
			ArrayAdapter<ItemTipoDocumento> {

		/**
		 * Kept to reach the Application for font styling each time a row view is produced.
		 */
		private Activity mActivity;

		/**
		 * The context must be an Activity, because the cast below throws ClassCastException for
		 * any other Context.
		 */
		private MySpinnerAdapter(Context context, int viewId,
				List<ItemTipoDocumento> objects) {
			super(context, viewId, objects);
			mActivity = (Activity) context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds only if the row layout passed as viewId is itself a TextView;
			// ArrayAdapter throws otherwise. The font is applied again on each call, because
			// convertView may be a recycled row.
			TextView view = (TextView) super.getView(position, convertView,
					parent);
			((AppAmersam) mActivity.getApplication()).applyFont(mActivity,
					view, ((AppAmersam) mActivity.getApplication())
							.getFontFile());
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Dropdown rows go through the same cast and font step as the closed spinner's view.
			TextView view = (TextView) super.getDropDownView(position,
					convertView, parent);
			((AppAmersam) mActivity.getApplication()).applyFont(mActivity,
					view, ((AppAmersam) mActivity.getApplication())
							.getFontFile());
			return view;
		}
	}
}
