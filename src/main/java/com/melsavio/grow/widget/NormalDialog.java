/*
 * Two-button confirmation dialog, built fresh on each creat call and set up through chained
 * setters. The right button dismisses first and then runs the main listener. The left button runs
 * the dismiss listener first and then dismisses. Both dismissals depend on isDismiss. Outside
 * touches and back presses are disabled, so the buttons are the only user exits.
 */
package com.melsavio.grow.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.R;

public class NormalDialog extends Dialog {
    /**
     * callable runs on the right button and dismissListener on the left; either may be null.
     */
    Runnable callable, dismissListener;

    TextView title, content, left, right;
    ImageView iv;
    /**
     * Set through setCanDismiss, which also hides the left button when false.
     */
    boolean isDismiss = true;

    public NormalDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_normal);
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        left = findViewById(R.id.tv_left);
        right = findViewById(R.id.tv_right);
        iv = findViewById(R.id.iv_icon);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDismiss)
                    dismiss();
                if (callable != null) {
                    callable.run();
                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    // The order differs from the right button: this listener runs while the dialog
                    // is still showing.
                    dismissListener.run();
                }
                if (isDismiss)
                    dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Removing the window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(null);
    }

    public static NormalDialog creat(Context context) {
        return new NormalDialog(context);
    }

    public NormalDialog setTitleId(int id) {
        title.setText(id);
        return this;
    }

    public NormalDialog setTitleTxt(String content) {
        title.setText(content);
        return this;
    }

    public NormalDialog setLeftTv(int id) {
        left.setText(id);
        return this;
    }

    public NormalDialog setRightTv(int id) {
        right.setText(id);
        return this;
    }

    public NormalDialog setImg(int id) {
        iv.setImageResource(id);
        // Setting an image hides the content text; a later setContent or setContentId does not
        // make it visible again.
        content.setVisibility(View.GONE);
        return this;
    }

    public NormalDialog setContentId(int id) {
        content.setText(id);
        return this;
    }

    public NormalDialog setContent(String txt) {
        // Text containing the letters br is parsed as HTML; anything else is set as plain text.
        if (txt.contains("br")) {
            content.setText(Html.fromHtml(txt));
        } else {
            content.setText(txt);
        }
        return this;
    }

    public NormalDialog setContentGravity(int gravity) {
        content.setGravity(gravity);
        return this;
    }

    public NormalDialog setCanDismiss(boolean flag) {
        isDismiss = flag;
        // INVISIBLE keeps the left button's space in the layout, so the right button does not
        // shift.
        left.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public NormalDialog setListener(Runnable callable) {
        this.callable = callable;
        return this;
    }

    public NormalDialog setDismissListener(Runnable callable) {
        this.dismissListener = callable;
        return this;
    }
}
