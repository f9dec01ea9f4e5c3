/*
 * Reads values from the application's manifest meta-data and its label through PackageManager. The
 * public meta-data getters both use one private lookup, which logs and returns null when no
 * Activity is given. Lookup failures are printed and turned into a null result, so callers must
 * handle null.
 */
package com.bytedance.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.advert.entity.MessageInfo;

public class MetaDataUtil {


    private static final String Meta_advert = "tools-advert";

    private static final String Meta_pop = "tools-pop";

    /**
     * 获取应用ID
     *
     * @param activity 上下文
     * @return 应用ID
     */
    public static String getAppId(Activity activity) {
        return getMetaData(activity, Meta_advert);
    }

    public static boolean isPop(Activity activity) {
        // Only the exact value "y" enables this. A missing key, missing meta-data or a null
        // Activity all give false, because equals is called on the literal.
        return "y".equals(getMetaData(activity, Meta_pop));
    }

    /**
     * 获取metadata
     *
     * @param activity 上下文
     * @param key      指定key
     * @return 对应value或null
     */
    private static String getMetaData(Activity activity, String key) {
        String data = null;
        if (null == activity) {
            MyLog.e(MessageInfo.METADATAUTIL_ACTIVITY_NULL.getMessage());
            return null;
        }
        try {
            // When the manifest declares no meta-data, info.metaData is null. The resulting
            // exception is caught, so data stays null.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 获取APP名称
     *
     * @param context 上下文
     * @return 应用名称，失败时为null
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is zero when the label is a literal string rather than a resource.
            // getString then throws, and the method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
