/*
 * Shows a bubble dialog built from the dlg_supplement_bubble layout, with two text lines and two
 * buttons. Both buttons share one click handler that passes the tapped button's own text to the
 * listener, so the listener tells the choices apart by their text, not by which view was tapped.
 */
package com.melsavio.grow.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melsavio.grow.R;
import com.xujiaji.happybubble.BubbleDialog;

/**
 * A bubble asking to make up one missed day; a button hands its text to the listener.
 */
public class SupplementBubbleDialog extends BubbleDialog {
    private final TextView content;
    private final TextView content2;
    private final TextView ok;
    private OnClickListener mListener;

    public SupplementBubbleDialog(Context context) {
        super(context);
        setContentView(R.layout.dlg_supplement_bubble);
        content = findViewById(R.id.tv_content);
        content2 = findViewById(R.id.tv_content2);
        ok = findViewById(R.id.tv_right);
        // Casts the clicked view to TextView, so only TextView buttons may share this handler.
        // With no listener set, a tap does nothing.
        View.OnClickListener click = v -> {
            if (mListener != null) {
                mListener.onClick(((TextView) v).getText().toString());
            }
        };
        ok.setOnClickListener(click);
        findViewById(R.id.tv_left).setOnClickListener(click);
    }

    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setContent2(String text) {
        content2.setText(text);
    }

    /**
     * Only the right button can be disabled here; the left one stays clickable.
     */
    public void setOkBtnEnabled(boolean enabled) {
        ok.setEnabled(enabled);
    }

    public interface OnClickListener {
        void onClick(String s);
    }
}
