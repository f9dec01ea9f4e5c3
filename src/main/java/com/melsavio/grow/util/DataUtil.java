/*
 * Keeps the user's targets in a static in-memory list that is loaded once from shared preferences
 * as JSON. After an add, a replacement, a removal or a reminder-flag change, the whole list is
 * written back through saveTargetList. Lookups scan the list by id, and currentTargetId picks the
 * entry getCurrentTarget returns, falling back to the first entry. Reminder methods pair list
 * changes with CalendarUtil calendar entries keyed by the target title. The rest are helpers for
 * icons, the 21-day window of a target, a three-day update throttle and display width of strings.
 */
package com.melsavio.grow.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melsavio.grow.App;
import com.melsavio.grow.R;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DataUtil {
    /**
     * Shared by every method here and replaced only by saveTargetList with a non-empty list.
     * Saving an empty list removes the stored key but keeps this reference, so the emptied list
     * stays in memory.
     */
    private static List<TargetBean> targetList = new ArrayList<>();
    /**
     * Starts at 0; if no target has this id, getCurrentTarget falls back to the first entry.
     */
    private static int currentTargetId = 0;
    /**
     * Cap checked by addTarget and isLimit; public and not final, so other code can change it at
     * runtime.
     */
    public static int MAX_TARGET = 2;
    public static int MAX_SUPPLEMENT_NUM = 2;

    static {
        // Runs on first use of the class. When the key is missing or empty, the list stays an
        // empty ArrayList, so methods that iterate it without a null check still work.
        String targetStr = SPUtils.getInstance().getString("targetList");
        if (!TextUtils.isEmpty(targetStr)) {
            targetList = new Gson().fromJson(targetStr, new TypeToken<List<TargetBean>>() {
            }.getType());
        }
    }

    /**
     * Reads a single target stored under its own key, apart from the list; returns null when that
     * key is empty. Nothing here writes that key.
     */
    public static TargetBean getOldTarget() {
        String target = SPUtils.getInstance().getString("targetInfo");
        TargetBean bean = null;
        if (!TextUtils.isEmpty(target)) {
            bean = new Gson().fromJson(target, TargetBean.class);
        }
        return bean;
    }

    /**
     * 删除目标
     *
     * @param id
     */
    public static void removeTarget(int id) {
        // Removes every entry with the id, not just the first, and deletes each removed target's
        // calendar reminder by its title. The list is saved even when nothing matched.
        Iterator<TargetBean> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            if (bean.id == id) {
                iterator.remove();
                CalendarUtil.deleteReminder(bean.title);
            }
        }
        saveTargetList(targetList);
    }

    /**
     * 获取指定targetId的bean
     *
     * @param targetId
     * @return
     */
    public static TargetBean getTarget(int targetId) {
        // Linear scan returning the first match or null. The object returned is the one held in
        // the list, so edits to it are stored only on a later saveTargetList.
        Iterator<TargetBean> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            if (bean.id == targetId) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 设置当前页面对应的目标对象
     *
     * @param targetId
     */
    public static void setCurrentTargetId(int targetId) {
        currentTargetId = targetId;
    }

    /**
     * 获取当前查看的目标
     *
     * @return
     */
    public static TargetBean getCurrentTarget() {

        // Prefers the entry matching currentTargetId, else the first entry; e.g. with ids 3 and 5
        // and current id 0, the target with id 3 comes back. Null only for a null or empty list.
        if (targetList != null && targetList.size() > 0) {
            Iterator<TargetBean> iterator = targetList.iterator();
            while (iterator.hasNext()) {
                TargetBean bean = iterator.next();
                if (bean.id == currentTargetId) {
                    return bean;
                }
            }
            return targetList.get(0);
        }
        return null;
    }

    /**
     * 新增
     *
     * @param bean
     */
    public static void addTarget(TargetBean bean) {
        if (targetList == null) {
            targetList = new ArrayList<>();
        }
        // At the cap the bean is dropped silently and nothing is saved: with MAX_TARGET 2 and two
        // targets, a third call changes nothing. Callers can check isLimit first.
        if (targetList.size() < MAX_TARGET) {
            targetList.add(bean);
            saveTargetList(targetList);
        }
    }

    /**
     * 替换
     *
     * @param bean
     * @param targetId
     */
    public static void replaceTarget(TargetBean bean, int targetId) {
        // A null or empty list becomes a new empty one, so the loop finds nothing and the save
        // below removes the stored key.
        if (targetList == null || targetList.size() <= 0) {
            targetList = new ArrayList<>();
        }
        ListIterator<TargetBean> iterator = targetList.listIterator();
        while (iterator.hasNext()) {
            TargetBean targetBean = iterator.next();
            if (targetBean.id == targetId) {
                // The old reminder is deleted by the old title before the swap, since the new bean
                // may carry a different title.
                CalendarUtil.deleteReminder(targetBean.title);
                iterator.set(bean);
                break;
            }
        }
        saveTargetList(targetList);
    }

    /**
     * 替换
     *
     * @param bean
     */
    public static void replaceTarget(TargetBean bean) {
        // Matches on the bean's own id, replacing only the first match. Nothing is saved when the
        // list is empty or null.
        List<TargetBean> list = getTargetList();
        if (list != null && list.size() > 0) {
            ListIterator<TargetBean> iterator = list.listIterator();
            while (iterator.hasNext()) {
                TargetBean targetBean = iterator.next();
                if (targetBean.id == bean.id) {
                    CalendarUtil.deleteReminder(targetBean.title);
                    iterator.set(bean);
                    break;
                }
            }
            saveTargetList(list);
        }
    }

    public static List<TargetBean> getTargetList() {
        return targetList;
    }

    /**
     * 保存目标列表
     *
     * @param list
     */
    public static void saveTargetList(List<TargetBean> list) {
        // An empty list deletes the stored key instead of writing an empty JSON array.
        if (list != null && list.size() > 0) {
            targetList = list;
            String jsonStr = new Gson().toJson(list);
            SPUtils.getInstance().put("targetList", jsonStr);
        } else {
            SPUtils.getInstance().remove("targetList");
        }

    }

    /**
     * 当前目标的数量
     *
     * @return
     */
    public static int getTargetCount() {
        return targetList != null && targetList.size() > 0 ? targetList.size() : 0;
    }

    /**
     * 删除提醒
     *
     * @param targetId
     */
    public static void disableReminder(int targetId) {
        // On the first matching target, deletes the calendar entry and sets the reminder flag to
        // 0, then persists. An unknown id does nothing.
        Iterator<TargetBean> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            if (bean.id == targetId) {
                CalendarUtil.deleteReminder(bean.title);
                bean.reminder = 0;
                saveTargetList(targetList);
                break;
            }
        }
    }

    /**
     * 添加提醒
     *
     * @param targetId
     */
    public static void enableReminder(int targetId) {
        getTargetList();
        Iterator<TargetBean> iterator = targetList.iterator();
        // The app label is appended after a dash to the calendar title, e.g. title "Run" becomes
        // "Run-" plus the label. If reading the label fails, the suffix stays empty and the plain
        // title is used.
        String appName = "";
        try {
            PackageManager pm = App.getContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(App.getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            appName = "-" + (String) pm.getApplicationLabel(appInfo);
        } catch (Exception ex) {
        }
        // Only inserts the calendar entry; the stored reminder flag is set separately by
        // saveReminder.
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            if (bean.id == targetId) {
                CalendarUtil.insertReminder(bean.title+appName, targetId);
                break;
            }
        }
    }

    /**
     * 添加提醒
     *
     * @param targetId
     */
    public static void saveReminder(int targetId) {
        // Sets the reminder flag to 1 and persists, without touching the calendar.
        Iterator<TargetBean> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            if (bean.id == targetId) {
                bean.reminder = 1;
                saveTargetList(targetList);
                break;
            }
        }
    }

    /**
     * 判断提醒是否存在
     *
     * @param targetId
     * @return
     */
    public static boolean isReminderExist(int targetId) {
        // Asks CalendarUtil by the target's title; false when no target has the id.
        Iterator<TargetBean> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            if (bean.id == targetId) {
                return CalendarUtil.isReminderExist(bean.title);
            }
        }
        return false;
    }

    /**
     * 是否达到上限
     *
     * @return
     */
    public static boolean isLimit() {
        return DataUtil.getTargetCount() >= MAX_TARGET;
    }

    public static boolean loadImg(String icon, ImageView iv) {
        boolean isLocal = false;
        // Empty names and names starting with "http" go through Picasso with the default
        // placeholder; an empty name is loaded as no path, which shows just the placeholder.
        // Anything else is treated as a mipmap resource name. Returns true only for the local case.
        if (TextUtils.isEmpty(icon) || icon.startsWith("http")) {
            Picasso.get().load(TextUtils.isEmpty(icon) ? null : icon).placeholder(R.drawable.default_habit).into(iv);
            isLocal = false;
        } else {
            // getMipId gives 0 when no mipmap resource has that name.
            int iconId = getMipId(icon);
            iv.setImageResource(iconId);
            isLocal = true;
        }
        return isLocal;
    }

    public static int getMipId(String imageName) {
        return App.get().getResources().getIdentifier(imageName, "mipmap", App.get().getPackageName());
    }

    /**
     * Each record's targetId is overwritten with bean.id, while the targetId argument is passed to
     * buildPre separately. Records are fed in list order to a builder seeded with bean.startTime.
     */
    public static void reBuildHabit(int targetId, List<HabitRecordBean> completeList, TargetBean bean) {
        //更新所有最新的记录
        HabitRecordBean.Builder builder = new HabitRecordBean.Builder(bean.startTime);
        for (HabitRecordBean b : completeList) {
            b.targetId = bean.id;
            builder.buildPre(targetId, b);
        }
    }

    /**
     * 修改初次设置
     *
     * @param targetBean
     */
    public static void resetStartTime(@Nullable TargetBean targetBean) {
        // Restarts the window at today's local midnight and ends it 21 days later:
        // 21*24*60*60*1000 = 1,814,400,000 ms, computed as a long. Persisted through
        // replaceTarget, which also deletes the target's calendar reminder; null does nothing.
        long timestamps = HabitRecordBean.getTodayZeroPointTimestamps();
        if (targetBean != null) {
            targetBean.startTime = timestamps;
            targetBean.endTime = timestamps + 21 * 24 * 60 * 60 * 1000L;
            DataUtil.replaceTarget(targetBean);
        }
    }

    //基准日期无效
    public static boolean isIllegalDate(long baseDate) {
        // Invalid when unset (0) or later than the device clock.
        return baseDate == 0 || System.currentTimeMillis() - baseDate < 0;
    }

    //超过21天
    public static boolean isSuper21Day(long baseDate) {
        // Counts whole elapsed days on the local clock, truncated. More than 20 means 21 or more
        // full days, so 20 days and 23 hours is still not frozen.
        return baseDate != 0 && CubeUtil.getOffsetDay(baseDate) > 20;
    }

    public static int getRealDays(long baseDate) {
        if (baseDate == 0) {
            return 0;
        }
        // Truncated whole days since baseDate on the local clock. A future baseDate gives 0 or a
        // negative count.
        return CubeUtil.getOffsetDay(baseDate);
    }

    /**
     * 是否冻结
     *
     * @param baseDate
     * @return
     */
    public static boolean isFreeze(long baseDate) {
        // Frozen when the base date is unset, lies in the future, or is 21 or more whole days
        // back.
        return isIllegalDate(baseDate) || isSuper21Day(baseDate);
    }

    /**
     * 3天检测一次更新
     *
     * @return
     */
    public static boolean isNeedUpdate() {
        // Returns true at most once per three days (259,200,000 ms) and stores the current time
        // when it does, so the check is used up by the call. A missing key reads as 0, so the
        // first call returns true.
        long value = SPUtils.getInstance().getLong("key_check_update", 0);
        if (System.currentTimeMillis() - value > 3 * 24 * 60 * 60 * 1000L) {
            SPUtils.getInstance().put("key_check_update", System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public static int stringLegth(String str) {
        int StrLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < str.length(); i++) {
            String temp = str.substring(i, i + 1);
            if (temp.matches(chinese)) {
                StrLength += 2;
            } else {
                StrLength += 1;
            }
        }
        return StrLength;
    }

    /**
     * Uses the same width rule as stringLegth. A non-negative result n suits substring(0, n): the
     * kept prefix has width maxLength exactly, or less when a 2-wide char would step past it.
     */
    public static int stringMaxIndex(String str, int maxLength) {
        int StrLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < str.length(); i++) {
            String temp = str.substring(i, i + 1);
            if (temp.matches(chinese)) {
                StrLength += 2;
            } else {
                StrLength += 1;
            }

            // Returns the index just past the char where the running width reaches maxLength, or
            // the index of a 2-wide char that steps over it, so "a中" with maxLength 2 returns 1. A
            // string narrower than maxLength returns -1.
            if (StrLength >= maxLength) {
                return StrLength == maxLength ? i + 1 : i;
            }
        }
        return -1;
    }
}
