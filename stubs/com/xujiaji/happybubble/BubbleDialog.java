/*
 * Places a plain dialog beside the clicked view after show(), on the set side and offset further
 * away; unlike the HappyBubble library's dialog, it draws no bubble frame or arrow.
 */
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for HappyBubble's BubbleDialog (not served by any registry): a dialog shown beside the
 * clicked view, on the side its position names, the relative offset further away from it.
 */
public class BubbleDialog extends Dialog {

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private Position position = Position.TOP;
    private View clickedView;
    private int relativeOffset;

    public BubbleDialog(Context context) {
        super(context);
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position;
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    public BubbleDialog setRelativeOffset(int offset) {
        relativeOffset = offset;
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (clickedView == null || getWindow() == null) {
            return;
        }
        int[] location = new int[2];
        clickedView.getLocationOnScreen(location);
        View content = getWindow().getDecorView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1];
        switch (position) {
            case LEFT:
                params.x -= content.getMeasuredWidth() + relativeOffset;
                break;
            case TOP:
                params.y -= content.getMeasuredHeight() + relativeOffset;
                break;
            case RIGHT:
                params.x += clickedView.getWidth() + relativeOffset;
                break;
            case BOTTOM:
                params.y += clickedView.getHeight() + relativeOffset;
                break;
        }
        getWindow().setAttributes(params);
    }
}
