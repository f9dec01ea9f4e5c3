/*
 * Wraps NormalDialog in three static entry points, one per gift state. Each picks the closed or
 * open gift image and formats a message from the gift title, plus a day count for the waiting and
 * lost cases. All three pass to show, which builds a dialog holding just the image, the message
 * and a right button labelled with habit_manage_ok.
 */
package com.melsavio.grow.widget;

import android.app.Activity;

import com.melsavio.grow.R;
import com.melsavio.grow.data.bean.TargetGiftBean;

/**
 * The gift set on a target: still coming, got, or lost.
 */
public class TargetGiftDialog {

    public static void showGettingGift(Activity activity, TargetGiftBean gift, int remainDay) {
        // remainDay fills the second placeholder of target_gift_getting, after the title.
        show(activity, R.drawable.gift_close, activity.getString(R.string.target_gift_getting, gift.title, remainDay));
    }

    public static void showGift(Activity activity, TargetGiftBean gift) {
        show(activity, R.drawable.gift_open, activity.getString(R.string.target_gift_get, gift.title));
    }

    public static void showLossGift(Activity activity, TargetGiftBean gift, int needPunch) {
        show(activity, R.drawable.gift_close, activity.getString(R.string.target_gift_loss, gift.title, needPunch));
    }

    /**
     * The dialog is shown at once and no handle is returned, so callers cannot dismiss or update
     * it later.
     */
    private static void show(Activity activity, int img, String message) {
        NormalDialog.creat(activity)
                .setImg(img)
                .setTitleTxt(message)
                .setRightTv(R.string.habit_manage_ok)
                .show();
    }
}
