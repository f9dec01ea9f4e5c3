/*
 * A bottom sheet set up with chained setters. creat makes it, setTitleId and setContentId fill the
 * two texts from string resources, and setListener stores the action for OK. The left view only
 * dismisses the sheet; the right view dismisses it first, then runs the stored Runnable if there
 * is one.
 */
package com.melsavio.grow.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.widget.TextView;

import com.melsavio.grow.R;

/**
 * A question at the bottom of the screen: OK runs the listener, cancel only closes.
 */
public class BottomDialog extends BottomSheetDialog {
    private Runnable callable;
    private final TextView title;
    private final TextView content;

    public BottomDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dlg_bottom);
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        findViewById(R.id.tv_left).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_right).setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so the action sees it already closed.
            // With no listener set, OK only closes the sheet.
            dismiss();
            if (callable != null) {
                callable.run();
            }
        });
    }

    public static BottomDialog creat(Context context) {
        return new BottomDialog(context);
    }

    public BottomDialog setTitleId(int id) {
        title.setText(id);
        return this;
    }

    public BottomDialog setContentId(int id) {
        content.setText(id);
        return this;
    }

    public BottomDialog setListener(Runnable callable) {
        this.callable = callable;
        return this;
    }
}
