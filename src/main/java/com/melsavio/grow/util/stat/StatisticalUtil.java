package com.melsavio.grow.util.stat;

import com.melsavio.grow.App;
import com.umeng.analytics.MobclickAgent;

/**
 * Hands each event of the app to the analytics SDK.
 */
public class StatisticalUtil {

    public static void onAction(String action) {
        MobclickAgent.onEvent(App.getContext(), action);
    }
}
