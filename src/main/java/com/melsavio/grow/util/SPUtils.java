/*
 * Wraps the preference file in a lazily created singleton. Every put saves its edit asynchronously
 * with apply(), and each getter returns the given default when the key is absent. Utils.init must
 * have run first, because the constructor takes its context from Utils.getApp().
 */
package com.melsavio.grow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every stored value of the app lives in the one preference file "spUtils".
 */
public class SPUtils {
    private static SPUtils sInstance;
    private final Context app;
    private final SharedPreferences sp;

    private SPUtils() {
        app = Utils.getApp();
        sp = app.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    /**
     * One instance for the running application.
     */
    public static synchronized SPUtils getInstance() {
        // The instance is rebuilt when Utils holds a different application from the one it was
        // made with. That way a new application set through Utils.init gets its own preferences
        // handle.
        if (sInstance == null || sInstance.app != Utils.getApp()) {
            sInstance = new SPUtils();
        }
        return sInstance;
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public String getString(String key) {
        // An absent key reads as the empty string, not null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
