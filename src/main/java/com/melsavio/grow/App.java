/*
 * Sets up process-wide state when the application starts. It stores itself in a static field so
 * other code can reach an application Context through get() and getContext(). It then initialises
 * utilities, the app config, the analytics SDK and the social-platform keys. Extra logging and a
 * second analytics agent are turned on only for the channels that ChannelUtil reports.
 */
package com.melsavio.grow;

import android.app.Application;
import android.content.Context;

import com.melsavio.grow.util.CZSDKConfig;
import com.melsavio.grow.util.ChannelUtil;
import com.melsavio.grow.util.Utils;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class App extends Application {

    public static boolean userTypeChanged = false;

    public static App app;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must run before any call to get() or getContext(); until onCreate has run, app is
        // null.
        app = this;

        Utils.init(this );

        // 初始化配置
        CZSDKConfig.initConfig(this);

        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannle(), UMConfigure.DEVICE_TYPE_PHONE, null);

        //微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        //QQ 官方的
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        //开启友盟自动统计页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // For this channel, the analytics SDK stops catching uncaught exceptions and Logger prints
        // at its full level.
        if (ChannelUtil.isPrivateBate()) {
            MobclickAgent.setCatchUncaughtExceptions(false);
            Logger.init("growgrow").setLogLevel(LogLevel.FULL);
        }

        if (ChannelUtil.isTouTiao() ){
            // init TeaAgent
            TeaAgent.init(TeaConfigBuilder.create(this )
                    .setAppName("xiaoxiaochengzhang")
                    .setChannel(ChannelUtil.getChannle())
                    .setAid(172761)
                    .createTeaConfig());
        }


    }

    public static App get(){
        return app;
    }

    /**
     * Dereferences app directly, so calling this before onCreate throws a NullPointerException.
     */
    public static Context getContext(){
        return app.getApplicationContext();
    }

}
