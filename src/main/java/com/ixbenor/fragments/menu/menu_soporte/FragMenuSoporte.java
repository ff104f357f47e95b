/*
 * Fetches the support contacts for the logged-in user and builds one inflated row per contact
 * inside a plain LinearLayout, not through a list adapter. onCreate caches the activity and
 * application object that onCreateView needs. onCreateView starts the request behind a progress
 * dialog, and the listener either draws the rows through pintarSoportes or shows an error dialog.
 * Each row hides any field the server left empty, and the phone and e-mail fields become tappable
 * only when they are shown. Outside apps are started through abrir, so a missing dialer or mail
 * app only gets logged.
 */
package com.ixbenor.fragments.menu.menu_soporte;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetSoportes;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Soporte.ItemSoporte;
import com.ixbenor.utils.DialogHelper;

import java.util.ArrayList;

/**
 * Support screen (drawer row 8). Lists the support contacts from /ws/get_soportes, grouped by
 * category. Tapping a phone opens the dialer and tapping an e-mail opens a mail app.
 */
public class FragMenuSoporte extends Fragment {

    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

    public FragMenuSoporte() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts throw ClassCastException if another activity or application class hosts this
        // fragment.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_soporte, container, false);

        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        // Marks support as the current drawer option in the activity.
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_SOPORTE);
        mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The session token identifies the user. The request runs each time the view is recreated,
        // for example on returning from the back stack.
        new CnnGetSoportes(mActivity, setOnGetSoportesListener).getSoportes(mAppAmersam.getLoginTokenUsuario());

        return view;
    }

    /**
     * Draws one row per contact. The category is shown only on the first row of each category,
     * since CnnGetSoportes adds the entries of one category one after another.
     */
    private void pintarSoportes(View rootView, ArrayList<ItemSoporte> listSoportes) {
        LinearLayout layoutSoportes = (LinearLayout) rootView.findViewById(R.id.layoutSoportes);
        TextView txtSinSoportes = (TextView) rootView.findViewById(R.id.txtSinSoportes);
        // Removes the rows from any earlier draw so a repeated result does not duplicate the
        // contacts.
        layoutSoportes.removeAllViews();

        // An empty list shows the "no contacts" text and leaves the container empty.
        if (listSoportes.isEmpty()) {
            txtSinSoportes.setVisibility(View.VISIBLE);
            return;
        }
        txtSinSoportes.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Starts as null so the first contact with a category always shows its header.
        String strCategoriaAnterior = null;
        for (final ItemSoporte item : listSoportes) {
            View row = inflater.inflate(R.layout.menu_listado_soporte_list_item, layoutSoportes, false);

            TextView txtCategoria = (TextView) row.findViewById(R.id.txtCategoriaSoporte);
            // Example: categories "A", "A", "", "A" show the header, hide it, hide it because the
            // value is empty, then show it again, because the empty value replaced the previous
            // category.
            if (tieneValor(item.getCiudad()) && !item.getCiudad().equals(strCategoriaAnterior)) {
                txtCategoria.setText(item.getCiudad());
                txtCategoria.setVisibility(View.VISIBLE);
            } else {
                txtCategoria.setVisibility(View.GONE);
            }
            strCategoriaAnterior = item.getCiudad();

            TextView txtDescripcion = (TextView) row.findViewById(R.id.txtDescripcionSoporte);
            // The description is used both as the value to check and as the shown text, with no
            // format string.
            mostrarTexto(txtDescripcion, item.getDescripcion(), item.getDescripcion());

            TextView txtTelefono = (TextView) row.findViewById(R.id.txtTelefonoSoporte);
            // The formatted text is built before the check. When the phone number is missing, the
            // text is discarded and no click listener is attached.
            if (mostrarTexto(txtTelefono, item.getTelefono(), getResources().getString(R.string.soporteTelefono, item.getTelefono()))) {
                txtTelefono.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed so surrounding spaces stay out of the tel: URI. Because item is
                        // final, each listener keeps its own row's contact.
                        abrir(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getTelefono().trim())));
                    }
                });
            }

            TextView txtEmail = (TextView) row.findViewById(R.id.txtEmailSoporte);
            if (mostrarTexto(txtEmail, item.getEMail(), getResources().getString(R.string.soporteEmail, item.getEMail()))) {
                txtEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SENDTO with a mailto: URI is answered only by apps that handle
                        // mail addresses.
                        abrir(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getEMail().trim())));
                    }
                });
            }

            TextView txtHorario = (TextView) row.findViewById(R.id.txtHorarioSoporte);
            mostrarTexto(txtHorario, item.getHorario(), getResources().getString(R.string.soporteHorario, item.getHorario()));

            // The font is applied to each row because rows are inflated after the screen-wide
            // applyFont call in onCreateView.
            mAppAmersam.applyFont(getActivity(), row, mAppAmersam.getFontFile());
            // Rows are added in list order, and the category header logic depends on that order.
            layoutSoportes.addView(row);
        }
    }

    /**
     * Sets the text when the value is present, otherwise hides the view. Returns whether it is shown.
     */
    private boolean mostrarTexto(TextView textView, String strValor, String strTexto) {
        // Visibility is set in both branches, so the result does not depend on the row layout's
        // default.
        if (tieneValor(strValor)) {
            textView.setText(strTexto);
            textView.setVisibility(View.VISIBLE);
            return true;
        }
        textView.setVisibility(View.GONE);
        return false;
    }

    /**
     * The server may send JSON null, which getString turns into the text "null".
     */
    private boolean tieneValor(String strValor) {
        // Example: null, "", "   " and "null" all count as missing. Only the trimmed emptiness
        // check ignores spaces.
        return strValor != null && !strValor.trim().isEmpty() && !strValor.equals("null");
    }

    private void abrir(Intent intent) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the intent. The
            // catch keeps the screen running.
            startActivity(intent);
        } catch (Exception e) {
            // No dialer or mail app on the device.
            e.printStackTrace();
        }
    }

    /**
     * 0 = list received; 2 = invalid user; 9 = blocked user; 999 = no answer or an unreadable one;
     * anything else = generic error.
     */
    CnnGetSoportes.OnGetSoportesListener setOnGetSoportesListener = new CnnGetSoportes.OnGetSoportesListener() {
        @Override
        public void OnGetSoportes(int pintRetCode, ArrayList<ItemSoporte> parrSoportes) {
            try {
                // Closed before the attachment check, so the dialog never stays open after the
                // user leaves the screen.
                mActivity.hideProgressDialog();
                // A late answer for a detached fragment is dropped, because drawing rows needs
                // getView() and getResources().
                if (!isAdded() || getView() == null) {
                    return;
                }
                if (pintRetCode == 0) {
                    pintarSoportes(getView(), parrSoportes);
                } else if (pintRetCode == 2) {
                    mostrarError(getResources().getString(R.string.errorUsuarioNoValido));
                } else if (pintRetCode == 9) {
                    mostrarError(getResources().getString(R.string.errorUsuarioBloqueado));
                } else if (pintRetCode == 999) {
                    mostrarError(getResources().getString(R.string.errorTimeOut));
                } else {
                    mostrarError(getResources().getString(R.string.errorGetSoportes));
                }
            } catch (Exception e) {
                // Any failure while drawing rows or showing the dialog is only logged, and the
                // rows already added stay on screen.
                e.printStackTrace();
            }
        }
    };

    private void mostrarError(String strTexto) {
        // Runs only after the listener's isAdded check, so getActivity() has an activity to show
        // the dialog over.
        DialogHelper.showErrorDialog(getActivity(), strTexto);
    }
}
