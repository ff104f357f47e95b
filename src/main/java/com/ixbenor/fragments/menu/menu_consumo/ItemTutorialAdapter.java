/*
 * Supplies the pages of a ViewPager tutorial from a list of ItemTutorial records. instantiateItem
 * inflates a page, fills its texts and images from the record at that position, adds it to the
 * pager and returns the page view itself as the page's key. isViewFromObject matches keys by
 * identity, and destroyItem removes that same view when the pager drops the page. Each page's
 * floating button asks the hosting activity for the next slide.
 */
package com.ixbenor.fragments.menu.menu_consumo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Tutorial.ItemTutorial;

import java.util.List;

public class ItemTutorialAdapter extends PagerAdapter {

    protected Activity activity;
    LayoutInflater inflater;
    protected List<ItemTutorial> items;
    protected AppAmersam mAppEstaciona;


    /**
     * The inflater is fetched once and reused for every page, and the application context must be
     * an AppAmersam.
     */
    public ItemTutorialAdapter(Activity activity, List<ItemTutorial> items) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        mAppEstaciona = (AppAmersam) activity.getApplicationContext();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the page view as its key, identity comparison is enough.
        // The cast requires the page layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The object is the view returned by instantiateItem, so removing it undoes the addView made
     * there.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false so the container supplies layout params while the page is still
        // added explicitly further down.
        View itemView = inflater.inflate(R.layout.item_tutorial_layout, container, false);
        TextView txtTop = (TextView) itemView.findViewById(R.id.topText);
        TextView txtBot = (TextView) itemView.findViewById(R.id.bottomText);
        TextView txtTitle = (TextView) itemView.findViewById(R.id.titleText);
        LinearLayout fondo = (LinearLayout) itemView.findViewById(R.id.fondoPagTutorial);
        ImageView imgLogo = (ImageView) itemView.findViewById(R.id.logoMainIv);
        ImageView imgCentro = (ImageView) itemView.findViewById(R.id.ivCentertutorial);
        ImageView ivPoints = (ImageView) itemView.findViewById(R.id.ivImagePoints);
        ImageView fabButton = (ImageView) itemView.findViewById(R.id.ivFloatingButton);

        ItemTutorial i = items.get(position);

        txtBot.setText(i.getDescripcion());
        txtTitle.setText(i.getTitulo());
        txtTop.setText(i.getBoton());
        imgLogo.setMaxWidth(fondo.getWidth());
        imgCentro.setImageResource(i.getImagen());
        ivPoints.setImageResource(i.getMintImagenPoints());
        // A click requires the hosting activity to be an ActMainFrag, or the cast throws
        // ClassCastException.
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActMainFrag) activity).nextSlide();
            }
        });
        ((ViewPager) container).addView(itemView);
        // The same view is both added to the container and returned as the key that
        // isViewFromObject and destroyItem receive.
        return itemView;
    }
}
