/*
 * Shows the vehicles read from the local vehiculos table in a ListView and drives the edit, add
 * and delete actions on them. onCreateView finds the list and the empty-list text before it calls
 * pintarVehiculos, because pintarVehiculos writes to both. pintarVehiculos runs again from the
 * download callback. A delete runs as a chain. The confirmation dialog opens the progress dialog
 * and starts CnnDelVehiculos. That listener starts CnnGetVehiculos on code 0. The second listener
 * rewrites the table, closes the progress dialog and redraws the list. Edit and add hand
 * FragAddCar only a vehicle id, with 0 meaning a new vehicle.
 */
package com.ixbenor.fragments.menu.menu_vehiculos;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnDelVehiculos;
import com.ixbenor.connections.CnnGetVehiculos;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.registro.FragAddCar;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.utils.DialogHelper;

import java.util.ArrayList;

/**
 * "Vehículos" entry of Mi perfil. Lists the vehicles of the local vehiculos table (kept in step
 * with the server by the login chain and by this screen). A tap opens FragAddCar to edit the
 * vehicle, a long tap asks to delete it (CnnDelVehiculos, then the table is downloaded again with
 * CnnGetVehiculos), and "Añadir vehículo" opens FragAddCar for a new one.
 */
public class FragMenuVehiculos extends Fragment {

    /**
     * Application object cast to AppAmersam. It supplies the login token sent with every request,
     * the profile e-mail and the font file.
     */
    private AppAmersam mAppAmersam;
    /**
     * Host activity cast to ActMainFrag. The fragment relies on its helpers for the progress
     * dialog, fragment replacement and header icons, so any other host fails at this cast in
     * onCreate.
     */
    private ActMainFrag mActivity;

