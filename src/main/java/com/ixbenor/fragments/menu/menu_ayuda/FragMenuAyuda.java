/*
 * Shows the help web app inside a WebView. onCreate caches the activity and the application
 * object. onCreateView configures the activity chrome, marks the help menu option as visible,
 * enables JavaScript and geolocation in the WebView and loads a page from the application's server
 * address, with the profile language as a query parameter. WebViewClientView loads followed links
 * in the same WebView. GeoWebChromeClient answers geolocation prompts by asking esOrigenServidor
 * whether the requesting origin matches the server's scheme, host and port.
 */
package com.ixbenor.fragments.menu.menu_ayuda;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;

public class FragMenuAyuda extends Fragment
{
    private ActMainFrag mActivity;
    private WebView webView;
    private AppAmersam mAppAmersam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.frag_ayuda, container, false);

        // Asignamos la vista activa y los elementos que deben de aparecer (menús e iconos de notificación)
        mActivity.setActiveView(fragmentView);
        mActivity.lockUnlockNavigationDrawer(fragmentView);
        mActivity.hideShowNotificacionEstanciaIcon(fragmentView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(fragmentView);
        mActivity.hideSoftKeyboardOnTouch(fragmentView);

        // Vinculamos la fuente adecuada y asociamos funciones onClick para los componentes de la vista
        mAppAmersam.applyFont(getActivity(), fragmentView, mAppAmersam.getFontFile());
        // Tells the activity which menu option this screen corresponds to, using the
        // OPCION_MENU_AYUDA constant.
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_AYUDA);

        webView = (WebView) fragmentView.findViewById(R.id.webViewAyuda);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClientView());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // Location requests from the page are then answered by the GeoWebChromeClient set on the
        // next line.
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new GeoWebChromeClient());
        // The URL is the server address from AppAmersam, the web app path and the profile
        // language; the empty strings only force string concatenation.
        webView.loadUrl(""+mAppAmersam.getServerIp() + "/webapp/index.php?idioma=" + mAppAmersam.getPerfilIdioma()+"");

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Compares an origin against the configured server address. Host and scheme are compared
     * ignoring case, and the ports must be equal; an address with no explicit port reports -1, so
     * two such addresses still match.
     */
    private boolean esOrigenServidor(String origin)
    {
        // With no origin, or before onCreate has set mAppAmersam, the permission is refused.
        if (origin == null || mAppAmersam == null) return false;
        Uri servidor = Uri.parse("" + mAppAmersam.getServerIp());
        Uri origen = Uri.parse(origin);
        // A server address that parses without a host or a scheme never matches, so no origin is
        // granted when the setting is not a full URL.
        return servidor.getHost() != null
                && servidor.getHost().equalsIgnoreCase(origen.getHost())
                && servidor.getScheme() != null
                && servidor.getScheme().equalsIgnoreCase(origen.getScheme())
                && servidor.getPort() == origen.getPort();
    }

    private class WebViewClientView extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads every requested URL in this same WebView and returns true, so navigation does
            // not leave for an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(webView, url);
        }
    }

    public class GeoWebChromeClient extends WebChromeClient
    {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // Concede la geolocalización solo al origen del servidor de la aplicación
            callback.invoke(origin, esOrigenServidor(origin), false);
        }
    }
}
