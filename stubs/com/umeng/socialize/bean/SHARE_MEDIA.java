package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's sign-in platforms (the SDK is not served by any registry).
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN
}
