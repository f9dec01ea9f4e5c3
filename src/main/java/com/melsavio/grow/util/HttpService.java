/*
 * Sends app requests through the CZUpdateHelper client and turns JSON replies into beans with
 * Gson. uploadApi is where those requests go out: it adds an encryption-mode header and a Bearer
 * token when one exists, turns payload encryption off for the login endpoint, and substitutes code
 * 444 when no reply comes back. The async methods run uploadApi, or a plain OkHttp GET, in an
 * AsyncTask and report on the main thread through CZCallBack. The callback's type argument, read
 * by reflection, chooses the bean type. request does the same work synchronously and blocks its
 * caller.
 */
package com.melsavio.grow.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;

import com.melsavio.grow.App;
import com.melsavio.updateconfig.CZUpdateCryptUtil;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateQuery;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.SDKConfig;
import com.melsavio.updateconfig.UploadParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
    /**
     * Paths appended to the configured SDKConfig host.
     */
    public static final String URI_LOGIN = "/oauth2/access_token";
    public static final String URI_GET_TOKEN_REGISTER = "/v1/kid/register-code";
    public static final String URI_GET_TOKEN_LOGIN = "/v1/kid/login-code";
    public static final String URI_FEEDBACK = "/v1/app/feedback";

    /**
     * Created lazily by getInstance under a lock on the class.
     */
    private static HttpService mInstance;


    private HttpService() {

    }

    private static class Single {
        private static HttpService instance = new HttpService();
    }

    public static HttpService getInstance() {
        if (mInstance == null) {
            synchronized (HttpService.class) {
                if (mInstance == null) {
                    mInstance = new HttpService();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null instead of throwing when the JSON doesn't parse.
     */
    public <T> T toBean(String json, Class<T> t) {
        T bean = null;
        try {
            bean = new Gson().fromJson(json, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * A null type gives a null bean, which the callers treat as failure.
     */
    public <T> T toBean(String json, Type t) {
        T bean = null;
        try {
            if (t != null) {
                bean = new Gson().fromJson(json, t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Builds a form-urlencoded body with values URL-encoded as UTF-8 and keys as given, in map
     * iteration order; e.g. a=1 and b="x y" give "a=1&b=x+y".
     */
    public static String getRequestData(Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A field with no value is left out of the form.
                if (entry.getValue() == null) {
                    continue;
                }
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
            }
            // Drops the trailing '&'. With no non-null values the buffer is empty, deleteCharAt
            // throws, the catch swallows it, and an empty string is returned.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    public ReturnParams uploadApi(CZUpdateQuery updateQuery, String api) {
        // The query serializes itself, including fields added by injectExtraData, against the
        // application context.
        String sendData = updateQuery.toJsonString(App.get());
        return uploadApi(sendData, api);
    }

    public ReturnParams uploadApi(String data, String api) {
        // Request logging happens only in the private-beta channel.
        if (ChannelUtil.isPrivateBate()) {
            try {
                Logger.v("**请求的链接***" + SDKConfig.getsInstance().getHOST() + api + "\n" + data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        UploadParams uploadParams = new UploadParams();
        uploadParams.mAPI = api;
        // Encoded with String.getBytes, so the default platform charset.
        uploadParams.mSendData = data.getBytes();
        Map<String, String> header = new HashMap<>();
        header.put("X-CLIENT-SECRET-ENCRYPT", "cbc");
        String token = LoginUtil.getToken();
        if (!TextUtils.isEmpty(token)) {
            header.put("Authorization", "Bearer " + token);
        }
        uploadParams.mHeader = header;

        // The login form is sent without payload encryption; other calls leave mIsNeedEncrypt as
        // UploadParams sets it.
        if (api.equals(URI_LOGIN)) {
            uploadParams.mIsNeedEncrypt = false;
        }
        ReturnParams returnParams = CZUpdateHelper.update(uploadParams);
        // A missing reply becomes code 444 with null data, so callers read mRetCode without a null
        // check.
        if (returnParams == null) {
            returnParams = new ReturnParams(444, null);
            Logger.e("response = Error" + api);
        } else if (api.equals(URI_LOGIN)) {
            // the login response carries the access token, so its body is not logged
            Logger.i(returnParams.mRetCode + api);
        } else {
            Logger.i(returnParams.mRetCode + api + " =response = " + new String(returnParams.mRetData));
        }
        return returnParams;
    }

    /**
     * AES in CBC mode with PKCS5 padding via CZUpdateCryptUtil, returned as single-line Base64.
     */
    public static String encryptCBC(byte[] data, String key) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        byte[] dataAfterEncrypted = CZUpdateCryptUtil.encrypt(data, key, "AES/CBC/PKCS5Padding");
        return Base64.encodeToString(dataAfterEncrypted, Base64.NO_WRAP);
    }

    /**
     * Must be subclassed with a concrete type argument, e.g. new CZCallBack<List<Item>>() {...}.
     * getType reads that argument from the direct superclass to pick the bean type.
     */
    public static abstract class CZCallBack<T> {
        public abstract void onSuccess(T bean);

        public abstract void onFail(String errCode);
    }

    /**
     * map carries the endpoint under "url"; every other entry becomes a top-level field of the
     * JSON query body.
     */
    public <T> void startRequest(final ArrayMap<String, Object> map, final CZCallBack<T> callBack) {
        new AsyncTask<Void, Void, ReturnParams>() {

            @Override
            protected ReturnParams doInBackground(Void... voids) {
                CZUpdateQuery updateQuery = new CZUpdateQuery() {
                    @Override
                    protected void injectExtraData(JSONObject jsonObj) {
                        super.injectExtraData(jsonObj);
                        try {
                            for (String key : map.keySet()) {
                                if (!key.equals("url")) {
                                    jsonObj.put(key, map.get(key));
                                }
                            }
                            Log.e("json", jsonObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                return uploadApi(updateQuery, (String) map.get("url"));
            }

            @Override
            protected void onPostExecute(ReturnParams result) {
                super.onPostExecute(result);
                // Only code 200 counts as success; a 200 body that fails to parse reports onFail
                // with an empty code.
                if (result != null && result.mRetCode == 200) {
                    T bean = toBean(new String(result.mRetData), getType(callBack));
                    if (bean != null) {
                        if (callBack != null)
                            callBack.onSuccess(bean);

                    } else {
                        if (callBack != null)
                            callBack.onFail("");
                    }
                } else {
                    // For other codes, error_code is read from the JSON body. A missing body, a
                    // non-JSON body or a missing field leaves "unknow", as does the 444 no-reply
                    // case.
                    String errCode = "unknow";
                    try {
                        if (result != null && result.mRetData != null) {
                            JSONObject jsonObject = new JSONObject(new String(result.mRetData));
                            errCode = jsonObject.getString("error_code");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.onFail(errCode);
                    }
                }
            }
        }.execute();

    }

    /**
     * Plain GET on the configured host plus url, without uploadApi's headers or encryption, using
     * a new client per call. The HTTP status is not checked: any body Gson parses into T is
     * reported as success. An IOException or empty body gives onFail("").
     */
    public <T> void startOkHttp(final String url, final CZCallBack<T> callBack) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String json = null;
                OkHttpClient client = new OkHttpClient.Builder().build();
                Request request = new Request.Builder().url(SDKConfig.getsInstance().getHOST() + url).get().build();
                try {
                    Response response = client.newCall(request).execute();
                    json = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                T bean = TextUtils.isEmpty(result) ? null : toBean(result, getType(callBack));
                if (bean != null) {
                    if (callBack != null)
                        callBack.onSuccess(bean);

                } else {
                    if (callBack != null)
                        callBack.onFail("");
                }
            }
        }.execute();

    }

    /**
     * Logs in with an external account id by posting an open_token grant form to the login
     * endpoint.
     */
    public <T> void getThirdPartyLogin(final String openid, final String type,
                       final String icon_url, final String name, final CZCallBack<T> callBack) {
        new AsyncTask<Void, Void, ReturnParams>() {
            @Override
            protected ReturnParams doInBackground(Void... voids) {
                String secrectKey = SDKConfig.getsInstance().getSECRET_KEY();
                Map<String, String> map = new HashMap<>();
                map.put("grant_type", "open_token");
                map.put("client_id", SDKConfig.getsInstance().getAPI_KEY());
                String sign_client_secret = null;
                try {
                    // client_secret is the secret key encrypted with itself. If encryption throws,
                    // null is put in its place and the form leaves the field out.
                    sign_client_secret = encryptCBC(secrectKey.getBytes(), secrectKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("client_secret", sign_client_secret);
                map.put("token", openid);
                map.put("scope", "baseinfo");
                map.put("channel", type);
                map.put("image_url", icon_url);
                map.put("name", name);
                // Other null values, such as a missing icon_url or name, are dropped from the form
                // by getRequestData.
                String seriaData = getRequestData(map);
                return uploadApi(seriaData, HttpService.URI_LOGIN);
            }

            @Override
            protected void onPostExecute(ReturnParams result) {
                super.onPostExecute(result);
                // Same success and error_code handling as startRequest.
                if (result != null && result.mRetCode == 200) {
                    T bean = toBean(new String(result.mRetData), getType(callBack));
                    if (bean != null) {
                        if (callBack != null)
                            callBack.onSuccess(bean);

                    } else {
                        if (callBack != null)
                            callBack.onFail("");
                    }
                } else {
                    String errCode = "unknow";
                    try {
                        if (result != null && result.mRetData != null) {
                            JSONObject jsonObject = new JSONObject(new String(result.mRetData));
                            errCode = jsonObject.getString("error_code");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.onFail(errCode);
                    }
                }
            }
        }.execute();
    }

    /**
     * Synchronous startRequest: blocks on uploadApi and returns the parsed bean. It returns null
     * for non-200 codes, for the 444 no-reply case or for unparsable JSON, and no error code is
     * passed back.
     */
    public <T> T request(final ArrayMap<String, Object> map, Type type) {
        T bean = null;

        CZUpdateQuery updateQuery = new CZUpdateQuery() {
            @Override
            protected void injectExtraData(JSONObject jsonObj) {
                super.injectExtraData(jsonObj);
                try {
                    for (String key : map.keySet()) {
                        if (!key.equals("url")) {
                            jsonObj.put(key, map.get(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ReturnParams result = uploadApi(updateQuery, (String) map.get("url"));
        if (result != null && result.mRetCode == 200) {
            bean = toBean(new String(result.mRetData), type);
        }

        return bean;
    }


    private <T> Class<T> getClass(CZCallBack<T> callBack) {
        return (Class<T>) ((ParameterizedType) callBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Returns the first type argument of the callback's direct generic superclass, e.g. List<Item>
     * for new CZCallBack<List<Item>>() {}, so Gson can parse generic collections. A null callback
     * gives null.
     */
    public <T> Type getType(CZCallBack<T> callBack) {
        if (callBack == null)
            return null;
        return ((ParameterizedType) callBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Like toBean, but logs the unparsable JSON and the target raw type on failure.
     */
    public <T> T fromJson(String json, TypeToken<T> markType) {
        Gson gson = new Gson();
        T bean = null;
        try {
            bean = gson.fromJson(json, markType.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(json + " 无法转换为 " + markType.getRawType().getName() + " 对象!", ex);
        }
        return bean;
    }

    /**
     * One entry of the config reply; value holds JSON that is parsed into the callback's type.
     */
    private class OnLineConfigBean implements Serializable {
        public String version;
        public String value;
        public String name;
    }

    /**
     * Requests the named config keys as a "keys" object mapping each name to 0, e.g. getConfig(cb,
     * "a", "b") sends {"a":0,"b":0}.
     */
    public <T> void getConfig(final CZCallBack<T> callBack, final String... arg) {
        new AsyncTask<Void, Void, ReturnParams>() {

            @Override
            protected ReturnParams doInBackground(Void... voids) {
                CZUpdateQuery updateQuery = new CZUpdateQuery() {
                    @Override
                    protected void injectExtraData(JSONObject jsonObj) {
                        super.injectExtraData(jsonObj);
                        try {

                            JSONObject obj = new JSONObject();
                            for (int i = 0; i < arg.length; i++) {
                                obj.put(arg[i], 0);
                            }
                            jsonObj.put("keys", obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                return uploadApi(updateQuery, "/v1/app/config");
            }

            @Override
            protected void onPostExecute(ReturnParams result) {
                super.onPostExecute(result);
                if (result != null && result.mRetCode == 200) {
                    // The reply body must be a JSON array of config entries.
                    List<OnLineConfigBean> onLineConfigBeanList = new Gson().fromJson(new String(result.mRetData),
                            new TypeToken<List<OnLineConfigBean>>() {
                            }.getType());
                    if (onLineConfigBeanList != null && onLineConfigBeanList.size() > 0) {
                        // The callback fires once per returned entry, so n entries give n
                        // onSuccess or onFail calls. Unlike the other methods, callBack is used
                        // here without a null check.
                        for (OnLineConfigBean bean : onLineConfigBeanList) {
                            T t = toBean(bean.value, getType(callBack));
                            if (t != null) {
                                callBack.onSuccess(t);
                            } else {
                                callBack.onFail("");
                            }
                        }
                    } else {
                        callBack.onFail("");
                    }
                } else {
                    callBack.onFail("");
                }
            }
        }.execute();
    }
}
