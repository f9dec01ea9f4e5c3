/*
 * Robolectric tests of the stair steps on the main screen and of the table screen, both making up
 * a missed day through the supplement feature. setUp stores a target that began three days ago
 * with two habits. Habit 1001 is punched on days 0 and 2, habit 1002 is -1 on day 0 and punched on
 * day 2, and day 1 has no punch. step and stepRes read a stair cell by day index from the main
 * screen's RecyclerView, and tap sends a down and an up touch at a day's row of a RecordView
 * column.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.StepUtil;
import com.melsavio.grow.view.RecordView;
import com.melsavio.grow.view.StepGroup;
import com.melsavio.grow.widget.NewFeatureDlg;
import com.melsavio.grow.widget.StepSupplementDialog;
import com.melsavio.grow.widget.SupplementBubbleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaircaseTest extends TestServer {
    private TargetBean target;

    @Before
    public void setUp() {
        // With the start three days back, day 3 is today, day 1 is a missed past day, and day 4
        // onwards lies ahead.
        target = MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps() - 3 * TargetPageTest.DAY,
                1001, "Up at 6:30", "Drink water");
        for (int habitId : new int[]{1001, 1002}) {
            HabitRecordBean habit = AppDB.get().getHabitDao().getHabitById(101, habitId);
            // records is indexed by day from the start, with 1 for punched and -1 for unpunched;
            // the changed habit is written back with insert.
            habit.records[0] = habitId == 1001 ? 1 : -1;
            habit.records[2] = 1;
            AppDB.get().insert(habit);
        }
    }

    private static View step(MainActivity main, int day) {
        // getChildAt counts laid-out children, so the index equals the day only while steps from
        // day 0 onwards are laid out; the test waits for child 20 first.
        return ((RecyclerView) main.findViewById(R.id.rv)).getChildAt(day);
    }

    private static int stepRes(MainActivity main, int day) {
        return TargetPageTest.imageRes((ImageView) step(main, day).findViewById(R.id.iv));
    }

    @Test
    public void supplementAMissedDayFromTheStairs() throws Exception {
        MainActivity main = TestServer.startMain();
        StepGroup loading = new StepGroup(main);
        // measure(0, 0) passes UNSPECIFIED specs, so the detached group takes its wanted size and
        // lays out children that can be clicked.
        loading.measure(0, 0);
        loading.layout(0, 0, loading.getMeasuredWidth(), loading.getMeasuredHeight());
        ((RecyclerView) loading.findViewById(R.id.rv)).getChildAt(0).performClick();
        // Day 1 shows step_uncheck with no punch on it. Days 0 and 2 each have a punch and show
        // step_check, and day 4 is after today and shows step_null.
        TestServer.await(() -> step(main, 20) != null && stepRes(main, 1) == R.drawable.step_uncheck);
        assertEquals(R.drawable.step_check, stepRes(main, 0));
        assertEquals(R.drawable.step_check, stepRes(main, 2));
        assertEquals(R.drawable.step_null, stepRes(main, 4));
        assertEquals(main.getString(R.string.step_hoid0n, "2", "0"), ((TextView) main.findViewById(R.id.tv_holdOn)).getText().toString());

        // The current NewFeatureDlg is kept so the await can tell when a newer one appears after
        // the table screen opens. Its right button stores supplement_feature as true.
        Dialog feature = TestServer.dialog(NewFeatureDlg.class);
        main.findViewById(R.id.table_icon).performClick();
        Robolectric.buildActivity(TableActivity.class, CreateTargetTest.next()).setup();
        TestServer.await(() -> TestServer.dialog(NewFeatureDlg.class) != feature);
        feature.findViewById(R.id.tv_right).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("supplement_feature", false));

        // Day 3 is today and day 2 is already punched, so neither opens a StepSupplementDialog;
        // only the missed day 1 does below.
        step(main, 3).performClick();
        step(main, 2).performClick();
        assertNull(TestServer.dialog(StepSupplementDialog.class));

        step(main, 1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_check_indicator).getVisibility());
        Dialog supplement = TestServer.dialog(StepSupplementDialog.class);
        RecyclerView missed = supplement.findViewById(R.id.habit_list_rv);
        // Both habits are listed for the day. Tapping the first one's icon punches habit 1001 on
        // day 1 and counts one supplement use.
        TestServer.await(() -> missed.getChildCount() == 2);
        missed.getChildAt(0).findViewById(R.id.icon).performClick();
        assertEquals(1, AppDB.get().getHabitDao().getHabitById(101, 1001).records[1]);
        assertEquals(1, SPUtils.getInstance().getInt("supplement_use_num", 0));
        assertEquals(main.getString(R.string.supplement_bubble_2, 1), ((TextView) supplement.findViewById(R.id.content2)).getText().toString());
        // Day 1 progress of 0.5 matches one of the two habits now being punched there.
        assertEquals(0.5f, StepUtil.getStepInfo(target).stepProgressData.get(1), 0.001);
        supplement.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The use count is read from SPUtils, so writing 0 directly changes what the next tap on
        // day 1 does: a toast instead of the dialog.
        SPUtils.getInstance().put("supplement_use_num", 0);
        step(main, 1).performClick();
        assertEquals(main.getString(R.string.step_supplement_toast1), ShadowToast.getTextOfLatestToast());
    }

    private static float cellY(RecordView column, int day) {
        // Rows run bottom-up, and day d's centre is (d + 0.5) item heights above the bottom. For
        // example, height 600 with item height 20 puts day 1 at 600 - 30 = 570.
        return column.getHeight() - column.getItemH() * (day + 0.5f);
    }

    private static void tap(RecordView column, int day) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events hit x = 1 inside the column at the day's centre.
            column.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, cellY(column, day), 0));
        }
        // Idling lets work posted by the click, such as showing a dialog, run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tableShowsAColumnPerHabitAndMakesUpAMissedDay() throws Exception {
        SPUtils.getInstance().put("supplement_feature", true);
        MainActivity main = TestServer.startMain();
        main.findViewById(R.id.table_icon).performClick();
        Intent intent = CreateTargetTest.next();
        // The static field is cleared so no target left by an earlier TableActivity is reused.
        TableActivity.mTargetBean = null;
        TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        RecyclerView columns = table.findViewById(R.id.habit_rv);
        TestServer.await(() -> columns.getChildCount() == 2);
        assertEquals("Early riser", ((TextView) table.findViewById(R.id.tv_target)).getText().toString());
        RecordView first = columns.getChildAt(0).findViewById(R.id.record);
        assertEquals("Up at 6:30", first.getTitle());
        // Taps on day 0, which is punched, and day 3, which is today, open no bubble; day 1, which
        // was missed, does.
        tap(first, 0);
        tap(first, 3);
        assertNull(TestServer.dialog(SupplementBubbleDialog.class));
        tap(first, 1);
        Dialog bubble = TestServer.dialog(SupplementBubbleDialog.class);
        assertEquals(table.getString(R.string.supplement_bubble_1, "Up at 6:30", "2"), ((TextView) bubble.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(table.getString(R.string.supplement_bubble_2, 2), ((TextView) bubble.findViewById(R.id.tv_content2)).getText().toString());
        // The right button punches habit 1001 on day 1 and raises supplement_use_num to 1.
        bubble.findViewById(R.id.tv_right).performClick();
        assertEquals(1, AppDB.get().getHabitDao().getHabitById(101, 1001).records[1]);
        assertEquals(1, SPUtils.getInstance().getInt("supplement_use_num", 0));
        // The column is read again from the RecyclerView because it may be rebound. Index 2 of the
        // cell data at day 1's y becomes 1 once the column shows the new punch.
        TestServer.await(() -> ((RecordView) columns.getChildAt(0).findViewById(R.id.record)).getClickIndex(cellY(first, 1))[2] == 1);
        for (int legend : new int[]{R.id.tv1, R.id.tv2, R.id.tv3}) {
            assertTrue(((TextView) table.findViewById(legend)).getCompoundDrawables()[0] != null);
        }
        assertEquals(View.VISIBLE, table.findViewById(R.id.tv_today).getVisibility());
        assertNull(CreateTargetTest.next());
    }
}
