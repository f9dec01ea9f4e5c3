/*
 * Holds a row of titles and an optional indicator view, both supplied by a CommonNavigatorAdapter.
 * setAdapter links the adapter back to this view, and the adapter's notifyDataSetChanged rebuilds
 * everything through init. Pager events arrive through onPageScrolled and onPageSelected, which
 * mark the selected title and move the indicator. The selected index is kept across rebuilds,
 * clamped to the new title count.
 */
package com.melsavio.grow.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of page titles with an indicator drawn under the selected one; the adapter makes both.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout mTitleContainer;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private int mSelected;

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        // This back link is what lets notifyDataSetChanged call init; before setAdapter,
        // notifyDataSetChanged does nothing.
        adapter.mNavigator = this;
        init();
    }

    private void init() {
        removeAllViews();
        mTitleContainer.removeAllViews();
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            // The indicator is added first, so it is drawn beneath the titles that are stacked
            // over it in the frame.
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Each title must be a View that also implements IPagerTitleView, because
            // onPageSelected casts the children back to that interface.
            View title = (View) mAdapter.getTitleView(getContext(), i);
            // A width of 0 with weight 1 gives every title an equal share of the row.
            mTitleContainer.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection if it still exists. For example, selection 4 with 3 titles
        // becomes 2, and with no titles it becomes 0.
        onPageSelected(Math.min(mSelected, Math.max(mAdapter.getCount() - 1, 0)));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(mTitleContainer, position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        mSelected = position;
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            ((IPagerTitleView) mTitleContainer.getChildAt(i)).setSelectedTitle(i == position);
        }
        // An offset of 0 places the indicator fully under the selected title.
        onPageScrolled(position, 0, 0);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public interface IPagerTitleView {
        void setSelectedTitle(boolean selected);
    }

    public interface IPagerIndicator {
        /**
         * Draws under the titles from the one at position towards the next by offset (0..1).
         */
        void onPageScrolled(LinearLayout titles, int position, float positionOffset);
    }

    public abstract static class CommonNavigatorAdapter {
        private CommonNavigator mNavigator;

        public abstract int getCount();

        public abstract IPagerTitleView getTitleView(Context context, int index);

        public abstract IPagerIndicator getIndicator(Context context);

        public void notifyDataSetChanged() {
            if (mNavigator != null) {
                mNavigator.init();
            }
        }
    }
}
