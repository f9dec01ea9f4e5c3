/*
 * Wraps PackageManager and intents to read this app's version, APK path and APK hash, to launch
 * other apps or the store listing, and to check for updates. checkUpdate asks the server and shows
 * a NormalDialog. It stores a dismissed version in preferences so that automatic checks stay quiet
 * for it. dataUpdate moves legacy single-target preference data into the database and per-target
 * keys when the installed version code is 102.
 */
package com.melsavio.grow.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.melsavio.grow.App;
import com.melsavio.grow.R;
import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.AppUpdateBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.widget.NormalDialog;
import com.melsavio.utils.basic.HashUtils;
import com.melsavio.utils.ui.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Locale;

public class PkgUtil {

    /**
     * Clears any default handler choices this package has set, so the system asks again.
     */
    public static void clearDefault(Context context) {
        PackageManager pm = context.getPackageManager();
        pm.clearPackagePreferredActivities(context.getPackageName());
    }

    public static String getPkg() {
        return App.getContext().getPackageName();
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersion() {
        Context context = App.getContext();
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPkg(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 0 if the package lookup fails; dataUpdate compares this value.
     */
    public static int getVersionCode() {
        int version = 0;
        Context context = App.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPkg(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    public static void goAppShop(Context activity) {
        try {
            // The store URI is built from this app's package name. NEW_TASK lets a non-Activity
            // context start it, and any failure, such as no app handling market links, is ignored.
            Uri uri = Uri.parse("market://details?id=" + getPkg());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void startApp(Context context, String pkg) {
        try {
            // A package without a launch intent yields null, and the resulting exception is
            // caught, so the call then does nothing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // The launch goes through a PendingIntent that is sent at once, rather than through
            // startActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 12, intent, 0);
            pendingIntent.send();
        } catch (Exception e) {

        }

    }

    public static void startApp(Context context, String pkg, String className) {
        try {
            Intent intent = new Intent();
            // Targets an explicit component, so it can open an activity other than the launcher
            // one.
            intent.setComponent(new ComponentName(pkg, className));

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {

        }

    }

    public static void checkUpdate(Activity activity, boolean autoCheck) {
        HttpService.getInstance().startRequest(RequestUtil.updateApp(), new HttpService.CZCallBack<AppUpdateBean>() {
            @Override
            public void onSuccess(AppUpdateBean bean) {
                Logger.w("update+ = " + bean.toString());
                // Automatic checks stay silent for a version the user already dismissed; manual
                // checks always show the result.
                if (autoCheck) {
                    String newVersion = SPUtils.getInstance().getString("key_new_version", "");
                    if (newVersion.equals(bean.version))
                        return;
                }
                if (bean.update) {
                    // Only the exact string "1" forces the update, and a forced dialog cannot be
                    // dismissed.
                    boolean isForce = bean.force_update.equals("1");
                    NormalDialog.creat(activity)
                            .setTitleTxt(activity.getResources().getString(R.string.about_update_title, bean.version))
                            .setContent(bean.changelogs)
                            .setLeftTv(R.string.dialog_skip)
                            .setContentGravity(Gravity.LEFT)
                            .setRightTv(R.string.dialog_update)
                            .setCanDismiss(!isForce)
                            .setDismissListener(new Runnable() {
                                @Override
                                public void run() {
                                    // Recording the version when the dialog is dismissed is what
                                    // makes later automatic checks skip it.
                                    SPUtils.getInstance().put("key_new_version", bean.version);
                                }
                            })
                            .setListener(new Runnable() {
                                @Override
                                public void run() {
                                    PkgUtil.goAppShop(activity);

                                }
                            })
                            .show();
                } else if (!autoCheck) {
                    // Only a manual check reports that no update exists; automatic checks and
                    // failed requests show nothing.
                    ToastUtils.showToast(activity, R.string.about_update_not_found);
                }
            }

            @Override
            public void onFail(String msg) {
                return;
            }
        });
    }


    /**
     * Returns null for an empty name or an unknown package.
     */
    public static String getSourceApkPath(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes this app's own installed APK file.
     */
    public static String getFileMd5() {
        return HashUtils.getMD5(new File(
                getSourceApkPath(App.getContext(), PkgUtil.getPkg())));
    }

    public static boolean isMyself(String pkg) {
        return getPkg().equals(pkg);
    }

    @TargetApi(24)
    public static Locale getCurrentLocale(Context context) {
        // API 24 and up report a list of locales, so the first entry is taken as the primary one;
        // older versions expose a single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources()
                .getConfiguration().getLocales().get(0) : context.getResources()
                .getConfiguration().locale;
    }

    public static void dataUpdate() {
        // Runs the migration on every call while the installed version code is exactly 102, and
        // never for any other version.
        if (getVersionCode() == 102) {
            ver101to102();
        }
    }

    public static void ver101to102() {
        TargetBean oldTarget = DataUtil.getOldTarget();
        if (oldTarget == null)
            return;
        // An id of 0 with an empty title means no real target was saved, so only the legacy keys
        // are deleted.
        if (oldTarget.id == 0 && TextUtils.isEmpty(oldTarget.title)) {
            SPUtils.getInstance().remove("targetInfo");
            SPUtils.getInstance().remove("habit_base_time");
            SPUtils.getInstance().remove("surpass_man");
            SPUtils.getInstance().remove("habit_reminder");
        } else {
            long sTime = SPUtils.getInstance().getLong("habit_base_time", 0);
            oldTarget.startTime = sTime;
            // The legacy target lasted 21 days from its saved start, so 21 × 86,400,000 ms =
            // 1,814,400,000 ms is added.
            oldTarget.endTime = sTime + 21 * 86400000L;
            SPUtils.getInstance().remove("habit_base_time");

            // The reminder flag is kept only if a matching calendar reminder still exists.
            if (CalendarUtil.isReminderExist(oldTarget.title)) {
                SPUtils.getInstance().remove("habit_reminder");
            } else {
                oldTarget.reminder = 0;
            }
            DataUtil.addTarget(oldTarget);
            // The legacy target key is removed only after the target has been added through
            // DataUtil.
            SPUtils.getInstance().remove("targetInfo");
            int count = SPUtils.getInstance().getInt("surpass_man", 0);
            // Moves the legacy counter to a key suffixed with the target id; a count of 0 is not
            // copied.
            if (count > 0) {
                SPUtils.getInstance().put("surpass_man" + oldTarget.id, count);
                SPUtils.getInstance().remove("surpass_man");
            }

            // Points habit records at the migrated target's id.
            AppDB.get().getHabitDao().updateTargetId(oldTarget.id);
        }
    }
}
