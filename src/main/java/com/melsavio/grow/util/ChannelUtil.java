/*
 * Reads the build's channel name from the umeng_channel string resource and turns it into flags;
 * each is* method reads the resource again and returns true only for an exact, case-sensitive
 * match with its fixed name.
 */
package com.melsavio.grow.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melsavio.grow.App;
import com.melsavio.grow.R;

public class ChannelUtil {

    public static String getChannle() {
        return App.getContext().getResources().getString(R.string.umeng_channel);
    }

    public static boolean isGoogle() {
        String channle = App.getContext().getResources().getString(R.string.umeng_channel);
        return "google".equals(channle);
    }

    public static boolean isPhoenix() {
        String channle = App.getContext().getResources().getString(R.string.umeng_channel);
        return "phoenix".equals(channle);
    }

    public static boolean isPrivateBate() {
        String channle = App.getContext().getResources().getString(R.string.umeng_channel);
        return "private_beta".equals(channle);
    }

    public static boolean isTouTiao() {
        String channle = App.getContext().getResources().getString(R.string.umeng_channel);
        return "toutiao".equals(channle);
    }

    /**
     * Hard-coded to false, whatever the channel.
     */
    public static boolean isShowStarting() {
        return false;
    }

    /**
     * True for every channel except "google" and "phoenix", including an unrecognized or empty
     * one.
     */
    public static boolean isShowGift() {
        return !isGoogle() && !isPhoenix();
    }

    /**
     * Returns the versionName prefixed with "v", or "" when the package manager is null or the
     * app's own package lookup throws NameNotFoundException.
     */
    public static String getVersionName() {
        PackageManager packageManager = App.getContext().getPackageManager();
        if (packageManager == null) {
            return "";
        }
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(App.getContext().getPackageName(), 0);
            version = "v" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
