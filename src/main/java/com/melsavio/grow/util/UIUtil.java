/*
 * Provides screen-size, layout, keyboard, tint-color, animation and text-measuring helpers, all
 * static, that read display data from the application's Resources or WindowManager on each call.
 * Sizes build on one another: getItemHeight combines height, px and dp2px with getRow, and
 * calculateShowCheckAllText sums calculateTextLines per paragraph against MAX_LINE. The shake
 * builders return an ObjectAnimator that has not been started.
 */
package com.melsavio.grow.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.melsavio.grow.App;
import com.melsavio.grow.R;
import com.orhanobut.logger.Logger;

public class UIUtil {

    /**
     * Line count above which calculateShowCheckAllText returns true; it is public and not final,
     * so a change at runtime affects every later call.
     */
    public static int MAX_LINE = 5;

    /**
     * GONE in the Google channel and VISIBLE elsewhere; showView applies the opposite rule.
     */
    public static void hideView(View view) {
        //渠道打包时隐藏多余的模块
        view.setVisibility(ChannelUtil.isGoogle() ? View.GONE : View.VISIBLE);
    }

    public static void showView(View view) {
        //渠道打包时隐藏多余的模块
        view.setVisibility(ChannelUtil.isGoogle() ? View.VISIBLE : View.GONE);
    }

    public static int getRow(){
        return 5;
    }

    public static int getColumn(){
        return 4;
    }

    public static int getItemHeight() {
        // Screen height minus the status bar and hot seat dimensions and 24dp, split over getRow
        // rows by integer division; e.g. 1920 px with 50 and 200 px dimens at density 2 (48 px)
        // gives 1622 / 5 = 324, dropping the remainder.
        int itemHeight = height() - px(R.dimen.status_bar) - px(R.dimen.hot_seat) - dp2px(18 + 6) ;
        return itemHeight / getRow();
    }

