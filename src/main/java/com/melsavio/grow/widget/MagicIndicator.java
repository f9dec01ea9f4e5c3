/*
 * A frame that holds one CommonNavigator and passes the three pager callbacks on to it; the
 * callbacks do nothing until setNavigator is called. LinePagerIndicator is one indicator a
 * navigator can host. On each scroll it computes a rectangle from the positions of the titles,
 * then redraws.
 */
package com.melsavio.grow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows a navigator and hands it the pager's scroll events.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        mNavigator = navigator;
        // Setting a new navigator removes the old one, so only one is shown at a time.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }

    /**
     * A rounded bar behind the selected title.
     */
    public static class LinePagerIndicator extends View implements CommonNavigator.IPagerIndicator {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private float mLineHeight;
        private float mRoundRadius;
        private float mYOffset;

        public LinePagerIndicator(Context context) {
            super(context);
        }

        public void setLineHeight(float lineHeight) {
            mLineHeight = lineHeight;
        }

        public void setRoundRadius(float roundRadius) {
            mRoundRadius = roundRadius;
        }

        public void setYOffset(float yOffset) {
            mYOffset = yOffset;
        }

        public void setColors(Integer... colors) {
            // Only the first colour is used, so at least one colour must be passed.
            mPaint.setColor(colors[0]);
        }

        @Override
        public void onPageScrolled(LinearLayout titles, int position, float positionOffset) {
            View current = titles.getChildAt(position);
            // A position past the last title, or no titles yet, keeps the previous rectangle and
            // skips the redraw.
            if (current == null) {
                return;
            }
            // On the last title, next is the same view, so the bar stays under it instead of
            // reading past the end.
            View next = titles.getChildAt(Math.min(position + 1, titles.getChildCount() - 1));
            // Interpolates linearly between the two titles. For example, current left 0, next left
            // 200 and offset 0.25 give left 50.
            float left = current.getLeft() + (next.getLeft() - current.getLeft()) * positionOffset;
            float right = current.getRight() + (next.getRight() - current.getRight()) * positionOffset;
            // The bar is mLineHeight tall and ends mYOffset above the bottom edge of this view.
            float top = getHeight() - mLineHeight - mYOffset;
            mRect.set(left, top, right, top + mLineHeight);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Until the first scroll event mRect is all zeros, so nothing shows.
            canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mPaint);
        }
    }
}
