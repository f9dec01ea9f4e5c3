/*
 * Holds string keys as public static fields of a class with no methods or instance state, so any
 * code that reads Stat.X gets the same text for that key. The keys are grouped by area: login,
 * check-ins, records, target creation and changes, gifts and clicks.
 */
package com.melsavio.grow.util.stat;

public class Stat {
    public static final String MANAGER_TARGET = "manager_target";//管理中目标数；


    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_STATUS = "login_status";

    public static final String CHECK_HABIT = "check_habit";
    public static final String CHECK_CHART = "check_chart";
    public static final String SUPPLY_CHECK_OK = "supply_check_success";
    public static final String SUPPLY_CHECK_SHOW = "supply_check_show";

    public static final String RECORD_WRITE_SUCCESS = "record_write_success";
    public static final String RECORD_LIST = "record_list";
    public static final String CUSTOM_HABIT_TITLE = "custom_habit_title";

    public static final String CUSTOM_TARGET = "custom_target";
    public static final String CREATE_TARGET_PRE = "create_target_pre";
    public static final String CREATE_TARGET_CUSTOM = "create_target_custom";
    public static final String CREATE_MAX_TARGET = "crate_max_target";

    public static final String RESTAR_TARGET = "restar_target";
    public static final String REPLACE_TARGET = "replace_target ";
    public static final String DELETE_TARGET = "delete_target";

    public static final String GIFT_GET = "gift_get";//领取；
    public static final String GIFT_LOSS = "gift_loss";//流失；
    public static final String GIFT_ADD = "gift_add";//新增；

    public static final String CHECK_ALL = "check_all";

    /**
     * CHILD, MYSELF and CUSTOM are not final, so any code can reassign them at run time and every
     * later reader sees the new value; the other fields cannot change.
     */
    public static String CHILD = "child";//孩子目标
    public static String MYSELF = "myself";//自己目标

    public static String CUSTOM = "custom";//自定义目标

    //第一次创建
    public static final String CLICK_FIRST_CREAT = "first_creat_";
    //click_target
    public static final String CLICK_TARGET = "click_target";
    /**
     * These two values are the CHILD and MYSELF values above with a click_ prefix added.
     */
    public static final String CLICK_CHILD = "click_child";
    public static final String CLICK_MYSELF = "click_myself";

    public static final String GET_SOUP_URL = "get_soup_img_url";
}
