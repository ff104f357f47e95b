/*
 * Shows one legal text inside the main activity. onCreate caches the activity and the application
 * object. onCreateView then inflates the layout, lets the activity configure its drawer,
 * notification icons and keyboard handling, applies the app font, wires the back arrow and fills a
 * TextView with the chosen text rendered from HTML. When either constructor value is missing, the
 * view is returned with the text the layout defines.
 */
package com.ixbenor.fragments.menu.menu_ajustes;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.TextoLegal.ItemTextoLegal;

public class FragTextosLegales extends Fragment
{
    private ActMainFrag mActivity;
    private AppAmersam mAppAmersam;

    /**
     * Selects which getter of mItemTextoLegal supplies the text. COOKIES has no case of its own in
     * onCreateView, so it falls to default and the text stays unchanged.
     */
    private TextoLegal mTextoLegal;
    private ItemTextoLegal mItemTextoLegal;

    // ENUM

    enum TextoLegal
    {
        POLITICA_PRIVACIDAD, COOKIES, CONDICIONES_USO
    }

    // CONSTRUCTOR

    public FragTextosLegales()
    {
        // Used by the framework when it recreates the fragment; the text values stay unset.
    }

    public FragTextosLegales(TextoLegal textoLegal, ItemTextoLegal itemTextoLegal)
    {
        mTextoLegal = textoLegal;
        mItemTextoLegal = itemTextoLegal;
    }

    // METODOS HEREDADOS DE FRAGMENT

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView;
        fragmentView = inflater.inflate(R.layout.frag_textos_legales, container, false);

        // Asignamos la vista activa y los elementos que deben de aparecer (menús e iconos de notificación)
        mActivity.setActiveView(fragmentView);
        mActivity.lockUnlockNavigationDrawer(fragmentView);
        mActivity.hideShowNotificacionEstanciaIcon(fragmentView);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(fragmentView);
        mActivity.hideSoftKeyboardOnTouch(fragmentView);

        // Vinculamos la fuente adecuada y asociamos funciones onClick para los componentes de la vista
        mAppAmersam.applyFont(getActivity(), fragmentView, mAppAmersam.getFontFile());

        ImageView imgBack = fragmentView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to the previous entry of the fragment back stack instead of opening
                // another screen.
                getFragmentManager().popBackStack();
            }
        });

        // Añadimos lo que se ve realmente en la vista
        TextView textView = fragmentView.findViewById(R.id.TextosLegalesTexto);
        // Both values are set only by the two-argument constructor, so a fragment made through the
        // empty constructor stops here with an untouched TextView.
        if (mTextoLegal == null || mItemTextoLegal == null) return fragmentView;

        switch (mTextoLegal)
        {
            case POLITICA_PRIVACIDAD:
                // From API 24 the flag-taking fromHtml is used, because the one-argument form is
                // deprecated there; older devices keep the one-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) textView.setText(Html.fromHtml(mItemTextoLegal.getPoliticaPrivacidad(), Html.FROM_HTML_MODE_COMPACT));
                else textView.setText(Html.fromHtml(mItemTextoLegal.getPoliticaPrivacidad()));
                // Lets taps on links inside the rendered HTML be followed; without it the links
                // display but do not respond.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                break;

            case CONDICIONES_USO:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) textView.setText(Html.fromHtml(mItemTextoLegal.getCondicionesUso(), Html.FROM_HTML_MODE_COMPACT));
                else textView.setText(Html.fromHtml(mItemTextoLegal.getCondicionesUso()));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                break;

            default:
                break;
        }

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView in the fragment lifecycle, so these fields are ready
        // when onCreateView calls into them.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
