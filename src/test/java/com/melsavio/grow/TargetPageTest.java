/*
 * Robolectric tests of the habit grid on the main screen. They cover punching and unpunching, the
 * toast_net_fial toast when the server is down, and the soup icon that turns active once every
 * habit of the day is punched. records reads a habit's day array from the database, item gives a
 * grid cell, and imageRes gives the resource an ImageView's drawable came from.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.widget.BaseNewFeatureDlg;
import com.melsavio.grow.widget.SoupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TargetPageTest extends TestServer {
    /**
     * One day is 86,400,000 ms; the long type keeps multiples such as 21 * DAY exact.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    static int[] records(int habitId) {
        return AppDB.get().getHabitDao().getHabitById(101, habitId).records;
    }

    /**
     * The habit at that place of the page's grid, once it is shown.
     */
    static View item(MainActivity main, int position) {
        View item = ((RecyclerView) main.findViewById(R.id.habit_list_rv)).getChildAt(position);
        // A cell that is not laid out yet gives a fresh View, not null.
        return item != null ? item : new View(main);
    }

    static int imageRes(ImageView view) {
        // Robolectric records the resource id each drawable was loaded from, so drawables are
        // compared by that id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void punchThenUnpunchAHabit() throws Exception {
        // The target began yesterday, so records[1] is today. Habit 1001 is punched on day 0 and
        // its icon is cleared, and the grid then shows default_habit for it.
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps() - DAY, 1001, "Up at 6:30", "Drink water");
        HabitRecordBean first = AppDB.get().getHabitDao().getHabitById(101, 1001);
        first.records[0] = 1;
        first.icon = "";
        AppDB.get().insert(first);
        MainActivity main = TestServer.startMain();

        TestServer.await(() -> item(main, 1).findViewById(R.id.icon_meida).getVisibility() == View.VISIBLE);
        // The feature dialog from the start is closed with its ok button before the second cell's
        // media icon is tapped, which starts HabitDetailActivity.
        TestServer.dialog(BaseNewFeatureDlg.class).findViewById(R.id.tv_ok).performClick();
        item(main, 1).findViewById(R.id.icon_meida_iv).performClick();
        assertEquals(HabitDetailActivity.class.getName(), CreateTargetTest.next().getComponent().getClassName());

        assertEquals(R.drawable.default_habit, imageRes(item(main, 0).findViewById(R.id.icon)));
        item(main, 0).performClick();
        // The punch reaches the database only after the server answers, hence the wait for
        // records[1] to become 1.
        TestServer.await(() -> records(1001)[1] == 1);
        TextView surpass = main.findViewById(R.id.tv_surpass);
        assertEquals(main.getString(R.string.record_surpass, 1), surpass.getText().toString());
        TestServer.await(() -> item(main, 0).findViewById(R.id.icon_check).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv).getVisibility());

        item(main, 0).performClick();
        // The unpunch is read right after the click without waiting: records[1] is -1.
        assertEquals(-1, records(1001)[1]);

        server.stop();
        item(main, 0).performClick();
        // With the server stopped, the tap ends in the failure toast and the stored -1 stays.
        TestServer.await(() -> main.getString(R.string.toast_net_fial).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, records(1001)[1]);
    }

    @Test
    public void soupOnceEveryHabitIsPunched() throws Exception {
        // This target starts today, so records[0] is today.
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps(), 1001, "Up at 6:30", "Drink water");
        MainActivity main = TestServer.startMain();
        ImageView soup = main.findViewById(R.id.soup_icon);
        soup.performClick();
        // While the day is incomplete, the soup icon only shows the chicken_soup_hint toast.
        assertEquals(main.getString(R.string.chicken_soup_hint), ShadowToast.getTextOfLatestToast());

        item(main, 0).performClick();
        TestServer.await(() -> records(1001)[0] == 1);
        item(main, 1).performClick();
        // Punching the second habit completes the day. A SoupDialog opens and the icon switches to
        // chicken_soup_click.
        TestServer.await(() -> TestServer.dialog(SoupDialog.class) != null);
        assertEquals(R.drawable.chicken_soup_click, imageRes(soup));

        Dialog first = TestServer.dialog(SoupDialog.class);
        soup.performClick();
        Dialog again = TestServer.dialog(SoupDialog.class);
        // Tapping the active icon shows a new SoupDialog, not the same one again.
        assertTrue(again != first);
        TestServer.await(() -> ((ImageView) again.findViewById(R.id.soup_img)).getDrawable() != null);

        item(main, 1).performClick();
        // Unpunching a habit turns the icon back to chicken_soup.
        TestServer.await(() -> imageRes(soup) == R.drawable.chicken_soup);
    }
}
