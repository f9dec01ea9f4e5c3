/*
 * Robolectric tests of the launcher screen and the preset picker, run against the local GrowServer
 * that TestServer starts before each test. addTarget writes a target and its habit rows straight
 * to the database so MainActivity finds them when it starts. texts gathers the strings of shown
 * TextViews under a view, and click taps the matching ones; both walk the view tree depth-first.
 * The tests start screens through TestServer, poll with TestServer.await until asynchronous
 * answers reach the views, and read started activities through next.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.widget.ClipPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestServer {

    /**
     * A stored target whose habits have ids from firstHabitId on, none punched.
     */
    static TargetBean addTarget(int id, String title, long start, int firstHabitId, String... habits) {
        TargetBean target = new TargetBean();
        target.id = id;
        target.title = title;
        target.startTime = start;
        // The target spans 21 days. The L makes the last multiply long; in int arithmetic this
        // product would overflow from 25 days on (2,160,000,000 ms is past 2^31 - 1).
        target.endTime = start + 21 * 24 * 60 * 60 * 1000L;
        DataUtil.addTarget(target);
        HabitRecordBean.Builder builder = new HabitRecordBean.Builder(start);
        for (int i = 0; i < habits.length; i++) {
            HabitRecordBean habit = new HabitRecordBean();
            habit.id = firstHabitId + i;
            habit.targetId = id;
            habit.title = habits[i];
            habit.icon = "icon_00" + (i + 1);
            // Habit ids and icons are consecutive. For example, firstHabitId 11 with "Read" and
            // "Write" gives ids 11 and 12 and icons icon_001 and icon_002, all tied to the target
            // by targetId.
            AppDB.get().insert(builder.buildPre(0, habit));
        }
        return target;
    }

    /**
     * isShown needs the view and every ancestor to be visible, so texts of hidden layouts or
     * off-screen pages are left out of the checks.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Clicks the shown text view with that text.
     */
    static void click(View view, String text) {
        // Every match in the tree is clicked, not only the first, so a text that appears twice
        // gets two clicks.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Each call pops one recorded activity start, so tests read them in the order the app started
     * them; when none is queued the result is null.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsTheGuide() {
        MainActivity activity = TestServer.startMain();
        // TestServer empties the target list before each test, so the indicator stays GONE and the
        // guide buttons are what the screen offers.
        assertEquals(View.GONE, activity.getTargetIndicator().getVisibility());
        activity.findViewById(R.id.habit_guide_for_adult).performClick();
        assertEquals(HabitSelectActivity.class.getName(), next().getComponent().getClassName());

        TextView license = activity.findViewById(R.id.habit_license);
        // The license text holds two clickable spans in text order. The first opens a page whose
        // title extra is menu_license, and the second opens ManagerInfoActivity for the terms.
        ClickableSpan[] spans = ((Spanned) license.getText()).getSpans(0, license.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(license);
        assertEquals(R.string.menu_license, next().getIntExtra("title", 0));
        spans[1].onClick(license);
        Intent terms = next();
        assertEquals(ManagerInfoActivity.class.getName(), terms.getComponent().getClassName());
        // Robolectric only records a start, so the terms screen is built from the intent and its
        // shown texts are checked for the terms title.
        ManagerInfoActivity info = Robolectric.buildActivity(ManagerInfoActivity.class, terms).setup().get();
        assertTrue(texts(info.getWindow().getDecorView()).contains(info.getString(R.string.menu_terms_conditions)));
    }

    @Test
    public void targetsShowAsPagesWithTheirTitles() throws Exception {
        long today = HabitRecordBean.getTodayZeroPointTimestamps();
        addTarget(1, "Reader", today, 11, "Read", "Write");
        addTarget(2, "Runner", today, 21, "Run");
        MainActivity activity = TestServer.startMain();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.getTargetIndicator().getVisibility());
        // The titles and the first page's habits appear asynchronously, so the test polls for them
        // rather than checking once.
        TestServer.await(() -> texts(root).containsAll(List.of("Reader", "Runner", "Read", "Write")));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Inside the indicator, the first child's second child is taken as the row of page titles;
        // child 1 of that row is the second target's title.
        LinearLayout titles = (LinearLayout) ((ViewGroup) ((ViewGroup) activity.getTargetIndicator().getChildAt(0))).getChildAt(1);
        ClipPagerTitleView second = (ClipPagerTitleView) titles.getChildAt(1);
        assertEquals("Runner", second.getText().toString());
        second.performClick();
        // Idling runs the posted page change and its listeners. After that, the pager is on index
        // 1 and DataUtil's current target is id 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, DataUtil.getCurrentTarget().id);
    }

    @Test
    public void presetsOfEachTypeAndTheirErrorStates() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved and then cleared, so the picker starts with its no-network
        // layout; restoring the network and tapping refresh loads the adult presets.
        shadowOf(cm).setActiveNetworkInfo(null);
        HabitSelectActivity activity = Robolectric.buildActivity(HabitSelectActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_net).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.net_refresh).performClick();
        TestServer.await(() -> texts(root).contains("Early riser"));
        assertTrue(texts(root).containsAll(List.of("Health", "Keep fit", "Study", "Reader")));

        activity.findViewById(R.id.tv_for_kid).performClick();
        TestServer.await(() -> texts(root).contains("Tidy child"));
        assertTrue(!texts(root).contains("Early riser"));

        // AsyncTask work of the second picker is parked in inFlight, so the switch to the kid tab
        // happens while its requests are pending. Running them afterwards checks that late answers
        // still leave only the kid presets shown. reset restores the normal executor for later
        // code.
        List<Runnable> inFlight = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(inFlight::add);
        HabitSelectActivity switched = Robolectric.buildActivity(HabitSelectActivity.class).setup().get();
        switched.findViewById(R.id.tv_for_kid).performClick();
        inFlight.forEach(Runnable::run);
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();
        View switchedRoot = switched.getWindow().getDecorView();
        assertTrue(texts(switchedRoot).contains("Tidy child") && !texts(switchedRoot).contains("Early riser"));
        // No await is used here: switching back shows the adult presets once queued main-thread
        // work has run.
        switched.findViewById(R.id.tv_for_self).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(switchedRoot).contains("Early riser") && !texts(switchedRoot).contains("Tidy child"));

        // With the server down but the network still up, a new picker is expected to end on the
        // empty-data layout, not the no-network one.
        server.stop();
        HabitSelectActivity offline = Robolectric.buildActivity(HabitSelectActivity.class).setup().get();
        TestServer.await(() -> offline.findViewById(R.id.layout_data_empty).getVisibility() == View.VISIBLE);
    }
}