    /**
     * Filled in onCreateView. pintarVehiculos sets its adapter, so pintarVehiculos must not run
     * before onCreateView has found it.
     */
    private ListView mListVehiculos;
    /**
     * Placeholder text that pintarVehiculos shows only when the table returns no vehicles.
     */
    private TextView mTxtSinVehiculos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the application class is not AppAmersam.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_menu_vehiculos, container, false);

        // Registers the new view with the activity before the header and drawer helpers below act
        // on it.
        mActivity.setActiveView(rootView);
        mActivity.lockUnlockNavigationDrawer(rootView);
        mActivity.hideShowNotificacionEstanciaIcon(rootView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        mActivity.hideSoftKeyboardOnTouch(rootView);
        // Reports the same Mi perfil option that FragAddCar reports, so moving between the two
        // screens leaves the menu state unchanged.
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_MI_PERFIL);
        // Applies the font to the views inflated here only. List rows are created later by the
        // adapter, which applies the font again to each row.
        mAppAmersam.applyFont(getActivity(), rootView, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the previous back-stack entry. No state is saved here, because the
                // list is always reread from the table.
                getFragmentManager().popBackStack();
            }
        });

        mListVehiculos = (ListView) rootView.findViewById(R.id.listVehiculos);
        mTxtSinVehiculos = (TextView) rootView.findViewById(R.id.txtSinVehiculos);

        mListVehiculos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns VehiculosAdapter.getItem, so the cast gets the
                // ItemVehiculo behind the tapped row.
                ItemVehiculo item = (ItemVehiculo) parent.getItemAtPosition(position);
                // A non-zero id puts FragAddCar in edit mode, where it loads this vehicle from the
                // local table by that id.
                mActivity.showNormalReplaceFragment(new FragAddCar(mAppAmersam.getPerfilEmail(), "", item.getId()), null);
            }
        });

        mListVehiculos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is passed on directly. Nothing is sent to the server until the user
                // confirms in the dialog.
                confirmarEliminar((ItemVehiculo) parent.getItemAtPosition(position));
                // Returning true consumes the long press, so the normal item click, which opens
                // the editor, does not also fire.
                return true;
            }
        });

        Button btnAnadir = (Button) rootView.findViewById(R.id.btnAnadirVehiculo);
        btnAnadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 0 means a new vehicle to FragAddCar, so its form starts empty.
                mActivity.showNormalReplaceFragment(new FragAddCar(mAppAmersam.getPerfilEmail(), "", 0), null);
            }
        });

        // Called every time the view is created, so a rebuilt view always shows what the table
        // holds at that moment.
        pintarVehiculos();

        return rootView;
    }

    /**
     * Fills the list from the local vehiculos table.
     */
    private void pintarVehiculos() {
        // Starting from an empty list means a failed read still installs an adapter and shows the
        // no-vehicles text.
        ArrayList<ItemVehiculo> vehiculos = new ArrayList<>();
        try {
            DAO dao = new DAO(mActivity);
            dao.openDB();
            vehiculos = dao.Vehiculos().getVehiculos();
            dao.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh adapter on every call replaces all rows, so no old adapter state has to be
        // cleared.
        mListVehiculos.setAdapter(new VehiculosAdapter(vehiculos));
        // For example, zero vehicles shows the placeholder text, and one or more hides it with
        // GONE, so it takes no space.
        mTxtSinVehiculos.setVisibility(vehiculos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks before deleting, in the same red-button dialog FragMenuTarjeta uses to delete the card.
     */
    private void confirmarEliminar(final ItemVehiculo item) {
        // Confirmation built on a plain Dialog with a custom layout. The title bar is removed
        // before any content is set.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The content view is set after show. The findViewById calls below only find the title,
        // text and buttons once this has run.
        dialog.setContentView(dialogView);
        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Makes the dialog span the screen width while its height follows its content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.vehiculoEliminarTitulo);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.vehiculoEliminarTexto, item.getMatricula()));

        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // The OK button is relabelled and coloured red here, so the shared layout serves as a
        // destructive confirmation.
        btnOK.setText(R.string.continue1);
        btnOK.setBackgroundResource(R.drawable.button_amersam_red);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened here and closed only by the listeners: by the delete listener on an
                // error, or by the download listener after a successful delete.
                mActivity.showProgressDialog(getResources().getString(R.string.cargando));
                // Sends the login token and the id of the long-pressed vehicle. The result arrives
                // in setOnDelVehiculosListener.
                new CnnDelVehiculos(getActivity(), setOnDelVehiculosListener).delVehiculos(mAppAmersam.getLoginTokenUsuario(), item.getId());
                // The confirmation closes right after the request starts, so the progress dialog
                // is the only thing on screen while it runs.
                dialog.dismiss();
            }
        });

        ImageView btnCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. Nothing is sent and the list is unchanged.
                dialog.dismiss();
            }
        });
    }

    /**
     * Turns a string resource id into text and shows it with the shared error dialog.
     */
    private void mostrarError(int idTexto) {
        DialogHelper.showErrorDialog(getActivity(), getString(idTexto));
    }

    /**
     * Delete result. On 0 the vehicle list is downloaded again so the local table matches the
     * server; the progress dialog stays open until that answer arrives.
     */
    CnnDelVehiculos.OnDelVehiculosListener setOnDelVehiculosListener = new CnnDelVehiculos.OnDelVehiculosListener() {
        @Override
        public void OnDelVehiculos(int retCode) {
            try {
                // Code 0 means the server deleted the vehicle. The local table is not touched
                // here; the download below replaces it.
                if (retCode == 0) {
                    new CnnGetVehiculos(mActivity, setOnGetVehiculosListener).getVehiculos(mAppAmersam.getLoginTokenUsuario());
                } else {
                    mActivity.hideProgressDialog();
                    // Code 2 is an invalid user, code 9 a blocked user, and any other non-zero
                    // code gets the generic delete error.
                    if (retCode == 2) {
                        mostrarError(R.string.errorUsuarioNoValido);
                    } else if (retCode == 9) {
                        mostrarError(R.string.errorUsuarioBloqueado);
                    } else {
                        mostrarError(R.string.errorDelVehiculo);
                    }
                }
            } catch (Exception e) {
                // The progress dialog is also closed here, so an exception in this listener cannot
                // leave the screen behind it.
                e.printStackTrace();
                mActivity.hideProgressDialog();
            }
        }
    };

    /**
     * As in the login chain: on 0 the local vehiculos table is replaced by the server list.
     */
    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
        @Override
        public void OnGetVehiculos(int intRetCode, ArrayList<ItemVehiculo> listVehiculos) {
            try {
                // The table is only rewritten on code 0. On any other code it keeps its current
                // rows.
                if (intRetCode == 0) {
                    DAO dao = new DAO(mAppAmersam);
                    dao.openDB();
                    // Deleting before inserting makes the table hold exactly the server list. For
                    // example, an empty server list leaves an empty table.
                    dao.Vehiculos().deleteVehiculos();
                    dao.Vehiculos().setVehiculos(listVehiculos);
                    dao.closeDB();
                }
                // Closes the progress dialog opened in confirmarEliminar, which stayed open
                // through both requests.
                mActivity.hideProgressDialog();
                // The answer can arrive after the user has left this screen. pintarVehiculos
                // writes to the list views, so it is skipped when the fragment is detached or has
                // no view.
                if (isAdded() && getView() != null) {
                    pintarVehiculos();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Closes the progress dialog even when the database work throws, so the screen is
                // not left blocked.
                mActivity.hideProgressDialog();
            }
        }
    };

    /**
     * Rows use menu_listado_vehiculos_list_item, filled as VehiclesEnabledParkingListAdapter does
     * (without the brand logo); clicks are handled by the ListView listeners above.
     */
    private class VehiculosAdapter extends BaseAdapter {

        /**
         * The list given by pintarVehiculos. The adapter never changes it; a new adapter is built
         * for every refresh.
         */
        private final ArrayList<ItemVehiculo> items;

        VehiculosAdapter(ArrayList<ItemVehiculo> items) {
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
        public long getItemId(int position) {
            // Returns the vehicle's own id, so the id argument the ListView passes to the click
            // listeners equals that vehicle's id.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemVehiculo item = items.get(position);
            // Each call inflates a new row from the item layout rather than reusing convertView.
            View row = LayoutInflater.from(mActivity).inflate(R.layout.menu_listado_vehiculos_list_item, parent, false);

            ((TextView) row.findViewById(R.id.txtVehiculoBrand)).setText(item.getMstrBrand());
            ((TextView) row.findViewById(R.id.txtVehiculoModel)).setText(item.getMstrModel());
            ((TextView) row.findViewById(R.id.txtVehiculoDescripcion)).setText(item.getDescripcion());
            ((TextView) row.findViewById(R.id.txtVehiculoMatricula)).setText(item.getMatricula());

            // The default, electric and car-park badges use GONE when their flag is false, so
            // missing badges leave no gap.
            row.findViewById(R.id.layoutDefault).setVisibility(item.getDefecto() ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.layoutElectricCar).setVisibility(item.isMblnElectrico() ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.layoutEnabledParking).setVisibility(item.isParking() ? View.VISIBLE : View.GONE);

            ImageView squareColor = (ImageView) row.findViewById(R.id.squareColor);
            try {
                // parseColor throws for any string it cannot read, including null or empty. The
                // catch below handles that case.
                squareColor.setColorFilter(Color.parseColor(item.getMstrColor()));
            } catch (Exception ex) {
                // INVISIBLE rather than GONE keeps the square's space, so rows without a readable
                // colour stay aligned with the others.
                squareColor.setVisibility(View.INVISIBLE);
            }

            // Rows are inflated after the fragment applied its font, so each row needs its own
            // applyFont call.
            mAppAmersam.applyFont(mActivity, row, mAppAmersam.getFontFile());
            return row;
        }
    }
}
