/*
 * Holds the class name of the activity that AdvertHttps.jumpToMainActivity starts; initAd or
 * initTest must set it first.
 */
package com.bytedance.sdk.advert.adUtils;

/**
 * 全局变量
 */
public class AdParamHolder {
    public static String enterClass = "";

    public static void initAd() {
        enterClass = "com.melsavio.grow.MainActivity";
    }

    public static void initTest() {
        enterClass = "com.bytedance.sdk.MainActivity";
    }
}
