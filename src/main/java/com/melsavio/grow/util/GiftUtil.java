/*
 * Each call reads the whole list from the preferences, changes it and writes all of it back, so
 * nothing is cached between calls. replaceGift drops any gift of the same target before adding the
 * new one, which keeps at most one gift per target. getGift returns the first match.
 */
package com.melsavio.grow.util;

import android.text.TextUtils;

import com.melsavio.grow.data.bean.TargetGiftBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The gifts of all targets, one at most per target, kept as JSON under "target_gift_list".
 */
public class GiftUtil {

    private static List<TargetGiftBean> getGiftList() {
        String str = SPUtils.getInstance().getString("target_gift_list");
        List<TargetGiftBean> list = null;
        if (!TextUtils.isEmpty(str)) {
            list = new Gson().fromJson(str, new TypeToken<List<TargetGiftBean>>() {
            }.getType());
        }
        // A missing or empty string, or JSON that parses to null, gives a new empty list, so
        // callers can add to it without a null check.
        return list == null ? new ArrayList<>() : list;
    }

    private static void saveGiftList(List<TargetGiftBean> list) {
        SPUtils.getInstance().put("target_gift_list", new Gson().toJson(list));
    }

    /**
     * Null when the target has no gift.
     */
    public static TargetGiftBean getGift(int targetId) {
        for (TargetGiftBean bean : getGiftList()) {
            if (bean.targetId == targetId) {
                return bean;
            }
        }
        return null;
    }

    public static void replaceGift(TargetGiftBean gift) {
        List<TargetGiftBean> list = getGiftList();
        // Removing first keeps one entry per target; the new gift then goes to the end of the
        // list.
        removeFrom(list, gift.targetId);
        list.add(gift);
        saveGiftList(list);
    }

    public static void removeGift(int targetId) {
        List<TargetGiftBean> list = getGiftList();
        removeFrom(list, targetId);
        saveGiftList(list);
    }

    private static void removeFrom(List<TargetGiftBean> list, int targetId) {
        // Removing through the iterator drops every matching entry, not just the first, without a
        // ConcurrentModificationException.
        for (Iterator<TargetGiftBean> iterator = list.iterator(); iterator.hasNext(); ) {
            if (iterator.next().targetId == targetId) {
                iterator.remove();
            }
        }
    }
}
