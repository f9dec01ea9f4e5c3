/*
 * Hosts a HabitFragment in main_content, the target indicator, and a guide fragment that is added
 * or removed on request. Other screens call recreate after creating a target; the target reaches
 * handle either directly or through onNewIntent and is passed to the habit fragment. The login
 * dialog lets the user pick a platform, gets its account data through UMShareAPI and exchanges it
 * with the server for a token that LoginUtil saves.
 */
package com.melsavio.grow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.fragment.HabitFragment;
import com.melsavio.grow.fragment.HabitGuideFragment;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.LoginUtil;
import com.melsavio.grow.util.PkgUtil;
import com.melsavio.grow.util.stat.Stat;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.melsavio.grow.widget.MagicIndicator;
import com.melsavio.utils.ui.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The main screen: the target pages, or the guide while there is no target.
 */
public class MainActivity extends BaseActivity {
    /**
     * Extra keys shared by recreate, which writes them, and onNewIntent, which reads them.
     */
    private static final String EXTRA_TYPE = "intent_type";
    private static final String EXTRA_TARGET = "intent_target";
    private HabitFragment mHabitFragment;
    private HabitGuideFragment mGuideFragment;
    private MagicIndicator mTargetIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTargetIndicator = findViewById(R.id.target_indicator);
        PkgUtil.dataUpdate();
        mHabitFragment = HabitFragment.newInstance();
        // A new HabitFragment replaces main_content on every onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mHabitFragment).commit();
        // The update check runs only when DataUtil reports that one is due.
        if (DataUtil.isNeedUpdate()) {
            PkgUtil.checkUpdate(this, true);
        }
    }

    /**
     * Back to the main screen, which then shows the target.
     */
    public static void recreate(Activity activity, String type, TargetBean target) {
        // When the caller is MainActivity itself, the target is handled in place with no new
        // intent.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).handle(type, target);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the front,
            // closes any screens above it, and delivers the intent to its onNewIntent instead of
            // making a second instance; the caller then finishes itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_TYPE, type);
            intent.putExtra(EXTRA_TARGET, target);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps returning the intent that first created this
        // activity.
        handle(intent.getStringExtra(EXTRA_TYPE), intent.getParcelableExtra(EXTRA_TARGET));
    }

    private void handle(String type, TargetBean target) {
        // Only the add type does anything; any other type, or null, is ignored.
        if ("intent_type_add".equals(type)) {
            mHabitFragment.initTarget(target);
        }
    }

    public MagicIndicator getTargetIndicator() {
        return mTargetIndicator;
    }

    public void showGuide() {
        mTargetIndicator.setVisibility(View.GONE);
        // The null check keeps a second guide from being added while one is shown, and
        // commitAllowingStateLoss lets this run even after the state is saved.
        if (mGuideFragment == null) {
            mGuideFragment = HabitGuideFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.guide_content, mGuideFragment)
                    .commitAllowingStateLoss();
        }
    }

    public void removeGuide() {
        mTargetIndicator.setVisibility(View.VISIBLE);
        if (mGuideFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mGuideFragment).commitAllowingStateLoss();
            // Cleared so that a later showGuide adds a fresh guide.
            mGuideFragment = null;
        }
    }

    /**
     * Sign in with a platform account, then get the app's token for it.
     */
    public void showLoginDlg() {
        // The dialog's position indexes this array directly, so login_platforms must list QQ then
        // WEIXIN and have no more than two items.
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN};
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_title)
                .setItems(R.array.login_platforms, (dialog, which) ->
                        UMShareAPI.get(this).getPlatformInfo(this, platforms[which], new UMAuthListener() {
                            @Override
                            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                login(platform, data);
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                ToastUtils.showToast(MainActivity.this, R.string.toast_net_fial);
                            }
                        }))
                .show();
    }

    private void login(SHARE_MEDIA platform, Map<String, String> account) {
        // The platform is sent as its enum name in lower case, "qq" or "weixin", together with the
        // uid, icon url and name from the platform's data.
        HttpService.getInstance().getThirdPartyLogin(account.get("uid"), platform.name().toLowerCase(),
                account.get("iconurl"), account.get("name"), new HttpService.CZCallBack<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> bean) {
                        // Only the access_token of the reply is kept.
                        LoginUtil.saveToken(bean.get("access_token"));
                        StatisticalUtil.onAction(Stat.LOGIN_SUCCESS);
                        ToastUtils.showToast(MainActivity.this, R.string.login_success);
                    }

                    @Override
                    public void onFail(String errCode) {
                        ToastUtils.showToast(MainActivity.this, R.string.toast_net_fial);
                    }
                });
    }
}
