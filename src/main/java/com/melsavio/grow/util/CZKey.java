/*
 * Collects the string constants used as keys elsewhere in the app; as interface fields each is
 * implicitly public, static and final, and all 28 values are distinct.
 */
package com.melsavio.grow.util;

public interface CZKey {

    String USER = "app_user";
    String ACCESS_TOKEN = "access_token";
    String FIRST_CREAT = "first_creat";
    String SURPASS_MAN = "surpass_man";
    String TARGET_PEOPLE_NUM = "splash_target_people_num";
    /**
     * The value is camelCase, unlike most keys here, so the constant name does not predict the
     * string; compare values, not names, when adding a key so no two constants collide.
     */
    String TARGET_INFO = "targetInfo";
    String TARGET_STEP_INFO = "target_step_info";
    String TARGET_GIFT_LIST = "target_gift_list";//养成包列表
    String TARGET_LIST = "targetList";
    String GIFT_LIST = "gift_list";
    String SPLASH_REQUEST = "splash_request";
    String FEATURE_RECORD_CLICK = "feature_record_click";//打卡按钮功能引导是否点击
    String FEATURE_TARGET_GIFT_CLICK = "feature_target_gift_click";//养成包功能引导是否点击
    String KEY_HABIT_REMINDER = "habit_reminder";
    String KEY_CHECK_UPDATE = "key_check_update";
    String KEY_NEW_VERSION = "key_new_version";
    String SUPPLEMENT_NUM_DAY_CHECK = "supplement_num_day_check";
    String SUPPLEMENT_USE_NUM = "supplement_use_num";
    String SUPPLEMENT_FEATURE = "supplement_feature";
    String NEW_FEATURE_HABIT_DETAIL = "new_feature_habit_detail";
    String KEY_GIFT_IMG = "key_gift_img";
    String KEY_GIFT_TARGET = "key_gift_target";
    String KEY_GIFT_URL = "key_gift_url";
    String KEY_GIFT_ID = "key_gift_id";
    String SOUP_REQUEST = "soup_request";
    String SOUP_URL = "soup_url";
    String THIRD_PARTY_INFO = "third_party_info";
    String DAY_LOGIN_STATE = "day_login_state";
}
