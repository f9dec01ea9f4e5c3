package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's sign-in (the SDK is not served by any registry, and the platforms cannot be
 * reached): every sign-in answers at once with this device's stand-in account.
 */
public class UMShareAPI {
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> account = new HashMap<>();
        account.put("uid", platform.name().toLowerCase() + "-" + device);
        account.put("name", "Grow user");
        account.put("iconurl", "");
        listener.onComplete(platform, 2, account);
    }
}
