/*
 * Fills a vehicle form, lists brands and models from the server, and saves the vehicle. onCreate
 * reads the vehicle id from the arguments, and onCreateView loads that vehicle into mVehiculo to
 * prefill the fields. Both spinners start with only their placeholder. Then CnnGetBrands runs. Its
 * listener repaints the brands and selects the stored one. That selection triggers the model
 * download, which selects the stored model in the same way. guardar reads brand and model from the
 * spinners only when mblnMarcasCargadas is set. Otherwise it keeps the stored values. Each request
 * opens the progress dialog, and its listener closes it. The save and reload chain keeps it open
 * until the screen pops.
 */
package com.ixbenor.fragments.registro;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetBrands;
import com.ixbenor.connections.CnnGetModels;
import com.ixbenor.connections.CnnGetVehiculos;
import com.ixbenor.connections.CnnRequestNewModel;
import com.ixbenor.connections.CnnSetVehiculos;
import com.ixbenor.dao.DAO;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Vehiculo.ItemBrand;
import com.ixbenor.objects.Vehiculo.ItemModel;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.utils.DialogHelper;

import java.util.ArrayList;

/**
 * Form to add or edit one vehicle: plate, description, brand and model (CnnGetBrands /
 * CnnGetModels), colour and electric flag, plus "request a new model" (CnnRequestNewModel).
 * Saving goes through CnnSetVehiculos; on success the vehicle list is downloaded again with
 * CnnGetVehiculos, the local vehiculos table is replaced and the screen goes back.
 *
 * Constructor (email, password, idVehiculo): only the id of the vehicle to edit is kept, 0 for a
 * new vehicle. The e-mail and password are ignored: CnnSetVehiculos takes them but does not send
 * them, so "" is passed.
 */
public class FragAddCar extends Fragment {

    /**
     * Bundle key for the vehicle id. The id is stored in the arguments, so it survives the
     * fragment being recreated through the empty constructor.
     */
    private static final String ARG_ID_VEHICULO = "idVehiculo";

    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;

    /**
     * Vehicle id from the arguments, with 0 meaning a new vehicle. Read once in onCreate.
     */
    private int mintIdVehiculo;

    /**
     * The stored vehicle being edited, or null for a new one.
     */
    private ItemVehiculo mVehiculo;

    private EditText etMatricula;
    private EditText etDescripcion;
    private EditText etNuevoModelo;
    private Spinner spinnerMarca;
    private Spinner spinnerModelo;
    private Spinner spinnerColor;
    private CheckBox chkElectrico;

    /**
     * Colour values in the same order as the vehiculoColores names. Index 0 is the no-colour
     * entry, which guardar turns into an empty string.
     */
    private String[] marrColoresValores;
    /**
     * Set only when the brand download returns code 0. Until then guardar ignores the spinners and
     * keeps the stored brand and model, or sends 0 and empty text for a new vehicle.
     */
    private boolean mblnMarcasCargadas = false;

    /**
     * Used by Android when it recreates the fragment; the values come back from the arguments.
     */
    public FragAddCar() {
    }

