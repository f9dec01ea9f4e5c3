/*
 * Login state rests only on whether the "access_token" preference holds a non-empty string.
 * saveToken writes that preference and getToken reads it, giving "" when it is absent.
 */
package com.melsavio.grow.util;

import android.text.TextUtils;

public class LoginUtil {

    /**
     * 1 when a token is stored, else 0.
     */
    public static int getLoginState() {
        return TextUtils.isEmpty(getToken()) ? 0 : 1;
    }

    public static String getToken() {
        return SPUtils.getInstance().getString("access_token");
    }

    public static void saveToken(String token) {
        SPUtils.getInstance().put("access_token", token);
    }
}