    //H ->需要增加navigator的宽度
    public static int H() {
        // getRealSize reports the full physical display including system bars, unlike height(),
        // which reads DisplayMetrics.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static int W() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        // Logs the real width at error level on every call.
        Logger.e("real- " + point.x);
        return point.x;
    }
    public static int width() {
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }
    public static int height() {
        return App.get().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(float dpValue) {
        Resources resources = App.get().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 7dp at
        // density 1.5 is 10.5, then 11.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px(int dimenId) {
        Resources resources = App.get().getResources();
        return resources.getDimensionPixelSize(dimenId);
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    // 将过滤百分比限制在10到80之间，并换算成滤镜颜色
    public static int getColor(int a) {
        a = (a < 10) ? 10 : a;
        a = (a > 80) ? 80 : a;
        // Alpha, red and green scale with a/80 and blue falls toward 0 as a rises; e.g. a = 20
        // gives ratio 0.25, so alpha 45, red 152, green 137, blue 45, each truncated by the int
        // cast.
        int t = (int) (((float) a / 80) * 180);
        int r = (int) (200 - ((float) a / 80) * 190);
        int g = (int) (180 - ((float) a / 80) * 170);
        int b = (int) (0 - ((float) a / 80) * 60 + 60);
        return Color.argb(t, r, g, b);
    }

    public static int getBlurRay(){
        return getColor(20);
    }

    public static ObjectAnimator shakeAnimation(View view) {
        // Default factor 2 gives a rotation swing of -6 to 6 degrees.
        return shakeAnimation(view,2);
    }
    public static ObjectAnimator shakeAnimation(View view,float factor) {
        // Fractions are positions within the 1000 ms run; scale X dips to 0.9, peaks at 1.5 at 60%
        // and ends at 1.
        Keyframe kf0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe kf1 = Keyframe.ofFloat(.1f, .9f);
        Keyframe kf2 = Keyframe.ofFloat(.2f, .9f);
        Keyframe kf3 = Keyframe.ofFloat(.3f, 1.2f);
        Keyframe kf4 = Keyframe.ofFloat(.4f, 1.3f);
        Keyframe kf5 = Keyframe.ofFloat(.5f,1.4f);
        Keyframe kf6 = Keyframe.ofFloat(.6f,1.5f);
        Keyframe kf7 = Keyframe.ofFloat(.7f,1.4f);
        Keyframe kf8 = Keyframe.ofFloat(.8f,1.3f);
        Keyframe kf9 = Keyframe.ofFloat(.9f,1.2f);
        Keyframe kf10 = Keyframe.ofFloat(1,1);
        PropertyValuesHolder pvhs = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4,kf5,kf6,kf7,kf8,kf9,kf10);

        // Reassigning kf creates new Keyframe objects, so the SCALE_X holder keeps its own set; Y
        // peaks at 1.4.
        kf0 = Keyframe.ofFloat(0, 1.0f);
        kf1 = Keyframe.ofFloat(.1f, .9f);
        kf2 = Keyframe.ofFloat(.2f, 1.0f);
        kf3 = Keyframe.ofFloat(.3f, 1.1f);
        kf4 = Keyframe.ofFloat(.4f, 1.2f);
        kf5 = Keyframe.ofFloat(.5f,1.3f);
        kf6 = Keyframe.ofFloat(.6f,1.4f);
        kf7 = Keyframe.ofFloat(.7f,1.3f);
        kf8 = Keyframe.ofFloat(.8f,1.2f);
        kf9 = Keyframe.ofFloat(.9f,1.1f);
        kf10 = Keyframe.ofFloat(1,1);
        PropertyValuesHolder pvhs1 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3, kf4,kf5,kf6,kf7,kf8,kf9,kf10);

        // Rotation alternates between -3 and +3 times factor degrees at each tenth, starting and
        // ending at 0 so the view ends upright.
        kf0 = Keyframe.ofFloat(0, 0);
        kf1 = Keyframe.ofFloat(.1f, -3*factor);

        kf2 = Keyframe.ofFloat(.2f, -3*factor);
        kf3 = Keyframe.ofFloat(.3f, 3*factor);
        kf4 = Keyframe.ofFloat(.4f, -3*factor);
        kf5 = Keyframe.ofFloat(.5f, 3*factor);
        kf6 = Keyframe.ofFloat(.6f, -3*factor);
        kf7 = Keyframe.ofFloat(.7f, 3*factor);
        kf8 = Keyframe.ofFloat(.8f,-3*factor);
        kf9 = Keyframe.ofFloat(.9f,3*factor);
        kf10 = Keyframe.ofFloat(1,0);
        PropertyValuesHolder pvhs2 = PropertyValuesHolder.ofKeyframe(View.ROTATION, kf0, kf1, kf2, kf3, kf4,kf5,kf6,kf7,kf8,kf9,kf10);

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhs,pvhs1,pvhs2).setDuration(1000);
    }

    public static ObjectAnimator shakeAnimationForRecord(View view,float factor) {

        // The same wobble as shakeAnimation without any scaling.
        Keyframe kf0 = Keyframe.ofFloat(0, 0);
        Keyframe kf1 = Keyframe.ofFloat(.1f, -3*factor);
        Keyframe kf2 = Keyframe.ofFloat(.2f, -3*factor);
        Keyframe kf3 = Keyframe.ofFloat(.3f, 3*factor);
        Keyframe kf4 = Keyframe.ofFloat(.4f, -3*factor);
        Keyframe kf5 = Keyframe.ofFloat(.5f, 3*factor);
        Keyframe kf6 = Keyframe.ofFloat(.6f, -3*factor);
        Keyframe kf7 = Keyframe.ofFloat(.7f, 3*factor);
        Keyframe kf8 = Keyframe.ofFloat(.8f,-3*factor);
        Keyframe kf9 = Keyframe.ofFloat(.9f,3*factor);
        Keyframe kf10 = Keyframe.ofFloat(1,0);
        PropertyValuesHolder pvhs2 = PropertyValuesHolder.ofKeyframe(View.ROTATION, kf0, kf1, kf2, kf3, kf4,kf5,kf6,kf7,kf8,kf9,kf10);
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhs2).setDuration(1000);
    }

    public static boolean calculateShowCheckAllText(String content) {
        boolean showCheckAll = false;
        if (!TextUtils.isEmpty(content)) {
            // Each paragraph is measured on its own because wrapping restarts after a break; empty
            // pieces between breaks count as one line each. E.g. paragraphs of 1, 2.5 and 2 lines
            // sum to 5.5, above MAX_LINE of 5, so the result is true.
            String split_arr[] = content.split("\\n");
            float ReallyLine = 0;
            for (String action : split_arr) {
                ReallyLine += calculateTextLines(action);
            }
            if (ReallyLine > MAX_LINE) {
                showCheckAll = true;
            }
        }
        return showCheckAll;
    }

    /**
     * 计算字符串的行数(放入的单段话的字符串)
     * @param content
     * @return
     */
    public static float calculateTextLines(String content) {
        // Never below 1, even for empty text, and fractions are kept rather than rounded up.
        float line = 1;
        if(!TextUtils.isEmpty(content)) {
            Paint paint = new Paint();
            paint.setTextSize(UIUtil.dp2px(16));
            float measureText = paint.measureText(content);
            // Text at 16dp is measured against the screen width minus 84dp; e.g. 1500 px of text
            // on a 1080 px screen at density 3 leaves 828 px, about 1.81 lines.
            float width_screen = UIUtil.width() - UIUtil.dp2px(84);
            float l = measureText / width_screen;
            line = Math.max(l, 1);
        }
        return line;
    }
}
