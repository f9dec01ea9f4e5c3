/*
 * Builds request descriptors for the app's server API and checks network connectivity. Every
 * builder starts from getUrl, which makes a fresh ArrayMap holding the endpoint path under the key
 * "url". The builder then adds that endpoint's parameters under their wire names and returns the
 * map; nothing is sent here. The path constants are shared by the builders, and the public ones
 * can also be read from outside the class. isConnected is separate: it asks the platform
 * ConnectivityManager, through the application context, whether an active network is connected.
 */
package com.melsavio.grow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.ArrayMap;

import com.melsavio.grow.App;

import java.util.Locale;

import org.json.JSONArray;

public class RequestUtil {

    /**
     * Endpoint paths, all relative and starting with the API version segment; each builder below
     * reads one of these when it creates its map.
     */
    static String cates = "/v1/gtd/cates";
    static String targets = "/v1/gtd/targets";
    static String getHabits = "/v1/gtd/habits";
    static String searchHabits = "/v1/gtd/search-habits";
    static String createTarget = "/v1/gtd/create-target-check";
    static String doCheck = "/v1/gtd/check";
    static String reportPecent = "/v1/gtd/report";
    static String soup = "/v1/gtd/daily-soup";
    static String SPLASH = "/v1/gtd/daily-screen";
    static String URI_APP_UPDATE = "/v1/app/updates";
    static String FEEDBACK_LIST = "/v1/app/feedback-list";
    static String FEEDBACK_REPLY = "/v1/app/feedback-reply";

    static String GIFT_QUERY = "/v1/gtd/gift";

    static String GIFT_DELIVERY_LIST = "/v1/gtd/delivery-list";
    static String GIFT_DELIVERY = "/v1/gtd/delivery";

    static String GET_GIFT_TYPE = "/v1/gtd/gift-type";
    public static String GET_TIME = "/v1/time";

    //日记record
    public static String SEND_RECORD = "/v1/gtd/record";//日记添加
    public static String GET_RECORD_TARGET = "/v1/gtd/record-nav";//获得有日记的目标
    public static String GET_RECORD_LIST = "/v1/gtd/record-list";//获得日记
    public static String DELECT_RECORD_ITEM = "/v1/gtd/delete-record";//删除日记
    public static String HABIT_DETAIL = "/v1/gtd/content-list";//获得习惯详情


    /**
     * user_type goes out as the String given here, while getSoup sends an int under the same key.
     */
    public static ArrayMap<String, Object> getCates(String type, String language) {
        ArrayMap<String, Object> args = getUrl(cates);
        args.put("user_type", type);
        args.put("language", language);
        return args;
    }

    public static ArrayMap<String, Object> getTargets(int cate_id) {
        ArrayMap<String, Object> args = getUrl(targets);
        args.put("cate_id", cate_id);
        return args;
    }

    public static ArrayMap<String, Object> getHabits(int targetId) {
        ArrayMap<String, Object> args = getUrl(getHabits);
        args.put("target_id", targetId);
        return args;
    }

    /**
     * Both ids are sent in one request, the current one as old_target_id and the chosen one as
     * new_target_id.
     */
    public static ArrayMap<String, Object> creatTarget(int oldId, int targetId) {
        ArrayMap<String, Object> args = getUrl(createTarget);
        args.put("old_target_id", oldId);
        args.put("new_target_id", targetId);
        return args;
    }

    /**
     * Parameter names differ from the wire keys: targetDays goes out as target_check_days,
     * habitDays as habit_check_days and totalDays as habit_times, so renaming a key here changes
     * what the server receives.
     */
    public static ArrayMap<String, Object> doCheck(int targetId,int habitId,int targetDays,int habitDays,int totalDays) {
        ArrayMap<String, Object> args = getUrl(doCheck);
        args.put("target_id", targetId);
        args.put("habit_id", habitId);
        args.put("target_check_days", targetDays);
        args.put("habit_check_days", habitDays);
        args.put("habit_times", totalDays);
        return args;
    }

    public static ArrayMap<String, Object> searchHabits(String keywords) {
        ArrayMap<String, Object> args = getUrl(searchHabits);
        args.put("keywords", keywords);
        return args;
    }

    /**
     * Each call makes a new map, so builders share no state; the path sits beside the parameters
     * under "url", so a parameter also named url would replace it.
     */
    public static ArrayMap<String, Object> getUrl(String url) {
        ArrayMap<String, Object> args = new ArrayMap<>();
        args.put("url", url);
        return args;
    }

    public static ArrayMap<String, Object> feedback(String content, String contact) {
        // This path is written inline rather than taken from a constant; feedback_type is always
        // "other", and lang is read from the default Locale at call time, for example "en".
        ArrayMap<String, Object> args = getUrl("/v1/app/feedback");
        args.put("content",content);
        args.put("feedback_type","other");
        args.put("contact",contact);
        args.put("lang", Locale.getDefault().getLanguage());
        return args;
    }

    /**
     * @param continue_days 连续天数
     * @param habit_times   习惯时长
     * @param habits        id array
     */
    public static ArrayMap<String, Object> getReportPecent(int target_id, int check_days, int continue_days, int habit_times, JSONArray habits) {
        // continue_days is sent as continuous_days, and habits is stored as the JSONArray object
        // itself rather than its string form.
        ArrayMap<String, Object> args = getUrl(reportPecent);
        args.put("target_id", target_id);
        args.put("check_days", check_days);
        args.put("continuous_days", continue_days);
        args.put("habit_times", habit_times);
        args.put("habits", habits);
        return args;
    }

