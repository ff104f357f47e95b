/*
 * Shows the user's balance and its expiry date, both taken from the fragment arguments, then asks
 * the server for the balance movements and fills a list when the answer arrives. onCreate caches
 * the hosting activity and the application object, and onCreateView relies on both, so onCreate
 * must have run first. The request starts each time the view is built, behind a progress dialog
 * that the listener closes before it checks whether the fragment is still attached. Error codes in
 * the answer become error dialogs and leave the list empty.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetSaldos;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Consumo.ItemSaldo;
import com.ixbenor.utils.DialogHelper;

import java.util.ArrayList;

/**
 * Balance screen, opened from FragMenuConsumosSaldos. It shows the balance and its expiry date
 * passed in the arguments "saldo" and "fecha_caducidad" (both may be null), and the list of balance
 * movements from /ws/get_saldos.
 */
public class FragMenuSaldos extends Fragment {

    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

    public FragMenuSaldos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts throw ClassCastException if another activity or application class hosts this
        // fragment. Every later call depends on these two fields.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_saldos, container, false);

        // Hands the new view to the activity so it can adjust the shared drawer, the notification
        // icons and keyboard handling. The menu option tells the activity which drawer entry is
        // current.
        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);
        mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the previous screen on the back stack instead of finishing the
                // activity.
                getFragmentManager().popBackStack();
            }
        });

        String strSaldo = null;
        String strFechaCaducidad = null;
        // With no arguments both values stay null, so both labels below are hidden.
        if (getArguments() != null) {
            strSaldo = getArguments().getString("saldo");
            strFechaCaducidad = getArguments().getString("fecha_caducidad");
        }

        TextView txtSaldo = (TextView) view.findViewById(R.id.txtSaldoActual);
        if (tieneValor(strSaldo)) {
            // The argument text goes into the string resource as it is, with no number or date
            // parsing. For example, "12,50" is inserted unchanged.
            txtSaldo.setText(getResources().getString(R.string.saldoActual, strSaldo));
            txtSaldo.setVisibility(View.VISIBLE);
        } else {
            txtSaldo.setVisibility(View.GONE);
        }

        TextView txtCaducidad = (TextView) view.findViewById(R.id.txtSaldoCaducidad);
        if (tieneValor(strFechaCaducidad)) {
            txtCaducidad.setText(getResources().getString(R.string.saldoCaducidad, strFechaCaducidad));
            txtCaducidad.setVisibility(View.VISIBLE);
        } else {
            txtCaducidad.setVisibility(View.GONE);
        }

        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The logged-in user's session token selects whose movements are fetched. The listener
        // field is already set here because field initializers run when the fragment is
        // constructed.
        new CnnGetSaldos(mActivity, setOnGetSaldosListener).getSaldos(mAppAmersam.getLoginTokenUsuario());

        return view;
    }

    /**
     * The server may send JSON null, which getString turns into the text "null".
     */
    private boolean tieneValor(String strValor) {
        // Example: null, "", "   " and "null" all count as missing, while "5" is shown.
        return strValor != null && !strValor.trim().isEmpty() && !strValor.equals("null");
    }

    /**
     * 0 = movements received; 2 = invalid user; 9 = blocked user; 999 = no answer or an unreadable
     * one; anything else = generic error.
     */
    CnnGetSaldos.OnGetSaldosListener setOnGetSaldosListener = new CnnGetSaldos.OnGetSaldosListener() {
        @Override
        public void OnGetSaldos(int pIntRetCode, ArrayList<ItemSaldo> plistSaldos) {
            try {
                // Closed before any other check, so the dialog does not stay open when the view is
                // gone.
                mActivity.hideProgressDialog();
                // The answer can arrive after the user has left the screen. Without this check,
                // getView() and getResources() would be used on a detached fragment.
                if (!isAdded() || getView() == null) {
                    return;
                }
                if (pIntRetCode == 0) {
                    ListView listSaldos = (ListView) getView().findViewById(R.id.ListSaldos);
                    // Set only now, so the "no movements" text does not show while loading or
                    // after an error.
                    listSaldos.setEmptyView(getView().findViewById(R.id.txtSinSaldos));
                    listSaldos.setAdapter(new ItemSaldoAdapter(getActivity(), plistSaldos));
                } else if (pIntRetCode == 2) {
                    mostrarError(getResources().getString(R.string.errorUsuarioNoValido));
                } else if (pIntRetCode == 9) {
                    mostrarError(getResources().getString(R.string.errorUsuarioBloqueado));
                } else if (pIntRetCode == 999) {
                    mostrarError(getResources().getString(R.string.errorTimeOut));
                } else {
                    mostrarError(getResources().getString(R.string.errorGetSaldos));
                }
            } catch (Exception e) {
                // Any failure while filling the list or showing the dialog is only logged, and the
                // screen keeps its current state.
                e.printStackTrace();
            }
        }
    };

    private void mostrarError(String strTexto) {
        DialogHelper.showErrorDialog(getActivity(), strTexto);
    }
}
