/*
 * Draws the checked icon when checked and the default one otherwise, stretched over the whole
 * view; each setter redraws.
 */
package com.jaren.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for LikeView (not served by any registry): a view that shows its checked or default
 * icon.
 */
public class LikeView extends View {
    private Drawable checkedIcon;
    private Drawable defaultIcon;
    private boolean checked;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedIcon(Drawable drawable) {
        checkedIcon = drawable;
        invalidate();
    }

    public void setDefaultIcon(Drawable drawable) {
        defaultIcon = drawable;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable icon = checked ? checkedIcon : defaultIcon;
        if (icon != null) {
            icon.setBounds(0, 0, getWidth(), getHeight());
            icon.draw(canvas);
        }
    }
}
