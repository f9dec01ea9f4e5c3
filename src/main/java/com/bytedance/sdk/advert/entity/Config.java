/*
 * Shared constants: the endpoint AdvertHttps posts to, the status value meaning on, log tag
 * settings and a timeout.
 */
package com.bytedance.sdk.advert.entity;

public class Config {
    public static final String HostUrl = "http://203.0.113.10:7070/app";
    public static final String StateON = "1";
    public static final boolean TAG_STATUS = false;
    public static final String TAG = "===NewSdk===";

    public static final int AD_TIME_OUT = 5 * 1000;
}
