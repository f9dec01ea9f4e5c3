package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for ByteDance AppLog's events (the SDK is not served by any registry): it logs what it
 * gets.
 */
public class AppLogNewUtils {

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLogNewUtils", event + " " + params);
    }
}
