package com.umeng.socialize;

import android.util.Log;

/**
 * Stand-in for Umeng's sign-in settings (the SDK is not served by any registry): it only logs.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
        Log.i("PlatformConfig", "weixin " + appId);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i("PlatformConfig", "qq " + appId);
    }
}
