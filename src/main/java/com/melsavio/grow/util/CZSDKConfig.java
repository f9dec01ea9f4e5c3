package com.melsavio.grow.util;

import android.content.Context;

import com.melsavio.grow.R;
import com.melsavio.updateconfig.SDKConfig;

/**
 * Fills the HTTP SDK's settings from resource values: the server's address, the app's key and
 * secret.
 */
public class CZSDKConfig {

    public static void initConfig(Context context) {
        SDKConfig config = SDKConfig.getsInstance();
        config.setHOST(context.getString(R.string.sdk_host));
        config.setAPI_KEY(context.getString(R.string.sdk_api_key));
        config.setSECRET_KEY(context.getString(R.string.sdk_secret_key));
    }
}
