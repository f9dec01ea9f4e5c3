/*
 * Draws one day of the staircase as an image stretched over its whole bounds. Its size always
 * comes from StepUtil.getImage(), never from its layout parameters.
 */
package com.melsavio.grow.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melsavio.grow.R;
import com.melsavio.grow.util.StepUtil;

/**
 * One step of the staircase: -1 not reached yet, 0 nothing punched, above 0 punched.
 */
public class StepItemView extends AppCompatImageView {

    public StepItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setProgress(float progress) {
        // For example, 0.5 gives step_check; only exactly 0 gives step_uncheck.
        setImageResource(progress < 0 ? R.drawable.step_null : progress == 0 ? R.drawable.step_uncheck : R.drawable.step_check);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so every step gets the same size, the one
        // StepLayoutManager spaces steps by.
        setMeasuredDimension(StepUtil.getImage().x, StepUtil.getImage().y);
    }
}
