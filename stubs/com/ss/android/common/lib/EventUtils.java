package com.ss.android.common.lib;

import android.util.Log;

/**
 * Stand-in for ByteDance AppLog's conversion events (the SDK is not served by any registry): it
 * logs what it gets.
 */
public class EventUtils {

    public static void setRegister(String method, boolean success) {
        Log.i("EventUtils", "register " + method + " " + success);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean success, int amount) {
        Log.i("EventUtils", "purchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + success + " " + amount);
    }
}
