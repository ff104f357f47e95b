/*
 * Checks the typed e-mail locally, sends it with CnnRecuperarPassword, and turns the numeric
 * answer into a message. The send button's handler opens the progress dialog. The listener always
 * closes it before it checks that the fragment is still attached. The listener uses the fragment's
 * resources only while attached. On success mostrarEnviado shows a dialog that cannot be dismissed
 * on its own. Both its buttons pop the back stack.
 */
package com.ixbenor.fragments.recuperar_password;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnRecuperarPassword;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.utils.DialogHelper;

/**
 * "Forgot password" screen, opened from the login screen. The user is logged out here, so the
 * layout has no imgMenu and the drawer stays locked. The e-mail is sent to /ws/recuperar_password;
 * on code 0 a message is shown and the screen goes back to the login.
 */
public class FragRecuperarPassword extends Fragment {

    /**
     * Host activity, used for the keyboard and progress-dialog helpers. The cast in onCreate
     * requires an ActMainFrag host.
     */
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;
    /**
     * The e-mail field, found in onCreateView and read on each tap of the send button.
     */
    private EditText mEmail;

    public FragRecuperarPassword() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the application class is not AppAmersam.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_recuperar_password, container, false);

        mActivity.setActiveView(view);
        // No imgMenu in this layout: the drawer is locked, as on the login screen.
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        // Applies the shared font to the whole inflated layout before the listeners are attached.
        mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous back-stack entry without sending anything.
                getFragmentManager().popBackStack();
            }
        });

        mEmail = (EditText) view.findViewById(R.id.email);

        Button btnEnviar = (Button) view.findViewById(R.id.btnEnviarRecuperarPassword);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming removes spaces around a pasted address, so they do not make the pattern
                // check below fail.
                String strEmail = mEmail.getText().toString().trim();
                // Blank input is checked first, so an empty field gets the required-field message
                // rather than the invalid-address one.
                if (strEmail.isEmpty()) {
                    mostrarError(getResources().getString(R.string.elEmailEsObligatorio));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                    mostrarError(getResources().getString(R.string.elEmailNoEsValido));
                } else {
                    mActivity.hideSoftKeyboard();
                    // Opened before the request starts and closed at the top of
                    // setOnRecuperarPasswordListener, whatever code comes back.
                    mActivity.showProgressDialog(getResources().getString(R.string.enviandoRecuperarPassword));
                    new CnnRecuperarPassword(mActivity, setOnRecuperarPasswordListener).recuperarPassword(strEmail);
                }
            }
        });

        return view;
    }

    /**
     * 0 = mail sent (message, then back to the login); 9 = blocked user; 999 = no answer or an
     * unreadable one; anything else = the request could not be done.
     */
    CnnRecuperarPassword.OnRecuperarPasswordListener setOnRecuperarPasswordListener = new CnnRecuperarPassword.OnRecuperarPasswordListener() {
        @Override
        public void OnRecuperarPassword(int retCode) {
            try {
                // Closed before the attachment check, so the progress dialog also goes away when
                // the fragment was detached meanwhile.
                mActivity.hideProgressDialog();
                // getResources and the dialogs below need an attached fragment, so a late answer
                // is dropped without any message.
                if (!isAdded()) {
                    return;
                }
                if (retCode == 0) {
                    mostrarEnviado();
                } else if (retCode == 9) {
                    mostrarError(getResources().getString(R.string.errorUsuarioBloqueado));
                } else if (retCode == 999) {
                    mostrarError(getResources().getString(R.string.errorTimeOut));
                } else {
                    mostrarError(getResources().getString(R.string.errorRecuperarPassword));
                }
            } catch (Exception e) {
                // Exceptions are only logged; the progress dialog was already hidden on the first
                // line.
                e.printStackTrace();
            }
        }
    };

    /**
     * Confirmation that the mail was sent. Closing it returns to the login screen.
     */
    private void mostrarEnviado() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_email_sended, null, false);
        // Neither an outside touch nor the back key closes this dialog, so the user leaves only
        // through its buttons, which both return to the login.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.aviso);
        dialog.show();
        // The content view is set after show, and the title and text below are found only after
        // this call.
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.aviso);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.recuperarPasswordOk);
        // One listener serves both OK and close, so both buttons dismiss and go back in the same
        // way.
        View.OnClickListener volverLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog can outlive the fragment, and getFragmentManager is only used while
                // it is still attached.
                if (isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }
        };
        ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(volverLogin);
        ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(volverLogin);
    }

    /**
     * Shows the given text in the shared error dialog. It is called only after the listener has
     * checked that the fragment is attached, or from a click on this screen.
     */
    private void mostrarError(String strTexto) {
        DialogHelper.showErrorDialog(getActivity(), strTexto);
    }
}
