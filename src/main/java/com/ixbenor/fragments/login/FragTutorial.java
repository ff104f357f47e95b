/*
 * Entry screen after launch. When the stored login token is non-empty, onCreate loads the home
 * fragment right away; otherwise the tutorial runs. onCreateView inflates the layout, starts an
 * asynchronous fetch of active towns into the application object and opens a full-screen popup
 * with a four-slide pager after 3.5 seconds. Skipping, or continuing past the last slide through
 * nextSlide, hides this view, shows a loading dialog and dismisses the popup, and the dismiss
 * listener then loads the login fragment. onDestroy cancels the delayed popup if the fragment goes
 * away first.
 */
package com.ixbenor.fragments.login;

import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.menu.menu_consumo.ItemTutorialAdapter;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;
import com.ixbenor.objects.Tutorial.ItemTutorial;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragTutorial extends Fragment {

    private AppAmersam mAppEstaciona;
    private ActMainFrag mActivity;
    private Fragment mfragment;
    /**
     * Layout code handed unchanged to FragInicio when a login token already exists; it is 0 with
     * the no-argument constructor.
     */
    private int mintOpenLayout = 0;
    private NotificationManager mNotifyManager;
    private Handler handler;
    private ViewPager viewPager;
    private View view;
    /**
     * Created in showPopup and shared with the skip button, nextSlide and the dismiss listener; it
     * stays null until the delayed popup runs.
     */
    private PopupWindow popupWindow=null;

    public FragTutorial()
    {

    }

    public FragTutorial(int mintOpenLayout)
    {
        this.mintOpenLayout = mintOpenLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mNotifyManager = (NotificationManager) mActivity.getSystemService(ActMainFrag.NOTIFICATION_SERVICE);
        view = inflater.inflate(R.layout.frag_tutorial, container, false);

        mActivity.setActiveView(view);

        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);

        mAppEstaciona.applyFont(getActivity(), view, mAppEstaciona.getFontFile());
        loadDataTownsActives();
        // The popup waits 3500 ms; the handler is kept in a field so that onDestroy can remove the
        // pending runnable.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                showPopup(view);
            }
        }, 3500);
        return view;
    }

    /**
     * Requests the list of active towns with the stored login token; the call is queued, so the
     * result arrives later through the callback.
     */
    private void loadDataTownsActives() {
        AppAmersam mAppAmersam = (AppAmersam) mActivity.getApplication();
        mAppAmersam.getAparcarApi().getActiveTowns(mAppAmersam.getLoginTokenUsuario()).enqueue(new Callback<List<ItemCiudadActiva>>() {
            @Override
            public void onResponse(Call<List<ItemCiudadActiva>> call, Response<List<ItemCiudadActiva>> response) {
                if (response.isSuccessful()) {
                    List<ItemCiudadActiva> list = response.body();
                    if (list != null) {
                        // Stores a copy of the response list in the application, but only when the
                        // call succeeded and returned a body; otherwise the stored towns are left
                        // as they were.
                        mAppAmersam.setCiudades(new ArrayList<>(list));
                    }

                }
            }

            @Override
            public void onFailure(Call<List<ItemCiudadActiva>> call, Throwable t) {
                Log.e("Error", t.getMessage());
            }
        });
    }

    /**
     * Builds the four tutorial slides from string and drawable resources. Slide indexes 0 to 3
     * match the limit checked in nextSlide, and only the last slide gets the continue label
     * instead of the skip label.
     */
    private void showPopup(View view) {

        try {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View popupView = inflater.inflate(R.layout.frag_popup_tutorial, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            List<ItemTutorial> list = new ArrayList<>();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            String tutorialTitulo1 = getResources().getString(R.string.tutorialTitulo1);
            String tutorialTitulo2 = getResources().getString(R.string.tutorialTitulo2);
            String tutorialTitulo3 = getResources().getString(R.string.tutorialTitulo3);
            String tutorialTitulo4 = getResources().getString(R.string.tutorialTitulo4);
            String tutorialDescripcion1 = getResources().getString(R.string.tutorialDescripcion1);
            String tutorialDescripcion2 = getResources().getString(R.string.tutorialDescripcion2);
            String tutorialDescripcion3 = getResources().getString(R.string.tutorialDescripcion3);
            String tutorialDescripcion4 = getResources().getString(R.string.tutorialDescripcion4);
            String txtSaltar1 = getResources().getString(R.string.tutorialSaltar);
            String txtSaltar2 = getResources().getString(R.string.tutorialSaltar);
            String txtSaltar3 = getResources().getString(R.string.tutorialSaltar);
            String txtNext = getResources().getString(R.string.tutorialContinuar);
            ItemTutorial tutorial1 = new ItemTutorial(0, tutorialTitulo1, tutorialDescripcion1, txtSaltar1, R.drawable.iv_tutorial1, R.drawable.tutorial_points1);
            ItemTutorial tutorial2 = new ItemTutorial(1, tutorialTitulo2, tutorialDescripcion2, txtSaltar2, R.drawable.iv_tutorial2, R.drawable.tutorial_points2);
            ItemTutorial tutorial3 = new ItemTutorial(2, tutorialTitulo3, tutorialDescripcion3, txtSaltar3, R.drawable.iv_tutorial3, R.drawable.tutorial_points3);
            ItemTutorial tutorial4 = new ItemTutorial(3, tutorialTitulo4, tutorialDescripcion4, txtNext, R.drawable.iv_tutorial4, R.drawable.tutorial_points4);
            list.add(tutorial1);
            list.add(tutorial2);
            list.add(tutorial3);
            list.add(tutorial4);
            if (list.size() > 0) {
                viewPager = (ViewPager) popupView.findViewById(R.id.view_pager);
                ItemTutorialAdapter ItemTutorialAdapter = new ItemTutorialAdapter(getActivity(), list);
                viewPager.setAdapter(ItemTutorialAdapter);
                TextView btnSaltarTutorial = (TextView) popupView.findViewById(R.id.saltarTutorial);
                // The fragment view is hidden and a loading dialog shown before the dismiss,
                // because dismissing fires the listener that loads the login fragment.
                btnSaltarTutorial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragTutorial.this.view.setVisibility(View.INVISIBLE);
                        ((ActMainFrag) getActivity()).showProgressDialog(getString(R.string.cargando));
                        popupWindow.dismiss();
                    }
                });
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                // Positioning is posted so that the view is laid out and attached before its
                // screen coordinates are read for the popup's top-left corner.
                view.post(new Runnable() {
                    public void run() {
                        Rect location = new Rect();
                        location = locateView(FragTutorial.this.view);
                        popupWindow.showAtLocation(FragTutorial.this.view, Gravity.TOP | Gravity.LEFT, location.left, location.top);
                    }
                });

                // Runs on every dismissal of the popup, including skip and last-slide continue,
                // and loads the login fragment with layout code 0.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mActivity.loadFragment(new FragLogin(0), false);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view's on-screen bounds, or null when the view is null or the location lookup
     * throws. For example, a 1080 by 1800 view whose top-left corner is at screen (0, 120) gives
     * left 0, top 120, right 1080 and bottom 1920.
     */
    public static Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        if (v == null) return null;
        Rect location = null;
        try
        {
            v.getLocationOnScreen(loc_int);
        }
        catch(NullPointerException e)
        {
            return location;
        }

        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAppEstaciona = (AppAmersam) getActivity().getApplicationContext();

        mActivity = (ActMainFrag) getActivity();

        mfragment = this;

        // Keeps the stored app version equal to the running one and writes it only when the two
        // differ.
        if(!mAppEstaciona.getStoredAppVersion().equals(mAppEstaciona.getAppVersion()))
            mAppEstaciona.setStoredAppVersion(mAppEstaciona.getAppVersion());

        String mstrUserToken = mAppEstaciona.getLoginTokenUsuario();

        // A non-empty login token skips the tutorial: the profile language is applied, the
        // navigation drawer is set up and the home fragment is loaded with this fragment's layout
        // code.
        if(!mstrUserToken.equals(""))
        {
            mAppEstaciona.setLanguage(getActivity(), mAppEstaciona.getPerfilIdioma());
            mActivity.inicializarNavigationDrawer();
            mActivity.loadFragment(new FragInicio(mintOpenLayout), false);
        }
    }

    /**
     * Below index 3 this moves the pager one slide forward; on the fourth slide it closes the
     * tutorial the same way as the skip button. viewPager and popupWindow must already exist, so
     * it depends on showPopup having run.
     */
    public void nextSlide() {
        if (viewPager.getCurrentItem() < 3) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
        } else {
            try {
                FragTutorial.this.view.setVisibility(View.INVISIBLE);
                ((ActMainFrag) getActivity()).showProgressDialog(getString(R.string.cargando));
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending popup runnable so that showPopup does not run against a destroyed
        // fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Shows a no-internet error dialog whose OK and close buttons both just dismiss it; the
     * content view is set after show, and the activity's progress dialog is hidden at the same
     * time.
     */
    private void showPopupSenseInternet()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_no_internet_connection, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.error);
        dialog.show();
        mActivity.hideProgressDialog();
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = dialog.findViewById(R.id.alert_title);
        tvTitle.setText(R.string.error);
        TextView tvBody = dialog.findViewById(R.id.alert_text);
        tvBody.setText(R.string.textoSinInternet);
        TextView btnYes = dialog.findViewById(R.id.dialogButtonOK);
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        ImageView btnNo = dialog.findViewById(R.id.dialogButtonNO);
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

}
