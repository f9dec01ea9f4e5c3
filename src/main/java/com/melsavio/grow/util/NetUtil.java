/*
 * Syncs target creation, deletion and replacement with the server and keeps the matching local
 * per-target data in step. All three requests use RequestUtil.creatTarget with 0 in the slot that
 * has no target. Local cleanup runs through handDeleteTarget, and the caller's task runs only
 * after a successful response passes the time check in handCreatTarget.
 */
package com.melsavio.grow.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsavio.grow.App;
import com.melsavio.grow.R;
import com.melsavio.grow.data.bean.CreatTargetBean;
import com.melsavio.utils.ui.ToastUtils;
import com.orhanobut.logger.Logger;

public class NetUtil {
    /**
     * On failure only a toast is shown and the task is not run.
     */
    public static void creatToServer(int targetId, Runnable task) {
        HttpService.getInstance().startRequest(
                RequestUtil.creatTarget(0, targetId), new HttpService.CZCallBack<CreatTargetBean>() {
            @Override
            public void onSuccess(CreatTargetBean creatTargetBean) {
                handCreatTarget(creatTargetBean, task);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showToast(App.get(), R.string.toast_net_fial);
            }
        });
    }

    public static void deleteToServer(int targetId) {
        // Local data is cleared before the request and no callback is passed, so the deletion
        // stands locally whatever the server answers.
        handDeleteTarget(targetId);
        HttpService.getInstance().startRequest(
                RequestUtil.creatTarget(targetId, 0), null);
    }

    public static void replaceToServer(int oldTargetId, int newTargetId, Runnable task) {
        HttpService.getInstance().startRequest(
                RequestUtil.creatTarget(oldTargetId, newTargetId), new HttpService.CZCallBack<CreatTargetBean>() {
            @Override
            public void onSuccess(CreatTargetBean creatTargetBean) {
                // The old target's local data is removed only after the server accepts the swap,
                // so a failed request leaves it intact.
                handDeleteTarget(oldTargetId);
                handCreatTarget(creatTargetBean, task);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showToast(App.get(), R.string.toast_net_fial);
            }
        });
    }

    public static void handDeleteTarget(int targetId) {
        // Per-target keys end with the id; for example, target 5 uses "surpass_man5".
        SPUtils.getInstance().remove("surpass_man" + targetId);
        SPUtils.getInstance().remove("target_step_info" + targetId);
        LocalData.deleteGiftInfo(targetId);
        GiftUtil.removeGift(targetId);
    }

    public static void handCreatTarget(CreatTargetBean bean, Runnable task) {
        Logger.v(System.currentTimeMillis() + "<> " + TimeUtil.strToDateLong(bean.updated_at));
        boolean isTimeOk = TimeUtil.isTimeOk(TimeUtil.strToDateLong(bean.updated_at));
        // The task runs only when TimeUtil accepts the server's updated_at time; otherwise the
        // success is ignored.
        if (isTimeOk) {
            task.run();
        }
    }

    public static void startBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

}
