/*
 * Both outcomes show the same NormalDialog with only the title string and picture changed, and a
 * single right-hand button labelled with R.string.habit_manage_ok.
 */
package com.melsavio.grow.widget;

import android.app.Activity;

import com.melsavio.grow.R;

/**
 * The gift target's end: its run broke, or it held all 21 days.
 */
public class GiftDialog {

    public static void showIntercept(Activity activity) {
        show(activity, R.string.gift_intercept_title, R.drawable.gift_close);
    }

    public static void showSuccess(Activity activity) {
        show(activity, R.string.gift_success_title, R.drawable.gift_open);
    }

    private static void show(Activity activity, int title, int img) {
        NormalDialog.creat(activity)
                .setTitleId(title)
                .setImg(img)
                .setRightTv(R.string.habit_manage_ok)
                .show();
    }
}
