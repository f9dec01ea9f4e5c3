/*
 * Drives target creation end to end under Robolectric: from the main screen's guide, through the
 * preset list, into the manage screen, and back to the main screen with the result. Activities do
 * not really start, so each step reads the next recorded intent and builds that activity itself,
 * and finishCreate hands the returning intent to the main controller. One test picks a preset and
 * checks the saved target, its 21-day window and its habits. The other builds a custom target and
 * walks through the title cap, the empty-habit and empty-title checks, negative local ids and the
 * target limit.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.DataUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTargetTest extends TestServer {
    /**
     * One day in milliseconds, 86,400,000, held as a long so that sums with timestamps stay long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    static Intent next() {
        // Removes and returns the next intent the application recorded as started, or null if
        // there is none. Each call consumes one, so calling it twice skips an intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * From the start to the preset list, as a user goes: guide, "for me".
     */
    private HabitSelectActivity openPresets(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.habit_guide_for_adult).performClick();
        // The click only records an intent; the preset screen is built from that intent here and
        // taken through its full lifecycle.
        return Robolectric.buildActivity(HabitSelectActivity.class, next()).setup().get();
    }

    private HabitManageActivity open(Intent intent) {
        // Checks that the intent targets the manage screen before building it, so a wrong
        // navigation fails here.
        assertEquals(HabitManageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HabitManageActivity.class, intent).setup().get();
    }

    /**
     * OK pressed: the main screen gets the new target as Android hands it back.
     */
    private void finishCreate(ActivityController<MainActivity> main) throws Exception {
        Intent[] back = new Intent[1];
        // Polls because the intent back to the main screen appears only after the save finishes.
        // The array lets the lambda keep the intent it consumed.
        TestServer.await(() -> (back[0] = next()) != null);
        assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());
        // Delivers the result to the existing main activity, as onNewIntent would receive it.
        main.newIntent(back[0]);
    }

    @Test
    public void createFromAPreset() throws Exception {
        ActivityController<MainActivity> main = TestServer.startMainController();
        HabitSelectActivity select = openPresets(main);
        // Presets load asynchronously, so the test waits for "Keep fit" to appear before clicking
        // it.
        TestServer.await(() -> MainScreenTest.texts(select.getWindow().getDecorView()).contains("Keep fit"));
        MainScreenTest.click(select.getWindow().getDecorView(), "Keep fit");

        HabitManageActivity manage = open(next());
        // The preset's title is carried into the manage screen's title field.
        assertEquals("Keep fit", ((EditText) manage.findViewById(R.id.et_title)).getText().toString());
        TestServer.await(() -> MainScreenTest.texts(manage.getWindow().getDecorView()).contains("Stretch"));
        manage.findViewById(R.id.habit_manage_ok).performClick();
        finishCreate(main);

        // The preset target is found under its fixed id 102, unlike custom targets below, which
        // get negative ids.
        TargetBean target = DataUtil.getTarget(102);
        assertEquals(HabitRecordBean.getTodayZeroPointTimestamps(), target.startTime);
        // The window is 21 days from today's midnight: start plus 21 × 86,400,000 ms.
        assertEquals(target.startTime + 21 * DAY, target.endTime);
        List<HabitRecordBean> habits = AppDB.get().getHabitDao().getHabits(102);
        assertEquals(2, habits.size());
        // Two habits are saved, and the last of the 21 day slots, index 20, starts at -1.
        assertEquals(-1, habits.get(0).records[20]);
        // The main screen must then list the target title and both habit titles.
        TestServer.await(() -> MainScreenTest.texts(main.get().getWindow().getDecorView()).containsAll(List.of("Keep fit", "Run 3 km", "Stretch")));
    }

    @Test
    public void createACustomTargetAndItsChecks() throws Exception {
        ActivityController<MainActivity> main = TestServer.startMainController();
        HabitSelectActivity select = openPresets(main);
        select.findViewById(R.id.add_habit_custom).performClick();
        HabitManageActivity manage = open(next());
        EditText title = manage.findViewById(R.id.et_title);
        assertEquals("", title.getText().toString());

        title.setText("abcdefghijklmnopqrstuvwxyz");
        // The field keeps only the first 20 of the 26 letters, and at that cap the indicator reads
        // 10/10.
        assertEquals("abcdefghijklmnopqrst", title.getText().toString());
        assertEquals("10/10", ((TextView) manage.findViewById(R.id.title_indicator)).getText().toString());

        title.setText("Home");
        // Pressing OK with a title but no habits shows the habit_manage_empty toast.
        manage.findViewById(R.id.habit_manage_ok).performClick();
        assertEquals(manage.getString(R.string.habit_manage_empty), ShadowToast.getTextOfLatestToast());
        // Each habit is typed into the input field and added with the add button, as a user would
        // do it.
        for (String habit : new String[]{"Sweep", "Cook"}) {
            ((EditText) manage.findViewById(R.id.et_habit)).setText(habit);
            manage.findViewById(R.id.add_habit).performClick();
        }
        title.setText("");
        // With habits but an empty title, OK neither navigates nor saves: no intent is started and
        // the count stays 0.
        manage.findViewById(R.id.habit_manage_ok).performClick();
        assertNull(next());
        assertEquals(0, DataUtil.getTargetCount());

        title.setText("Home");
        manage.findViewById(R.id.habit_manage_ok).performClick();
        finishCreate(main);
        TargetBean target = DataUtil.getTargetList().get(0);
        assertEquals("Home", target.title);
        // Custom targets and their habits get negative local ids, and the two habit ids differ.
        assertTrue(target.id < 0);
        List<HabitRecordBean> habits = AppDB.get().getHabitDao().getHabits(target.id);
        assertEquals(2, habits.size());
        assertTrue(habits.get(0).id < 0 && habits.get(1).id < 0 && habits.get(0).id != habits.get(1).id);

        // With a second target inserted directly, the count is 2, and a further OK is refused with
        // the limit toast, leaving the count at 2.
        MainScreenTest.addTarget(7, "Second", target.startTime, 71, "Walk");
        manage.findViewById(R.id.habit_manage_ok).performClick();
        assertEquals(manage.getString(R.string.habit_manage_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DataUtil.getTargetCount());
    }
}
