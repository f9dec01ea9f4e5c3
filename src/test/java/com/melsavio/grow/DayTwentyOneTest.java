/*
 * Checks what the main screen does once a target reaches or passes its 21st day. addTarget seeds
 * target 101, dated a chosen number of days back, with two habits punched on every day except
 * given missed days. The first test, on day 21, expects an automatic report launch, a punch on the
 * last slot and the report's figures. The second, past day 21, expects a restart dialog whose left
 * button keeps the old start and whose right button resets the target to today with fresh records.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.widget.BottomDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayTwentyOneTest extends TestServer {

    /**
     * A target started that many days ago, every day punched but the missed ones of each habit.
     */
    private static void addTarget(int daysAgo, int[] missed1001, int[] missed1002) {
        // The start is today's midnight minus daysAgo days; 20 days back makes today index 20, the
        // last of 21 slots.
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps() - daysAgo * TargetPageTest.DAY,
                1001, "Up at 6:30", "Drink water");
        for (int habitId : new int[]{1001, 1002}) {
            HabitRecordBean habit = AppDB.get().getHabitDao().getHabitById(101, habitId);
            // All 21 slots are first set to 1, then the missed days are overwritten with -1, and
            // the row is saved back.
            Arrays.fill(habit.records, 1);
            for (int day : habitId == 1001 ? missed1001 : missed1002) {
                habit.records[day] = -1;
            }
            AppDB.get().insert(habit);
        }
    }

    @Test
    public void reportOnTheTwentyFirstDay() throws Exception {
        // Day 21: habit 1001 misses day 5, and habit 1002 misses days 5 and 6.
        addTarget(20, new int[]{5}, new int[]{5, 6});
        MainActivity main = TestServer.startMain();
        TestServer.await(() -> main.findViewById(R.id.report) != null);
        assertEquals(View.GONE, main.findViewById(R.id.rl_record_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.soup_icon).getVisibility());
        assertEquals(R.drawable.step_human_top, TargetPageTest.imageRes((ImageView) main.findViewById(R.id.iv_human)));
        // On day 21 the main screen starts the report by itself, before any click.
        assertEquals(ReportActivity.class.getName(), CreateTargetTest.next().getComponent().getClassName());

        TargetPageTest.item(main, 0).performClick();
        // Tapping the first item punches today's slot 20 for habit 1001.
        assertEquals(1, TargetPageTest.records(1001)[20]);

        main.findViewById(R.id.report).performClick();
        Intent intent = CreateTargetTest.next();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // The third figure, 39, equals the seeded punches: 20 for habit 1001 plus 19 for habit
        // 1002, which is 21 minus days 5 and 6.
        assertEquals(report.getString(R.string.report_figures, 20, 15, 39),
                ((TextView) report.findViewById(R.id.tv_figures)).getText().toString());
        TextView percent = report.findViewById(R.id.tv_percent);
        // The percentage is filled in later, so the test waits until it reads 100.
        TestServer.await(() -> report.getString(R.string.report_percent, 100).equals(percent.getText().toString()));
    }

    @Test
    public void restartAfterTheTwentyOneDays() throws Exception {
        // 25 days back puts the target past its 21 days.
        addTarget(25, new int[]{}, new int[]{3});
        MainActivity main = TestServer.startMain();
        TestServer.await(() -> main.findViewById(R.id.restart) != null);
        main.findViewById(R.id.restart).performClick();
        // After the left button the old start time is kept, and isSuper21Day still holds for it.
        TestServer.dialog(BottomDialog.class).findViewById(R.id.tv_left).performClick();
        assertTrue(DataUtil.isSuper21Day(DataUtil.getTarget(101).startTime));

        main.findViewById(R.id.restart).performClick();
        // The right button moves the start to today's midnight. Both habits come back with fresh
        // records, -1 in the first and last slots.
        TestServer.dialog(BottomDialog.class).findViewById(R.id.tv_right).performClick();
        TestServer.await(() -> DataUtil.getTarget(101).startTime == HabitRecordBean.getTodayZeroPointTimestamps());
        assertEquals(-1, TargetPageTest.records(1001)[0]);
        assertEquals(-1, TargetPageTest.records(1002)[20]);
        // The page then shows the record_index label for day 1, and the record info row is visible
        // again.
        TestServer.await(() -> MainScreenTest.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.record_index, 1)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_record_info).getVisibility());
    }
}
