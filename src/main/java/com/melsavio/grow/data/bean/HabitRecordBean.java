package com.melsavio.grow.data.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;

import com.melsavio.grow.data.RecordConverter;
import com.melsavio.grow.util.CubeUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One habit of a target. records holds the 21 days since the target's start: 1 punched, -1 a
 * counting day with no punch, 0 no record (before the habit existed).
 */
@Entity(tableName = "habit")
@TypeConverters(RecordConverter.class)
public class HabitRecordBean implements Serializable {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @PrimaryKey
    public int id;
    public int targetId;
    public long startTime;
    public long endTime;
    public String title;
    public String describe;
    public String icon;
    public int[] records = new int[21];
    public int period;

    /**
     * Days since the target's start, kept inside 0..20 because every caller indexes records with it.
     */
    public static int getTodayIndex(long targetStart) {
        return Math.max(0, Math.min(20, CubeUtil.getOffsetDay(targetStart)));
    }

    public static long getTodayZeroPointTimestamps() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public boolean isTodayPunched(long targetStart) {
        return records[getTodayIndex(targetStart)] == 1;
    }

    public void setTodayPunchState(boolean punched, long targetStart) {
        records[getTodayIndex(targetStart)] = punched ? 1 : -1;
    }

    public static class Builder {
        private final long targetStart;

        public Builder(long targetStart) {
            this.targetStart = targetStart;
        }

        /**
         * Makes the habit count from fromDay on: the target's times, no record before that day and
         * a day with no punch from it.
         */
        public HabitRecordBean buildPre(int fromDay, HabitRecordBean habit) {
            habit.startTime = targetStart;
            habit.endTime = targetStart + 21 * DAY;
            habit.records = new int[21];
            for (int i = fromDay; i < 21; i++) {
                habit.records[i] = -1;
            }
            return habit;
        }
    }
}
