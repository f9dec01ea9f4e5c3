package com.ss.android.common.applog;

import android.util.Log;

/**
 * Stand-in for ByteDance AppLog (the SDK is not served by any registry): it only logs.
 */
public class TeaAgent {

    public static void init(TeaConfig config) {
        Log.i("TeaAgent", "init " + config.appName + " channel " + config.channel + " aid " + config.aid);
    }
}
