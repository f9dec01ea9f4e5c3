package com.melsavio.grow.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.grow.util.StepUtil;

/**
 * Lays the steps as a staircase: step i at i * getOffsetH() across and (itemSize - 1 - i) *
 * getOffsetV() down, so the last day is at the top right.
 */
public class StepLayoutManager extends LinearLayoutManager {

    public StepLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = (int) (i * StepUtil.getOffsetH());
            int top = (int) ((StepUtil.itemSize - 1 - i) * StepUtil.getOffsetV());
            layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view),
                    top + getDecoratedMeasuredHeight(view));
        }
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
