/*
 * Adds a requested number of styled TextViews to a LinearLayout and returns them in a list, in the
 * order they were added, so the caller can set their text. The two variants differ only in style:
 * white, 18sp, all caps with a 2px top margin, or the secondary colour, 28sp, mixed case with a
 * 5px top margin.
 */
package com.ixbenor.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixbenor.R;

import java.util.ArrayList;
import java.util.List;

public class ViewsDynamicUtil {

    private static ViewsDynamicUtil instance;

    public ViewsDynamicUtil() {
    }

    public static ViewsDynamicUtil getInstance() {
        if (instance == null) {
            instance = new ViewsDynamicUtil();
        }
        return instance;
    }

    /**
     * Build as many text views as size in the layout
     *
     * @param context
     * @param lllayout
     * @param size
     * @return
     */
    public List<TextView> buildTextViewsInLayout(Context context, LinearLayout lllayout, Integer size) {
        // The layout is made visible even when size is zero, and its existing children are kept,
        // so a second call appends another set after the first.
        lllayout.setVisibility(View.VISIBLE);

        List<TextView> textViewList = new ArrayList<>();

        // size is unboxed here, so it must not be null; zero or a negative value adds nothing and
        // returns an empty list.
        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this 2 px gap does not scale with screen density, while
            // setTextSize(18) is read as sp.
            layoutParams.setMargins(0, 2, 0, 0);
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv.setTextSize(18);
            tv.setAllCaps(true);
            lllayout.addView(tv);
            textViewList.add(tv);
        }

        return textViewList;
    }


    /**
     * Same as buildTextViewsInLayout, with larger secondary-coloured text
     */
    public List<TextView> buildTextViewsBluesInLayout(Context context, LinearLayout lllayout, Integer size) {
        lllayout.setVisibility(View.VISIBLE);

        List<TextView> textViewList = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 5 px top margin, again in raw pixels, separates these larger 28sp texts.
            layoutParams.setMargins(0, 5, 0, 0);
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(ContextCompat.getColor(context, R.color.secondary));
            tv.setTextSize(28);
            tv.setAllCaps(false);
            lllayout.addView(tv);
            textViewList.add(tv);
        }

        return textViewList;
    }
}
