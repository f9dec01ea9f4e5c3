/*
 * Produces a JSON request body. toJsonString stores the context and calls injectExtraData, whose
 * base version adds the package name, version code, Android ID and language. A subclass overriding
 * injectExtraData keeps these fields only if it calls super.
 */
package com.melsavio.updateconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Builds a request body: the fields every request carries, then a subclass's own in
 * injectExtraData.
 */
public class CZUpdateQuery {
    private Context mContext;

    public String toJsonString(Context context) {
        // The context must be stored before injectExtraData runs, because that method reads
        // mContext rather than taking the context as a parameter.
        mContext = context;
        JSONObject jsonObj = new JSONObject();
        injectExtraData(jsonObj);
        return jsonObj.toString();
    }

    protected void injectExtraData(JSONObject jsonObj) {
        try {
            jsonObj.put("pkg", mContext.getPackageName());
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            jsonObj.put("app_version_code", info.versionCode);
            jsonObj.put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObj.put("lang", Locale.getDefault().getLanguage());
        } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
