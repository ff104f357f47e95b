package com.ixbenor.fragments.registro;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Pasarela.ItemPasarela;

import java.net.URLEncoder;

/**
 * Card gateway screen. Opened by FragMenuTarjeta and FragRegister once /ws/encrypt_data has
 * returned the signed request (code 0). The WebView POSTs "params" and "signature" to the
 * server's /pasarela/tarjeta; when the gateway sends the user to its OK or KO return address the
 * screen goes back. The server then holds the card and push 11 marks it active.
 */
public class FragAddCreditCard extends Fragment {

    private static final String ARG_PARAMS = "params";
    private static final String ARG_SIGNATURE = "signature";

    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;

    /**
     * Set once the OK or KO address has been reached, so the screen only goes back once.
     */
    private boolean mblnTerminado = false;

    public static FragAddCreditCard newInstance(ItemPasarela itemPasarela) {
        FragAddCreditCard fragment = new FragAddCreditCard();
        Bundle args = new Bundle();
        args.putString(ARG_PARAMS, itemPasarela.getParams());
        args.putString(ARG_SIGNATURE, itemPasarela.getSignature());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        // The host activity must be ActMainFrag; any other host throws ClassCastException here.
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_credit_card, container, false);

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

        WebView webView = (WebView) rootView.findViewById(R.id.webViewPasarela);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PasarelaWebViewClient());

        // If an argument is missing, its value is posted empty.
        String strParams = getArguments().getString(ARG_PARAMS, "");
        String strSignature = getArguments().getString(ARG_SIGNATURE, "");
        try {
            String strPost = "params=" + URLEncoder.encode(strParams, "UTF-8")
                    + "&signature=" + URLEncoder.encode(strSignature, "UTF-8");
            // Form body for the POST. Both values are URL-encoded so that an '&', '=' or '+'
            // inside them is not read as a separator or a space.
            webView.postUrl(mAppAmersam.getServerIp() + "/pasarela/tarjeta", strPost.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * True for the gateway's OK or KO return address (with or without a query string).
     */
    private boolean esUrlRetorno(String url) {
        // Callbacks can still arrive after the fragment has been detached; nothing matches then.
        if (url == null || !isAdded()) return false;
        return url.startsWith(mAppAmersam.getServerIp() + "/pasarela/ok") || url.startsWith(mAppAmersam.getServerIp() + "/pasarela/ko");
    }

    /**
     * Leaves the gateway screen once; back on the card screen the card state is read again.
     */
    private void volver() {
        // Both callbacks can fire for the same return address. Without the flag, the second
        // popBackStack would also remove the screen below this one.
        if (mblnTerminado || !isAdded()) return;
        mblnTerminado = true;
        getFragmentManager().popBackStack();
    }

    private class PasarelaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (esUrlRetorno(url)) {
                volver();
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // WebView does not call shouldOverrideUrlLoading for POST navigations, so a return
            // reached that way is only seen here. stopLoading keeps the return page from being
            // shown.
            if (esUrlRetorno(url)) {
                view.stopLoading();
                volver();
            }
        }
    }
}
