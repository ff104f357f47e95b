package com.ixbenor.fragments.zona_azul.sancion;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.main.ActMainFrag;

/**
 * Result screen after a fine is paid (FragZonaAzulSancionDatos opens it when /ws/set_multa
 * returns 0). Nothing is stored by the payment, so this only confirms the paid state and leads
 * back to the home screen.
 */
public class FragZonaAzulSancionResultado extends Fragment {

    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

    public FragZonaAzulSancionResultado() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is this app's AppAmersam. Both fields are read in onCreate so
        // that onCreateView can use them.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_zona_azul_sancion_resultado, container, false);

        // These calls let the activity set the drawer, the notification icons and the keyboard
        // handling for this screen's view. The sanctions option is then marked as the visible one.
        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_SANCIONES);
        mAppAmersam.applyFont(getActivity(), view, mAppAmersam.getFontFile());

        // As on the other result screens, back goes to the home screen, not to the paid fine.
        View.OnClickListener irInicio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            }
        };

        // Both views are looked up in the inflated layout. A missing id there gives null and fails
        // on the next line.
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(irInicio);

        Button btnVolverInicio = (Button) view.findViewById(R.id.btnVolverInicio);
        btnVolverInicio.setOnClickListener(irInicio);

        return view;
    }
}
