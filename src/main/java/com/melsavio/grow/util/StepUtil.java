package com.melsavio.grow.util;

import android.graphics.Point;
import android.text.TextUtils;

import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.data.bean.TargetStepInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The staircase of a target: one step a day, kept as JSON under "target_step_info" + id.
 */
public class StepUtil {

    public static int itemSize = 21;

    /**
     * The stored steps of the target, else 21 steps not reached yet (-1).
     */
    public static TargetStepInfo getStepInfo(TargetBean target) {
        String str = SPUtils.getInstance().getString("target_step_info" + target.id);
        TargetStepInfo info = TextUtils.isEmpty(str) ? null : new Gson().fromJson(str, TargetStepInfo.class);
        if (info == null) {
            info = new TargetStepInfo();
            info.stepProgressData = new ArrayList<>();
            for (int i = 0; i < itemSize; i++) {
                info.stepProgressData.add(-1F);
            }
        }
        return info;
    }

    public static void saveStepInfo(int targetId, TargetStepInfo info) {
        SPUtils.getInstance().put("target_step_info" + targetId, new Gson().toJson(info));
    }

    /**
     * Days from the start to today get the share of their habits punched.
     */
    public static void tryUpdateStepInfo(TargetBean target, List<HabitRecordBean> habits) {
        TargetStepInfo info = getStepInfo(target);
        int todayIndex = HabitRecordBean.getTodayIndex(target.startTime);
        for (int day = 0; day <= todayIndex; day++) {
            info.stepProgressData.set(day, getStepProgress(day, habits));
        }
        saveStepInfo(target.id, info);
    }

    /**
     * Share of the habits counting on that day (a record other than 0) that are punched, 0..1.
     */
    public static float getStepProgress(int day, List<HabitRecordBean> habits) {
        int counting = 0;
        int punched = 0;
        for (HabitRecordBean habit : habits) {
            if (habit.records[day] != 0) {
                counting++;
            }
            if (habit.records[day] == 1) {
                punched++;
            }
        }
        return counting == 0 ? 0 : (float) punched / counting;
    }

    /**
     * Size of one step: a tenth of the screen width, half as high.
     */
    public static Point getImage() {
        Point point = new Point();
        point.x = UIUtil.width() / 10;
        point.y = point.x / 2;
        return point;
    }

    /**
     * Horizontal distance between two steps: the 21 steps fill 90 % of the screen width.
     */
    public static float getOffsetH() {
        return (UIUtil.width() * 0.9f - getImage().x) / (itemSize - 1);
    }

    /**
     * Vertical distance between two steps.
     */
    public static float getOffsetV() {
        return getImage().y * 0.6f;
    }
}
