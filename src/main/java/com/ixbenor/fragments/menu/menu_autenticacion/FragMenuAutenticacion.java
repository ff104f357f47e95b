/*
 * Sets up the fingerprint authentication screen. onCreate caches the main activity and the
 * application object. onCreateView inflates the layout, lets the activity configure drawer,
 * notification icons and keyboard handling, applies the app font and registers this fragment with
 * the activity through setFragment. It then keeps the activate button, the instructions and
 * active-access layouts and the deactivate and cancel labels in fields. Within onCreateView only
 * the back arrow gets a click listener.
 */
package com.ixbenor.fragments.menu.menu_autenticacion;

import android.app.Dialog;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.main.FingerprintHandler;

import java.security.KeyStore;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Clase que controla el fragmento del menu_autenticacion con huella dactilar
 *
 */
public class FragMenuAutenticacion extends Fragment
{
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

    private static final String KEY_NAME = "yourKey";
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private TextView tvDesactivate, tvCancelar;
    private Button buttonActivate;
    private KeyGenerator keyGenerator;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintHandler helper;
    private LinearLayout layoutInstructions, layoutAccessActivated;

    private Dialog permissionsDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        new ArrayList<>();
        // The activity is cast from getActivity() at each call below rather than read from
        // mActivity; once onCreate has run, both refer to the same activity.
        View fragmentView = inflater.inflate(R.layout.frag_menu_autenticacion, container, false);

        // Asignamos la vista actual activa y se muestran los menús según corresponden
        ((ActMainFrag) getActivity()).setActiveView(fragmentView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(fragmentView);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(fragmentView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(fragmentView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(fragmentView);

        ((AppAmersam) getActivity().getApplication()).applyFont(getActivity(), fragmentView, ((AppAmersam) getActivity().getApplication()).getFontFile());

        ((ActMainFrag) getActivity()).setFragment(this);

        ImageView imgBack = (ImageView) fragmentView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops the fragment back stack so the previous screen returns.
                getFragmentManager().popBackStack();
            }
        });

        // These views are kept in fields rather than locals so they outlive onCreateView. They
        // belong to the inflated view and are looked up again whenever the view is recreated.
        buttonActivate = (Button)fragmentView.findViewById(R.id.buttonActivateFingerprint);

        layoutInstructions = (LinearLayout)fragmentView.findViewById(R.id.layoutInstructions);
        layoutAccessActivated = (LinearLayout)fragmentView.findViewById(R.id.layoutActiveAccess);

        tvDesactivate = (TextView)fragmentView.findViewById(R.id.textviewDesactivar);
        tvCancelar = (TextView)fragmentView.findViewById(R.id.tvCancelar);

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Caches the application and the hosting activity once per fragment instance, so later
        // callbacks can use them without casting again.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


}