    /**
     * Puts only the id into the arguments. The other two parameters are not stored.
     */
    public FragAddCar(String strEmail, String strPassword, int intIdVehiculo) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID_VEHICULO, intIdVehiculo);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();

        // A missing key gives 0, so the form then behaves as for a new vehicle.
        mintIdVehiculo = getArguments().getInt(ARG_ID_VEHICULO, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_car, container, false);

        mActivity.setActiveView(rootView);
        mActivity.lockUnlockNavigationDrawer(rootView);
        mActivity.hideShowNotificacionEstanciaIcon(rootView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(rootView);
        mActivity.hideSoftKeyboardOnTouch(rootView);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_MI_PERFIL);
        mAppAmersam.applyFont(getActivity(), rootView, mAppAmersam.getFontFile());

        ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        etMatricula = (EditText) rootView.findViewById(R.id.etMatricula);
        // AllCaps turns typed letters into upper case as they are entered. guardar upper-cases the
        // text again before sending it.
        etMatricula.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etDescripcion = (EditText) rootView.findViewById(R.id.etDescripcion);
        etNuevoModelo = (EditText) rootView.findViewById(R.id.etNuevoModelo);
        spinnerMarca = (Spinner) rootView.findViewById(R.id.spinnerMarca);
        spinnerModelo = (Spinner) rootView.findViewById(R.id.spinnerModelo);
        spinnerColor = (Spinner) rootView.findViewById(R.id.spinnerColor);
        chkElectrico = (CheckBox) rootView.findViewById(R.id.chkElectrico);

        // Colour spinner: names shown, hex values sent (same order in both arrays).
        marrColoresValores = getResources().getStringArray(R.array.vehiculoColoresValores);
        // The spinner shows the names, and the selected position indexes marrColoresValores when
        // saving.
        ArrayAdapter<String> adapterColores = new ArrayAdapter<>(mActivity, R.layout.spinner_item, getResources().getStringArray(R.array.vehiculoColores));
        adapterColores.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerColor.setAdapter(adapterColores);

        // Vehicle being edited, read from the local table.
        if (mintIdVehiculo != 0) {
            try {
                DAO dao = new DAO(mActivity);
                dao.openDB();
                // If no row has this id, mVehiculo stays null, and both the form and guardar then
                // act as for a new vehicle.
                mVehiculo = dao.Vehiculos().getVehiculo(mintIdVehiculo);
                dao.closeDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mVehiculo != null) {
            ((TextView) rootView.findViewById(R.id.txtTituloVehiculo)).setText(R.string.vehiculoEditar);
            etMatricula.setText(mVehiculo.getMatricula());
            etDescripcion.setText(mVehiculo.getDescripcion());
            chkElectrico.setChecked(mVehiculo.isMblnElectrico());
            // Position 0 is already the spinner's default, so setSelection is called only for a
            // colour found at position 1 or later.
            int posColor = posicionColor(mVehiculo.getMstrColor());
            if (posColor > 0) spinnerColor.setSelection(posColor);
        }

        // Brands and models start with their "select" entry only; brands are then downloaded.
        pintarMarcas(new ArrayList<ItemBrand>());
        pintarModelos(new ArrayList<ItemModel>());

        // Fires for the first selection after each new adapter. When pintarMarcas selects the
        // stored brand, this listener downloads that brand's models.
        spinnerMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Final so the async callback can compare the requested brand with the one
                // selected when the answer arrives.
                final ItemBrand marca = (ItemBrand) parent.getItemAtPosition(position);
                // Clears the models at once, so a model of the previous brand cannot be saved
                // while the new list is loading.
                pintarModelos(new ArrayList<ItemModel>());
                // The placeholder has id 0, so choosing it only clears the models and sends no
                // request.
                if (marca.getId() != 0) {
                    new CnnGetModels(mActivity, new CnnGetModels.OnGetModelsListener() {
                        @Override
                        public void OnGetModels(int pretCode, ArrayList<ItemModel> modelosResult) {
                            // Ignore the answer if the user has picked another brand meanwhile.
                            if (!isAdded() || getView() == null || pretCode != 0) return;
                            ItemBrand marcaActual = (ItemBrand) spinnerMarca.getSelectedItem();
                            // For example, the user asks for brand 5 and then picks brand 7 before
                            // the answer arrives. Brand 5's models are then dropped.
                            if (marcaActual == null || marcaActual.getId() != marca.getId()) return;
                            pintarModelos(modelosResult);
                        }
                    }).getModels(mAppAmersam.getLoginTokenUsuario(), marca.getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnSolicitarModelo = (Button) rootView.findViewById(R.id.btnSolicitarModelo);
        btnSolicitarModelo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarModelo();
            }
        });

        Button btnGuardar = (Button) rootView.findViewById(R.id.btnGuardarVehiculo);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();
            }
        });

        // Closed by setOnGetBrandsListener, on success or error.
        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The brand list comes only from this request; it is sent again each time the view is
        // created.
        new CnnGetBrands(mActivity, setOnGetBrandsListener).getBrands(mAppAmersam.getLoginTokenUsuario());

        return rootView;
    }

    /**
     * Position of a stored colour (its value or its name) in the colour spinner, 0 ("Sin color")
     * when not in the list.
     */
    private int posicionColor(String strColor) {
        // A null stored colour maps to the no-colour entry.
        if (strColor == null) return 0;
        String[] arrNombres = getResources().getStringArray(R.array.vehiculoColores);
        // The loop starts at 1 so the no-colour entry never matches. For example, a stored value
        // equal, ignoring case, to marrColoresValores[4] returns 4.
        for (int i = 1; i < marrColoresValores.length; i++) {
            if (marrColoresValores[i].equalsIgnoreCase(strColor.trim()) || arrNombres[i].equalsIgnoreCase(strColor.trim())) return i;
        }
        return 0;
    }

    private void pintarMarcas(ArrayList<ItemBrand> marcas) {
        ArrayList<ItemBrand> lista = new ArrayList<>();
        // Placeholder with id 0 first. The selection listener and guardar treat id 0 as no brand
        // chosen.
        lista.add(new ItemBrand(0, getString(R.string.vehiculoSeleccioneMarca), ""));
        lista.addAll(marcas);
        ArrayAdapter<ItemBrand> adapter = new ArrayAdapter<>(mActivity, R.layout.spinner_item, lista);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerMarca.setAdapter(adapter);

        if (mVehiculo != null) {
            // The loop starts at 1, skipping the placeholder. Selecting the stored brand fires
            // onItemSelected, which downloads its models.
            for (int i = 1; i < lista.size(); i++) {
                if (lista.get(i).getId() == mVehiculo.getMintBrand()) {
                    spinnerMarca.setSelection(i);
                    break;
                }
            }
        }
    }

    private void pintarModelos(ArrayList<ItemModel> modelos) {
        ArrayList<ItemModel> lista = new ArrayList<>();
        // Model placeholder with id 0, which guardar treats as no model chosen.
        lista.add(new ItemModel(0, getString(R.string.vehiculoSeleccioneModelo), 0));
        lista.addAll(modelos);
        ArrayAdapter<ItemModel> adapter = new ArrayAdapter<>(mActivity, R.layout.spinner_item, lista);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerModelo.setAdapter(adapter);

        if (mVehiculo != null) {
            for (int i = 1; i < lista.size(); i++) {
                // Requires both the model id and its brand id to match the stored vehicle before
                // that model is selected.
                if (lista.get(i).getId() == mVehiculo.getMintModel() && lista.get(i).getIdBrand() == mVehiculo.getMintBrand()) {
                    spinnerModelo.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Validates the plate, builds the vehicle and sends it. Fields the form does not show (country,
     * default, parking, label, resident, QR) are kept from the stored vehicle; a new vehicle is
     * Spanish (id_pais 1), enabled for car parks (so it shows in the QR car-park list) and not
     * marked default (screens fall back to the first vehicle when none is).
     */
    private void guardar() {
        // The same text rules as the input filter are applied again after trimming, so leading or
        // trailing spaces are never sent.
        String strMatricula = etMatricula.getText().toString().trim().toUpperCase();
        if (strMatricula.equals("")) {
            mostrarError(getString(R.string.laMatriculaEsObligatoria));
            return;
        }
        String strDescripcion = etDescripcion.getText().toString().trim();
        // A blank description is replaced by the miCoche text instead of being rejected.
        if (strDescripcion.equals("")) {
            strDescripcion = getString(R.string.miCoche);
        }

        int intBrand = 0;
        int intModel = 0;
        String strBrand = "";
        String strModel = "";
        // A model is taken only under a chosen brand. Brand 0 leaves both brand and model at 0 and
        // empty text.
        if (mblnMarcasCargadas) {
            ItemBrand marca = (ItemBrand) spinnerMarca.getSelectedItem();
            ItemModel modelo = (ItemModel) spinnerModelo.getSelectedItem();
            if (marca != null && marca.getId() != 0) {
                intBrand = marca.getId();
                strBrand = marca.getName();
                if (modelo != null && modelo.getId() != 0) {
                    intModel = modelo.getId();
                    strModel = modelo.getName();
                }
            }
        } else if (mVehiculo != null) {
            // Brands could not be downloaded: keep the stored brand and model.
            intBrand = mVehiculo.getMintBrand();
            intModel = mVehiculo.getMintModel();
            strBrand = mVehiculo.getMstrBrand();
            strModel = mVehiculo.getMstrModel();
        }

        // For example, position 3 sends marrColoresValores[3], and position 0 sends an empty
        // string.
        int posColor = spinnerColor.getSelectedItemPosition();
        String strColor = posColor > 0 ? marrColoresValores[posColor] : "";
        // For example, a stored colour that is in the list, with the spinner moved back to
        // position 0, is saved as empty, so the colour is cleared.
        if (posColor <= 0 && mVehiculo != null && mVehiculo.getMstrColor() != null
                && posicionColor(mVehiculo.getMstrColor()) == 0) {
            // A stored colour that is not in the list is kept unless another one is picked.
            strColor = mVehiculo.getMstrColor();
        }

        ItemVehiculo item;
        if (mVehiculo != null) {
            // The edit keeps the stored id and sends the form's plate, description, electric flag,
            // brand, model and colour with the kept fields.
            item = new ItemVehiculo(mVehiculo.getId(), strDescripcion, strMatricula, mVehiculo.getPais(),
                    mVehiculo.getDefecto(), chkElectrico.isChecked(), mVehiculo.isParking(),
                    intBrand, intModel, strBrand, strModel, strColor,
                    mVehiculo.getMstrEcoLabel(), mVehiculo.getMstrResident(), mVehiculo.getQrCode());
        } else {
            // A new vehicle is sent with id 0 and empty eco label, resident and QR values.
            item = new ItemVehiculo(0, strDescripcion, strMatricula, 1,
                    false, chkElectrico.isChecked(), true,
                    intBrand, intModel, strBrand, strModel, strColor,
                    "", "", "");
        }

        mActivity.hideSoftKeyboard();
        // Stays open through the save and the reload. setOnGetVehiculosListener is what finally
        // closes it.
        mActivity.showProgressDialog(getResources().getString(R.string.guardandoDatos));
        new CnnSetVehiculos(mActivity, setOnSetVehiculosListener).setVehiculos(mAppAmersam.getLoginTokenUsuario(), "", "", item);
    }

    /**
     * Sends the typed model name (after the selected brand's name, if any) as a new-model request.
     */
    private void solicitarModelo() {
        // An empty model name returns without any message or request.
        String strModelo = etNuevoModelo.getText().toString().trim();
        if (strModelo.equals("")) {
            return;
        }
        ItemBrand marca = (ItemBrand) spinnerMarca.getSelectedItem();
        // For example, brand name B and typed text M are sent as B M. With the placeholder brand,
        // only M is sent.
        if (marca != null && marca.getId() != 0) {
            strModelo = marca.getName() + " " + strModelo;
        }
        mActivity.hideSoftKeyboard();
        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The answer arrives in setOnRequestNewModelListener, which closes the progress dialog.
        new CnnRequestNewModel(mActivity, setOnRequestNewModelListener).requestNewModel(mAppAmersam.getLoginTokenUsuario(), strModelo);
    }

    /**
     * Shared text for the server codes every call uses: 2 invalid user, 9 blocked, else the given
     * text.
     */
    private String textoError(int retCode, int idTextoDefecto) {
        // Codes 2 and 9 get fixed texts. Every other non-zero code gets the caller's default text.
        if (retCode == 2) return getString(R.string.errorUsuarioNoValido);
        if (retCode == 9) return getString(R.string.errorUsuarioBloqueado);
        return getString(idTextoDefecto);
    }

    private void mostrarError(String strTexto) {
        DialogHelper.showErrorDialog(getActivity(), strTexto);
    }

    /**
     * Information dialog reusing the warning layout with the tick image. Both buttons only dismiss
     * it.
     */
    private void mostrarDialogo(String strTitulo, String strTexto) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
        ((ImageView) dialogView.findViewById(R.id.alert_image)).setImageResource(R.drawable.tick_registro);

        // Outside touches are ignored, but setCancelable is not called, so the back key still
        // closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(strTitulo);
        dialog.show();
        // The content view is set after show, and the texts and buttons below are found only after
        // this call.
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.alert_title)).setText(strTitulo);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(strTexto);

        Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        btnOK.setText(R.string.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView btnCancelar = (ImageView) dialog.findViewById(R.id.dialogButtonNO);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    CnnGetBrands.OnGetBrandsListener setOnGetBrandsListener = new CnnGetBrands.OnGetBrandsListener() {
        @Override
        public void OnGetBrands(int intRetCode, ArrayList<ItemBrand> listBrands) {
            try {
                // Closed before the attachment check, so the progress dialog goes away even if the
                // user has left.
                mActivity.hideProgressDialog();
                // pintarMarcas and the dialogs need the fragment and its views, so a late answer
                // is ignored.
                if (!isAdded() || getView() == null) return;
                if (intRetCode == 0) {
                    // Set before painting, so a save made after this point reads brand and model
                    // from the spinners.
                    mblnMarcasCargadas = true;
                    pintarMarcas(listBrands);
                } else {
                    // On failure the spinners keep only their placeholders, and guardar falls back
                    // to the stored brand and model.
                    mostrarError(textoError(intRetCode, R.string.errorGetMarcasModelos));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    CnnRequestNewModel.OnRequestNewModelListener setOnRequestNewModelListener = new CnnRequestNewModel.OnRequestNewModelListener() {
        @Override
        public void OnRequestNewModel(int retCode) {
            try {
                mActivity.hideProgressDialog();
                if (!isAdded() || getView() == null) return;
                if (retCode == 0) {
                    // Clears the typed name after a successful request, so another tap does not
                    // resend it.
                    etNuevoModelo.setText("");
                    mostrarDialogo(getString(R.string.informacion), getString(R.string.vehiculoModeloSolicitado));
                } else {
                    mostrarError(textoError(retCode, R.string.errorSolicitarModelo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Save result. On 0 the vehicle list is downloaded again (the progress dialog stays open);
     * code 3 shows the server's own text when it sends one.
     */
    CnnSetVehiculos.OnSetVehiculosListener setOnSetVehiculosListener = new CnnSetVehiculos.OnSetVehiculosListener() {
        @Override
        public void OnSetVehiculos(int pintRetCode, String message) {
            try {
                // The progress dialog is left open, and the reload's listener closes it and leaves
                // the screen.
                if (pintRetCode == 0) {
                    new CnnGetVehiculos(mActivity, setOnGetVehiculosListener).getVehiculos(mAppAmersam.getLoginTokenUsuario());
                    return;
                }
                mActivity.hideProgressDialog();
                // The progress dialog is already closed, and error dialogs are shown only while
                // the fragment is attached with a view.
                if (!isAdded() || getView() == null) return;
                // Only code 3 with non-blank text shows the server's message. Code 3 without text
                // falls through to the generic save error.
                if (pintRetCode == 3 && message != null && !message.trim().equals("")) {
                    mostrarError(message);
                } else {
                    mostrarError(textoError(pintRetCode, R.string.errorSetVehiculo));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Closes the progress dialog when the listener throws. The form stays open so the
                // user can retry.
                mActivity.hideProgressDialog();
            }
        }
    };

    /**
     * As in the login chain: on 0 the local vehiculos table is replaced by the server list. The
     * vehicle is saved on the server either way, so the screen goes back in both cases.
     */
    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
        @Override
        public void OnGetVehiculos(int intRetCode, ArrayList<ItemVehiculo> listVehiculos) {
            try {
                // The table is replaced only on code 0. Otherwise it keeps its old rows, which may
                // not include the vehicle just saved.
                if (intRetCode == 0) {
                    DAO dao = new DAO(mAppAmersam);
                    dao.openDB();
                    dao.Vehiculos().deleteVehiculos();
                    dao.Vehiculos().setVehiculos(listVehiculos);
                    dao.closeDB();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closed outside the try, so the progress dialog goes away even when the database work
            // throws.
            mActivity.hideProgressDialog();
            // getFragmentManager needs an attached fragment, so the pop is skipped if the user
            // already left.
            if (isAdded()) {
                getFragmentManager().popBackStack();
            }
        }
    };
}
