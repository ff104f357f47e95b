/*
 * Feeds a ViewPager one page per bitmap in the given list. Each page is an ImageView created on
 * demand, scaled to fit and padded on both sides. It is removed again when the pager destroys that
 * position.
 */
package com.ixbenor.objects.ComercioPromocion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbenor.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context mcontext;
    private ArrayList<Bitmap> mlistImagenes;

    public ImagePagerAdapter( Context context, ArrayList<Bitmap> listImagenes ) {
        mcontext = context;
        mlistImagenes = listImagenes;
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size, so changing the list calls for
        // notifyDataSetChanged on this adapter.
        return mlistImagenes.size();
    }

    @Override
    public boolean isViewFromObject( View view, Object object ) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
        ImageView imageView = new ImageView(mcontext);
        int padding = mcontext.getResources().getDimensionPixelSize(R.dimen.padding_small);
        // Padding is applied only left and right, leaving a gap between neighbouring pages without
        // shrinking the image vertically.
        imageView.setPadding(padding, 0, padding, 0);
        imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
        imageView.setImageBitmap(mlistImagenes.get(position));
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
