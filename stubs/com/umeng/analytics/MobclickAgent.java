package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics (the SDK is not served by any registry): it logs what it gets.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "page collection " + mode);
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        Log.i("MobclickAgent", "catch uncaught exceptions " + enable);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}
