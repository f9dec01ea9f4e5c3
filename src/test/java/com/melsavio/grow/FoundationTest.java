/*
 * Unit checks of the data and utility layer, with no screens involved. They cover Room round trips
 * of habit rows, today's index and punch state, step progress, per-target gift storage, same-day
 * time checks, day counting across a time-zone change, and the cap on targets. Each test works
 * directly on the database or on the static stores.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.HabitDao;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.data.bean.TargetGiftBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.GiftUtil;
import com.melsavio.grow.util.StepUtil;
import com.melsavio.grow.util.TimeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Builds a habit row whose 21 records begin with the given values. Arrays.copyOf pads the rest
     * with 0 and drops any values past 21.
     */
    static HabitRecordBean habit(int id, int targetId, int... records) {
        HabitRecordBean bean = new HabitRecordBean();
        bean.id = id;
        bean.targetId = targetId;
        bean.title = "habit " + id;
        bean.records = Arrays.copyOf(records, 21);
        return bean;
    }

    @Test
    public void habitRowsRoundTripThroughRoom() {
        HabitDao dao = AppDB.get().getHabitDao();
        // Three rows are added, two of them under target 7. Inserting id 5 again replaces that
        // row, so target 7 still holds two rows.
        AppDB.get().insertList(Arrays.asList(habit(-2, 7, 1), habit(5, 7, -1), habit(9, 8)));
        AppDB.get().insert(habit(5, 7, 1, 1));

        List<HabitRecordBean> rows = dao.getTargetAllData(7).blockingFirst();
        assertEquals(2, rows.size());
        // Rows come back as id 5, then -2, and row 5 carries the replacement's record[1] of 1.
        assertEquals(5, rows.get(0).id);
        assertEquals(-2, rows.get(1).id);
        assertEquals(1, rows.get(0).records[1]);

        // Deleting with targetId 0 still removes row -2 and returns 1, so the match does not
        // depend on targetId.
        assertEquals(1, dao.delete(habit(-2, 0)));
        assertEquals(1, dao.getTargetAllData(7).blockingFirst().size());
        assertNull(dao.getHabitById(7, -2));
    }

    @Test
    public void todayIndexAndPunch() {
        // Three days before today's midnight, so today is index 3.
        long start = HabitRecordBean.getTodayZeroPointTimestamps() - 3 * DAY;
        assertEquals(3, HabitRecordBean.getTodayIndex(start));
        // A start in the future gives 0, and a start 40 days back is capped at 20, the last slot.
        assertEquals(0, HabitRecordBean.getTodayIndex(start + 10 * DAY));
        assertEquals(20, HabitRecordBean.getTodayIndex(start - 40 * DAY));

        // buildPre(2, ...) leaves slot 1 at 0, sets slot 2 to -1, and makes endTime the start plus
        // 21 days.
        HabitRecordBean bean = new HabitRecordBean.Builder(start).buildPre(2, habit(1, 1));
        assertEquals(start + 21 * DAY, bean.endTime);
        assertEquals(0, bean.records[1]);
        assertEquals(-1, bean.records[2]);
        assertFalse(bean.isTodayPunched(start));
        // Punching writes 1 into today's slot 3; unpunching writes -1 there, not 0.
        bean.setTodayPunchState(true, start);
        assertEquals(1, bean.records[3]);
        bean.setTodayPunchState(false, start);
        assertEquals(-1, bean.records[3]);
    }

    @Test
    public void stepProgressCountsOnlyCountingHabits() {
        // Slots at 0 are left out. Day 0 counts only habit 1 (1 of 1 gives 1), day 1 counts habits
        // 1 and 2 (1 of 2 gives 0.5), and day 2 counts none, giving 0.
        List<HabitRecordBean> habits = Arrays.asList(habit(1, 1, 1, 1), habit(2, 1, 0, -1), habit(3, 1, 0, 0));
        assertEquals(1f, StepUtil.getStepProgress(0, habits), 0.001);
        assertEquals(0.5f, StepUtil.getStepProgress(1, habits), 0.001);
        assertEquals(0f, StepUtil.getStepProgress(2, habits), 0.001);

        TargetBean target = new TargetBean();
        target.id = 4;
        // Started yesterday, so today is index 1. The stored progress is 1, then 0.5, then -1 for
        // day 2, which lies after today.
        target.startTime = HabitRecordBean.getTodayZeroPointTimestamps() - DAY;
        StepUtil.tryUpdateStepInfo(target, habits);
        List<Float> steps = StepUtil.getStepInfo(target).stepProgressData;
        assertEquals(Arrays.asList(1f, 0.5f, -1f), steps.subList(0, 3));
    }

    @Test
    public void giftIsKeptPerTarget() {
        TargetGiftBean gift = new TargetGiftBean();
        gift.targetId = 3;
        gift.title = "book";
        gift.remainDay = 5;
        // Gifts are kept per targetId, so the second call for target 3 leaves remainDay at 4, and
        // target 2 has no gift.
        GiftUtil.replaceGift(gift);
        gift.remainDay = 4;
        GiftUtil.replaceGift(gift);
        assertEquals(4, GiftUtil.getGift(3).remainDay);
        assertNull(GiftUtil.getGift(2));
        GiftUtil.removeGift(3);
        assertNull(GiftUtil.getGift(3));
    }

    @Test
    public void timeIsOkOnlyOnTheSameDay() {
        assertTrue(TimeUtil.isTimeOk(System.currentTimeMillis()));
        // Only a timestamp on today's date passes; yesterday's fails, and so does the result of
        // parsing an invalid string.
        assertFalse(TimeUtil.isTimeOk(System.currentTimeMillis() - DAY));
        assertFalse(TimeUtil.isTimeOk(TimeUtil.strToDateLong("not a date")));
        TimeZone zone = TimeZone.getDefault();
        // This span crosses the zone's spring daylight-saving change, so it lasts 47 hours yet
        // must count as 2 days. The previous default zone is restored in finally so later tests
        // are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(2, CubeUtil.getBetweenDays("2026-03-07", "2026-03-09"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void addTargetStopsAtMax() {
        // Clears the live target list so the count starts at 0.
        DataUtil.getTargetList().clear();
        // Adds one more target than MAX_TARGET. The extra add is refused, so the count stops at
        // MAX_TARGET and isLimit holds.
        for (int i = 1; i <= DataUtil.MAX_TARGET + 1; i++) {
            TargetBean target = new TargetBean();
            target.id = i;
            DataUtil.addTarget(target);
        }
        assertEquals(DataUtil.MAX_TARGET, DataUtil.getTargetCount());
        assertTrue(DataUtil.isLimit());
    }
}