    public static ArrayMap<String, Object> getSoup(int user_type) {
        ArrayMap<String, Object> args = getUrl(soup);
        args.put("user_type", user_type);
        return args;

    }

    public static ArrayMap<String, Object> getSplash(int target_id) {
        ArrayMap<String, Object> args = getUrl(SPLASH);
        args.put("target_id", target_id);
        return args;
    }

    /**
     * version_code, the file md5 and the channel are read from PkgUtil and ChannelUtil on each
     * call, and type is always "full".
     */
    public static ArrayMap<String, Object> updateApp() {
        ArrayMap<String, Object> args = getUrl(URI_APP_UPDATE);
        args.put("version_code", PkgUtil.getVersionCode());
        args.put("type", "full");
        //文件md5值
        args.put("md5", PkgUtil.getFileMd5());
        args.put("channel", ChannelUtil.getChannle());
        return args;
    }


    /**
     * 查询反馈回复
     */
    public static ArrayMap<String, Object> feedbackReply() {
        ArrayMap<String, Object> args = getUrl(FEEDBACK_REPLY);
        return args;
    }

    /**
     * Like feedbackReply, feedbackList, queryGift, getGiftDelivery, getGiftType and
     * getRecordTargets, this map holds only the path and no parameters.
     */
    public static ArrayMap<String, Object> getTime() {
        ArrayMap<String, Object> args = getUrl(GET_TIME);
        return args;
    }

    /**
     * 查询反馈
     */
    public static ArrayMap<String, Object> feedbackList() {
        ArrayMap<String, Object> args = getUrl(FEEDBACK_LIST);
        return args;
    }


    /**
     * 查询用户是否抽奖
     *  gtd/gift
     */
    public static ArrayMap<String, Object> queryGift() {
        ArrayMap<String, Object> args = getUrl(GIFT_QUERY);
        return args;
    }


    /**
     * 获取该用户是否录入了信息
     * gtd/delivery-list
     */
    public static ArrayMap<String, Object> getGiftDelivery() {
        ArrayMap<String, Object> args = getUrl(GIFT_DELIVERY_LIST);
        return args;
    }

    /**
     * 礼品信息收集
     * gtd/delivery
     *  gift_id: 礼品id,
     *     target_id: 所属目标id,
     *     target_title:目标名字
     *     begin_date: 开始日期
     *   end_date: 结束日期
     *   mobile: 手机
     *   info:地址，qq等附加信息
     *   gift_type: 礼品类型
     */
    public static ArrayMap<String, Object> setGiftOwnerInfo(int gift_id, int target_id,  String target_title, String begin_date,String end_date,String mobile,String info,int user_type) {
        // The user_type argument goes out as gift_type, not user_type; the dates and mobile are
        // passed in the caller's format with no checking here.
        ArrayMap<String, Object> args = getUrl(GIFT_DELIVERY);
        args.put("gift_id", gift_id);
        args.put("target_id", target_id);
        args.put("target_title", target_title);
        args.put("begin_date", begin_date);
        args.put("end_date", end_date);
        args.put("mobile", mobile);
        args.put("info", info);
        args.put("gift_type", user_type);
        return args;
    }

    /**
     * img_urls is typed Object and stored unchanged, so its form in the map is whatever the caller
     * passed, such as a JSONArray or a String.
     */
    public static ArrayMap<String, Object> addRecord(int target_id,  String target_title,int day,String info,Object img_urls) {
        ArrayMap<String, Object> args = getUrl(SEND_RECORD);
        args.put("target_id", target_id);
        args.put("target_title", target_title);
        args.put("day", day);
        args.put("info", info);
        args.put("img_urls", img_urls);
        return args;
    }

    public static ArrayMap<String, Object> getGiftType() {
        ArrayMap<String, Object> args = getUrl(GET_GIFT_TYPE);
        return args;
    }

    public static ArrayMap<String, Object> getRecordTargets() {
        ArrayMap<String, Object> args = getUrl(GET_RECORD_TARGET);
        return args;
    }

    public static ArrayMap<String, Object> getRecordList(int targetId,int page) {
        ArrayMap<String, Object> args = getUrl(GET_RECORD_LIST);
        args.put("target_id", targetId);
        args.put("page", page);
        return args;
    }

    /**
     * The record's own id is sent under the plain key id.
     */
    public static ArrayMap<String, Object> delRecortItem(int itemId) {
        ArrayMap<String, Object> args = getUrl(DELECT_RECORD_ITEM);
        args.put("id", itemId);
        return args;
    }

    /**
     * habit_ids carries the JSONArray as an object, as getReportPecent does with habits.
     */
    public static ArrayMap<String, Object> getHabitDetail(JSONArray array) {
        ArrayMap<String, Object> args = getUrl(HABIT_DETAIL);
        args.put("habit_ids", array);
        return args;
    }

    public static boolean isConnected() {
        // Returns true only when the manager exists and the active network is non-null and reports
        // isConnected; a missing manager or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return  networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }
}
