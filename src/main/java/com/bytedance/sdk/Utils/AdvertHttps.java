package com.bytedance.sdk.Utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.Utils.networknew.MyHttpTool;
import com.bytedance.sdk.Utils.networknew.bean.Callback;
import com.bytedance.sdk.openadsdk.component.splash.u;
import com.melsavio.grow.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All server calls post to the URL from AdvertSp.getSpUrl(). Every failure path ends in deilError,
 * which opens the main screen and finishes the calling activity, and the callback is then not
 * invoked.
 */
public class AdvertHttps {

    /**
     * Opens the main screen and closes the current one.
     * @param activity Activity
     */
    public static void jumpToMainActivity(Activity activity){
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * Handles an error.
     * @param activity Activity
     * @param info MessageInfo
     */
    public static void deilError(Activity activity, MessageInfo info){
        deilError(activity,info.getCode(),info.getMessage());
    }

    /**
     * Handles an error; always falls back to the main screen.
     * @param activity Activity
     * @param code error code
     * @param message error message
     */
    public static void deilError(Activity activity, int code, String message){
        // code and message are not used here, so every kind of error ends the same way.
        jumpToMainActivity(activity);
    }

    /**
     * Decrypts and parses a response, passing its "data" string to the callback.
     * @param activity Activity
     * @param dataEncode encrypted response
     */
    private static void deilResult(Activity activity,String dataEncode, AdvertNetworkResultCallBack callBack){
        // An empty body is checked before a missing callback, so a null callback with an empty
        // body reports DATA_NULL.
        if (TextUtils.isEmpty(dataEncode)){
            deilError(activity,MessageInfo.DATA_NULL);
            return;
        }

        if (callBack == null){
            deilError(activity,MessageInfo.DATA_CALLBACK_NULL);
            return;
        }

        // decrypt the received data
        String decodeData = u.decrypt(dataEncode, AdvertParams.getKey());
        MyLog.i("\u5524\u9192",decodeData);
        if (TextUtils.isEmpty(decodeData)){
            deilError(activity,MessageInfo.DATA_DECODE_FAIL);
            return;
        }

        // parse the data
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject(decodeData);
            // getInt and getString throw JSONException when "code" or "msg" is absent, which leads
            // to DATA_JSON_ERROR rather than NETWORK_RESULT_ERROR.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            // Only 200 counts as success. Any other code is logged with msg and handled as a
            // network result error.
            if (code == 200){
                // In this overload "data" is passed on as a string. A missing key throws and is
                // handled by the catch below.
                json = jsonObject.getString("data");
                if (json == null){
                    deilError(activity,MessageInfo.DATA_JSON_FAIL);
                    return;
                }
            }else{
                MyLog.e("\u5e73\u53f0\u63a5\u53e3\u8fd4\u56de\u9519\u8bef" + code,msg);
                deilError(activity,MessageInfo.NETWORK_RESULT_ERROR);
                return;
            }
        } catch (JSONException e) {
            MyLog.e("JSONException",e.getMessage());
            deilError(activity,MessageInfo.DATA_JSON_ERROR);
            return;
        }

       callBack.success(json);
    }

    private static void deilResult(Activity activity,String dataEncode,boolean isResults, AdvertNetworkResultCallBack callBack){
        if (TextUtils.isEmpty(dataEncode)){
            deilError(activity,MessageInfo.DATA_NULL);
            return;
        }

        if (callBack == null){
            deilError(activity,MessageInfo.DATA_CALLBACK_NULL);
            return;
        }

        // decrypt the received data, with the switch key if requested
        String decodeData = u.decrypt(dataEncode, isResults ? AdvertParams.getSwKey() : AdvertParams.getKey());
        MyLog.i("\u5f00\u5173",decodeData);
        if (TextUtils.isEmpty(decodeData)){
            deilError(activity,MessageInfo.DATA_DECODE_FAIL);
            return;
        }

        // parse the data
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject(decodeData);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 200){
                // Unlike the other overload, "data" must be a JSON object. A string or array
                // throws JSONException, and the object is passed on re-serialised as text.
                json = jsonObject.getJSONObject("data").toString();
                if (TextUtils.isEmpty(json)){
                    deilError(activity,MessageInfo.DATA_JSON_FAIL);
                    return;
                }
            }else{
                MyLog.e("\u5e73\u53f0\u63a5\u53e3\u8fd4\u56de\u9519\u8bef" + code,msg);
                deilError(activity,MessageInfo.NETWORK_RESULT_ERROR);
                return;
            }
        } catch (JSONException e) {
            MyLog.e("JSONException",e.getMessage());
            deilError(activity,MessageInfo.DATA_JSON_ERROR);
            return;
        }

        callBack.success(json);
    }

    /**
     * Requests the splash advert data.
     * @param activity Activity
     * @param resCode app id
     */
    public static void loadSplashAdvert(final Activity activity, String resCode, final AdvertNetworkResultCallBack callBack){

        MyHttpTool.build().url(AdvertSp.getSpUrl()).post()
                .addParamStr(AdvertParams.requestStartForResource(resCode))
                .enqueue(new Callback<String>() {
            @Override
            public void onSucceed(String result) {
                // With false, the body is decoded with AdvertParams.getKey() and "data" must be an
                // object.
                deilResult(activity,result,false, callBack);
            }

            @Override
            public void onFailed(Throwable error) {
                MyLog.e("Throwable",error.getMessage());
                deilError(activity,MessageInfo.NETWORK_FAIL);
            }
        });
    }

    /**
     * Requests the wake-up url of the bound app.
     * @param activity Activity
     * @param adId app id
     */
    public static void getStartAppUrl(final Activity activity,String adId, AdvertNetworkResultCallBack callBack){
        MyHttpTool.build().url(AdvertSp.getSpUrl()).post()
                .addParamStr(AdvertParams.requestParamsForWakeUpUrl(adId))
                .enqueue(new Callback<String>() {
            @Override
            public void onSucceed(String result) {
                // This uses the overload that passes "data" on as a plain string.
                deilResult(activity,result, callBack);
            }

            @Override
            public void onFailed(Throwable error) {
                MyLog.e("Throwable",error.getMessage());
                deilError(activity,MessageInfo.NETWORK_FAIL);
            }
        });
    }

    /**
     * Reports an app install.
     * @param adId app id
     * @param is_cache resource code
     */
    public static void reportInstall(String adId, String is_cache){
        httpEnqueue(AdvertParams.requestParamsForAppInstallReport(adId,is_cache));
    }

    /**
     * Reports an app open.
     * @param adId app id
     * @param is_cache resource code
     */
    public static void reportOpen(String adId, String is_cache){
        httpEnqueue(AdvertParams.requestParamsForAppOpenReport(adId,is_cache));
    }

    /**
     * Reports an exposure.
     * @param adId app id
     * @param is_cache resource code
     */
    public static void reportExposure(String adId, String is_cache){
        httpEnqueue(AdvertParams.requestParamsForExposureReport(adId,is_cache));
    }

    /**
     * Reports the SDK version.
     */
    public static void reportVersion(){
        httpEnqueue(AdvertParams.requestParamsForSDKVersionReport());
    }

    /**
     * Posts the given params without handling the response.
     * @param msg params
     */
    private static void httpEnqueue(String msg){
        MyHttpTool.build().url(AdvertSp.getSpUrl()).post().
                addParamStr(msg).enqueue();
    }

    /**
     * Network result callback.
     */
    public interface AdvertNetworkResultCallBack{
        /**
         * Called only after a 200 response with a usable "data" value, and never on failure.
         */
        void success(String json);
    }
}
