/*
 * A centred single-line title that CommonNavigator switches between two colours through
 * setSelectedTitle.
 */
package com.melsavio.grow.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A page title: in its text colour, in the clip colour while selected.
 */
public class ClipPagerTitleView extends AppCompatTextView implements CommonNavigator.IPagerTitleView {
    private int mTextColor;
    private int mClipColor;

    public ClipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
    }

    @Override
    public void setTextColor(int color) {
        // The stored colour is what setSelectedTitle restores when the title is deselected, so set
        // it before selection changes.
        mTextColor = color;
        super.setTextColor(color);
    }

    public void setClipColor(int color) {
        // With no clip colour set, mClipColor stays 0, which Android reads as fully transparent.
        mClipColor = color;
    }

    /**
     * The size in pixels.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setSelectedTitle(boolean selected) {
        // Calls super directly, so showing the clip colour leaves mTextColor untouched.
        super.setTextColor(selected ? mClipColor : mTextColor);
    }
}
