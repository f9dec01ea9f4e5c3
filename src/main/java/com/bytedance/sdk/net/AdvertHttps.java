/*
 * Sends ad requests to Config.HostUrl and routes their outcome. loadAdvertInitParamData posts the
 * init request, and deilResult checks, decrypts and parses the reply. It either passes the data
 * field to the caller's callback or logs an error and moves on to the activity named in
 * AdParamHolder.enterClass. The report methods each build their own parameter string and post it
 * without reading any reply.
 */
package com.bytedance.sdk.net;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.advert.adUtils.AdParamHolder;
import com.bytedance.sdk.advert.entity.Config;
import com.bytedance.sdk.advert.entity.MessageInfo;
import com.bytedance.sdk.net.bean.Callback;
import com.bytedance.sdk.utils.MyLog;
import com.bytedance.sdk.utils.base64.EncryptUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告网络请求类
 */
public class AdvertHttps {
    /**
     * 跳转到主Activity中
     * - Activity 关闭
     *
     * @param sourceActivity 当前 Activity
     */
    public static void jumpToMainActivity(Activity sourceActivity) {
        // A ClassNotFoundException is only printed. finish is then skipped, so the source activity
        // stays open.
        try {
            sourceActivity.startActivity(new Intent(sourceActivity, Class.forName(AdParamHolder.enterClass)));
            sourceActivity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void deilError(Activity activity, boolean isGoMain, MessageInfo errorMsg) {
        MyLog.e("deilError_code---" + errorMsg.getCode() + "----msg----" + errorMsg.getMessage());
        // Every call from deilResult and from the network failure path passes true, so each error
        // ends by leaving the current activity.
        if (isGoMain) {
            jumpToMainActivity(activity);
        }
    }

    public static void loadAdvertInitParamData(final Activity activity, String appid, final AdvertNetworkResultCallBack callBack) {
        String param = AdvertParams.requestParamsForResource(appid);
        MyHttpTool.build().url(Config.HostUrl).post()
                .addParamStr(param)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onSucceed(String result) {
                        deilResult(activity, result, callBack);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        deilError(activity, true, MessageInfo.NETWORK_FAIL);
                    }
                });


    }

    private static void deilResult(Activity activity, String result, AdvertNetworkResultCallBack callBack) {
        // Checks run in order: empty body, missing callback, failed decryption, then JSON. Each
        // failure reports its own MessageInfo and stops.
        if (TextUtils.isEmpty(result)) {
            deilError(activity, true, MessageInfo.DATA_NULL);
            return;
        }
        if (callBack == null) {
            deilError(activity, true, MessageInfo.DATA_CALLBACK_NULL);
            return;
        }
        // Replies arrive encrypted, with the key taken from AdvertParams. An empty result after
        // decryption counts as a decode failure.
        result = EncryptUtil.decrypt(result, AdvertParams.getKey());
        if (TextUtils.isEmpty(result)) {
            deilError(activity, true, MessageInfo.DATA_DECODE_FAIL);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code or data field throws JSONException, which the catch reports as
            // DATA_JSON_ERROR. For example, {"code":500} leads to NETWORK_RESULT_ERROR, while
            // {"code":200} without data ends in the catch.
            if (jsonObject.getInt("code") == 200) {
                String data = jsonObject.getString("data");
                if (data == null) {
                    deilError(activity, true, MessageInfo.DATA_JSON_FAIL);
                    return;
                }
                callBack.success(data);
            } else {
                deilError(activity, true, MessageInfo.NETWORK_RESULT_ERROR);
            }
        } catch (JSONException exception) {
            deilError(activity, true, MessageInfo.DATA_JSON_ERROR);
        }
    }


    public static void reportAppInstall(String appid) {
        // 上报应用安装
        String param = AdvertParams.requestParamsForAppInstallReport(appid);
        httpEnqueue(param);
    }

    public static void reportAppOpen(String appid) {
        // 上报应用打开
        String param = AdvertParams.requestParamsForAppOpenReport(appid);
        httpEnqueue(param);
    }

    public static void reportExposure(String appid) {
        // 上报广告曝光
        String param = AdvertParams.requestParamsForExposureReport(appid);
        httpEnqueue(param);
    }

    public static void reportShow(String advertId, int adType) {
        // 广告展示上报
        String param = AdvertParams.requestParamsForAdvertShowReport(advertId, adType);
        httpEnqueue(param);
    }

    public static void reportClick(String advertId, int adType) {
        // 广告点击上报
        String param = AdvertParams.requestParamsForAdvertClickReport(advertId, adType);
        httpEnqueue(param);
    }


    /**
     * Fire and forget: no callback is given, so the reply and any failure go unhandled here.
     */
    private static void httpEnqueue(String param) {
        MyHttpTool.build().url(Config.HostUrl).post().addParamStr(param).enqueue();
    }

    /**
     * Receives only the data field of a successful reply, still as a raw string for the caller to
     * parse.
     */
    public interface AdvertNetworkResultCallBack {
        void success(String data);
    }
}
