package com.melsavio.grow.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A dialog that shows a new feature once; the caller sets its content.
 */
public class BaseNewFeatureDlg extends Dialog {

    public BaseNewFeatureDlg(@NonNull Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public static BaseNewFeatureDlg creat(Context context) {
        return new BaseNewFeatureDlg(context);
    }
}
