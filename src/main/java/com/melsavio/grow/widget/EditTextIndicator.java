/*
 * Shows a live length counter for an EditText and keeps the text within a limit. setEditText
 * stores the limit and attaches a text watcher. The watcher refreshes the counter through
 * setIndicator on every change and trims text past the limit. A focus listener swaps the field to
 * realStr while editing and back to displayStr afterwards. The counter text is cleared when focus
 * leaves, so it only reads while the field is focused.
 */
package com.melsavio.grow.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melsavio.grow.util.DataUtil;

public class EditTextIndicator extends AppCompatTextView {
    private Context mCtx;
    /**
     * Limit in DataUtil.stringLegth units; compared raw in setIndicator and halved only for
     * display.
     */
    private int max;
    public EditTextIndicator(Context context) {
        this(context, null);
    }

    public EditTextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    public void setEditText(EditText edit, int max, String realStr, String displayStr) {
        this.max = max;
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setIndicator(DataUtil.stringLegth(charSequence.toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable) && DataUtil.stringLegth(editable.toString()) > max) {
                    int index = DataUtil.stringMaxIndex(editable.toString(), max);
                    // No deletion happens when the cut point is zero or less. The delete fires the
                    // watcher again, so the counter is refreshed with the trimmed length.
                    if (index > 0) {
                        editable.delete(index, DataUtil.stringMaxIndex(editable.toString(), DataUtil.stringLegth(edit.getText().toString())));
                    }
                }
            }
        });
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The count is taken before realStr is set; the following setText fires
                    // onTextChanged and refreshes it for realStr.
                    setIndicator(DataUtil.stringLegth(edit.getText().toString()));
                    edit.setText(realStr);
                    edit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                    edit.selectAll();
                } else {
                    // displayStr comes back only when the user left realStr unchanged or cleared
                    // the field; other edits are kept.
                    if (realStr.equals(edit.getText().toString())|| TextUtils.isEmpty(edit.getText().toString())) {
                        edit.setText(displayStr);
                    }
                    setText("");
                }
            }
        });
    }

    private void setIndicator(int cur) {
        setCompoundDrawables(null, null, null, null);
        // Selected state turns on at or past the limit, so the view's state-based styling can mark
        // it.
        setSelected(cur >= max);
        // Both values are halved with integer division: cur 7 with max 20 shows "3/10".
        setText( cur/2 + "/" + max/2);
    }


}
