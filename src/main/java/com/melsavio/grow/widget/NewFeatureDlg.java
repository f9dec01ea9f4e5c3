/*
 * Modal one-button dialog with a title, image and content, set up through chained setters that
 * each return the same instance. creat keeps one static instance per context so repeated calls
 * reuse it. show widens the window to 80% of the screen after it appears. Outside touches and back
 * presses are disabled, so the right button is the only way out. That button dismisses the dialog
 * when isDismiss is set, then runs the listener.
 */
package com.melsavio.grow.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.R;

public class NewFeatureDlg extends Dialog {
    /**
     * Runs after a right-button click, once the dismiss decision has been made; null means no
     * action.
     */
    Runnable callable;

    TextView title, content, right;
    ImageView iv;
    /**
     * When false, the right button leaves the dialog open and only runs the listener.
     */
    boolean isDismiss = true;

    /**
     * Shared by the creat calls of one activity, so earlier setter values stay until overwritten.
     */
    static NewFeatureDlg dlg;

    public NewFeatureDlg(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dlg_new_feature);
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        right = findViewById(R.id.tv_right);
        iv = findViewById(R.id.iv_icon);

        // Together these two calls leave the right button as the only user exit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDismiss) {
                    // Dismiss happens before the callback, so the callback runs with the dialog
                    // already closing.
                    dismiss();
                }
                if (callable != null) {
                    callable.run();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Layout params are changed after super.show so they apply to the window that now exists.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Display d = window.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        // For example, a 1080-pixel-wide display gives an 864-pixel-wide dialog.
        params.width = (int) (p.x * 0.8);
        window.setAttributes(params);
        // Removing the window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Builds the dialog on the first call for an activity; later calls from it return that same
     * instance.
     */
    public static NewFeatureDlg creat(Context context) {
        // The dialog's context wraps the one it was built with, and its base context is compared
        // by identity. Any other context builds and stores a new dialog.
        if (dlg == null || ((ContextWrapper) dlg.getContext()).getBaseContext() != context) {
            dlg = new NewFeatureDlg(context);
        }
        return dlg;
    }

    public NewFeatureDlg setTitleId(int id) {
        title.setText(id);
        return this;
    }

    public NewFeatureDlg setTitle(String content) {
        title.setText(content);
        return this;
    }

    public NewFeatureDlg setRightTv(int id) {
        right.setText(id);
        return this;
    }

    public NewFeatureDlg setImg(int id) {
        iv.setImageResource(id);
        return this;
    }

    public NewFeatureDlg setContentId(int id) {
        content.setText(id);
        return this;
    }

    public NewFeatureDlg setContent(String txt) {
        // Text containing the letters br, such as a <br> tag, is parsed as HTML; anything else is
        // set as plain text.
        if (txt.contains("br")) {
            content.setText(Html.fromHtml(txt));
        } else {
            content.setText(txt);
        }
        return this;
    }

    public NewFeatureDlg setContentGravity(int gravity) {
        content.setGravity(gravity);
        return this;
    }

    public NewFeatureDlg setCanDismiss(boolean flag) {
        isDismiss = flag;
        return this;
    }

    public NewFeatureDlg setListener(Runnable callable) {
        this.callable = callable;
        return this;
    }
}
