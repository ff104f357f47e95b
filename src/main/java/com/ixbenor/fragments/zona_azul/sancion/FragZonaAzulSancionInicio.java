/*
 * Lets the user start looking up a fine, either by scanning a code with the camera or by entering
 * it by hand. Both choices open the same full-screen popup, whose spinner setSpinner fills with
 * the application's active cities. Pressing OK stores the selected city id in mintIdCiudad, closes
 * the popup, and opens either the manual entry screen or, when camera permission is granted, the
 * camera screen. Without that permission, the activity is told which action is pending and the
 * system permission request starts instead.
 */
package com.ixbenor.fragments.zona_azul.sancion;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.Enum.EnumTipoAccion;
import com.ixbenor.objects.Filtro.ItemFiltro;

import java.util.ArrayList;
import java.util.List;

public class FragZonaAzulSancionInicio extends Fragment {

    //Layout
    private View view;
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;
    private int mintOpenLayout = 0;
    /**
     * The spinner of the most recently opened popup. Each showPopup call reassigns it, and that
     * popup's OK button reads it when clicked.
     */
    private Spinner mSpinnerCiudades;
    /**
     * The city chosen in the popup. It is written only when OK is pressed, and it is passed to the
     * next screen's constructor on the paths that open one directly.
     */
    int mintIdCiudad = 0;

    public FragZonaAzulSancionInicio() {
        // Required empty public constructor
    }

    public FragZonaAzulSancionInicio(int pintOpenLayout) {
        mintOpenLayout = pintOpenLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_zona_azul_sancion_inicio, container, false);
        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mAppAmersam.applyFont(mActivity, view, mAppAmersam.getFontFile());

        mActivity.setFragmentVisible(ActMainFrag.OPCION_SANCIONES);
        mActivity.setFragment(this);

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // boton escanear código de barras
        RelativeLayout mlayoutManual = (RelativeLayout) view.findViewById(R.id.EscanearCodigoDeBarras);
        // The EscanearCodigoDeBarras view passes false, which leads to the camera path; the
        // EntrarCodigoDeBarras view below passes true, for manual entry.
        mlayoutManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPopup(view,false); // escanear con la cámara
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // boton introdución manual
        RelativeLayout mlayoutCodigoBarras = (RelativeLayout) view.findViewById(R.id.EntrarCodigoDeBarras);
        mlayoutCodigoBarras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPopup(view, true); // introducir manualmente
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Builds a fresh list on every call, so reopening the popup does not pile up entries. An entry
     * is skipped when contains, which relies on ItemFiltro's equality, finds it already present,
     * so cities that compare equal produce one row. mSpinnerCiudades must already be assigned, or
     * setAdapter throws NullPointerException.
     */
    public void setSpinner() {
        ArrayList<ItemFiltro> ciudades = new ArrayList<ItemFiltro>();
        ciudades.clear();
        for (ItemCiudadActiva currItem : mAppAmersam.getCiudadesActivasObjects()) {
            // evitamos repetidos
            ItemFiltro nuevoItem = new ItemFiltro(currItem.getMintId(), currItem.getMstrNombre());
            if (!ciudades.contains(nuevoItem)) {
                ciudades.add(nuevoItem);
            }
        }
        // The closed spinner's rows come from spinner_item through the adapter's getView. The open
        // list uses the adapter's overridden getDropDownView, which inflates its own layout rather
        // than the resource set next.
        MySpinnerAdapter ciudadesAdapter = new MySpinnerAdapter(mActivity, R.layout.spinner_item, ciudades);
        ciudadesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerCiudades.setAdapter(ciudadesAdapter);
    }

    /**
     * The popup fills the screen and is placed at the top-left of the anchor's window. The OK
     * handler captures introducirManualmente to choose the next screen. Any exception while
     * building the popup is printed, and the popup does not appear.
     */
    private void showPopup(View anchorView, boolean introducirManualmente) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
            View popupView = layoutInflater.inflate(R.layout.frag_popup_sancion_manual, null);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height);

            // titulo
            TextView txtTitle = (TextView) popupView.findViewById(R.id.alert_title);
            txtTitle.setText(getString(R.string.atencion));

            // texto
            TextView txtText = (TextView) popupView.findViewById(R.id.alert_text);
            txtText.setText(getString(R.string.seleccionarCiudadSancion));

            //boton cerrar
            ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // ok
            Button btnOK = (Button) popupView.findViewById(R.id.dialogButtonOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the spinner has no items, getSelectedItem returns null and the getId call
                    // throws. The catch then shows a toast, and the popup stays open because
                    // dismiss had not yet been reached.
                    try {
                        // guardamos la ciudad
                        mintIdCiudad = ((ItemFiltro)mSpinnerCiudades.getSelectedItem()).getId();

                        // cerramos popup
                        popupWindow.dismiss();

                        // Manual entry needs no permission; only the camera path checks for
                        // CAMERA.
                        if (introducirManualmente) {
                            mActivity.showNormalReplaceFragment(new FragZonaAzulSancionCodigoBarras(mintIdCiudad), null);
                        }
                        else {
                            // comprobamos permisos
                            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                // permiso para abrir la camara
                                mActivity.showNormalReplaceFragment(new FragZonaAzulSancionCamara(mintIdCiudad), null);
                            } else {
                                // pedimos permiso para abrir camara
                                mActivity.setTipoAccion(EnumTipoAccion.ESCANEAR_SANCION);
                                // PERMISSION_CAMERA is the request code the activity's permission result
                                // handler must match.
                                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA}, ActMainFrag.PERMISSION_CAMERA);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mActivity.hideProgressDialog();
                        Toast.makeText(mActivity, "ERROR CATCH", Toast.LENGTH_LONG).show();
                    }
                }
            });

            mSpinnerCiudades = (Spinner) popupView.findViewById(R.id.spinnerCiudad);
            setSpinner();

            // permitir cerrar haciendo clic fuera del popup
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // Mostrar el PopupWindow en la vista de anclaje
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
        catch (Exception ex ){
            ex.printStackTrace();
        }
    }


    /**
     * Static, so it holds the activity passed in rather than the fragment. The constructor's cast
     * requires that context to be an Activity.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<ItemFiltro> {
        private Activity mActivity;
        private List<ItemFiltro> mlistFiltros;
        private MySpinnerAdapter (Context context, int resource, List<ItemFiltro> filtros) {
            super(context, resource, filtros);
            mActivity = (Activity) context;
            mlistFiltros = filtros;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The superclass inflates or reuses a spinner_item view and binds the item's
            // toString(); the cast assumes that layout's root is a TextView. The font and the 15
            // dip size are applied again on every call, including for recycled views.
            TextView textView = (TextView) super.getView(position, convertView, parent);

            // Set the custom typeface on the TextView
            ((AppAmersam)mActivity.getApplication()).applyFont(mActivity, textView, ((AppAmersam)mActivity.getApplication()).getFontFile());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            mActivity.getLayoutInflater();
            // Ignores convertView and inflates a new row on every call. The row's text comes from
            // getDescripcion, not from toString as in the closed spinner.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.spinner_dropdown_item_filtro_ciudades, parent, false);

            TextView TipoCiudadDescripcion = (TextView) view.findViewById(R.id.TipoCiudadDescripcion);
            TipoCiudadDescripcion.setText(mlistFiltros.get(position).getDescripcion());

            ((AppAmersam)mActivity.getApplication()).applyFont(mActivity, view, ((AppAmersam)mActivity.getApplication()).getFontFile());

            return view;
        }
    }
}
