/*
 * Robolectric tests of the update check at start and of the data move for installs at version 102.
 * installedVersion edits Robolectric's package info so the app reads that versionCode.
 * startAndCheck removes the check time that TestServer stores, starts the main screen, and waits
 * up to 2 s for a NormalDialog other than the one passed in. It returns the latest NormalDialog
 * either way.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.PkgUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends TestServer {

    private static void installedVersion(int versionCode) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = versionCode;
    }

    /**
     * Starts the app as if three days had passed since the last check; the dialog shown after it.
     */
    private static NormalDialog startAndCheck(NormalDialog before) throws Exception {
        SPUtils.getInstance().remove("key_check_update");
        TestServer.startMain();
        long end = System.currentTimeMillis() + 2000;
        // The condition also turns true after 2 s, so when no new dialog appears the wait still
        // passes and the previous dialog is returned.
        TestServer.await(() -> TestServer.dialog(NormalDialog.class) != before || System.currentTimeMillis() > end);
        return TestServer.dialog(NormalDialog.class);
    }

    @Test
    public void updateDialogFromTheServer() throws Exception {
        NormalDialog dialog = startAndCheck(null);
        // The server offers 1.0.4, which appears in the title. The right button starts a market
        // intent for the app's package.
        assertEquals(dialog.getContext().getString(R.string.about_update_title, "1.0.4"),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_right).performClick();
        Intent store = CreateTargetTest.next();
        assertEquals("market://details?id=com.melsavio.grow", store.getDataString());

        // The left button stores 1.0.4 as key_new_version, and after that a new start shows no
        // newer dialog.
        dialog.findViewById(R.id.tv_left).performClick();
        assertEquals("1.0.4", SPUtils.getInstance().getString("key_new_version"));
        assertEquals(dialog, startAndCheck(dialog));

        SPUtils.getInstance().remove("key_new_version");
        installedVersion(104);
        // With key_new_version removed, an installed versionCode of 104 also brings no new dialog.
        assertEquals(dialog, startAndCheck(dialog));
    }

    @Test
    public void version102MovesTheOldTarget() throws Exception {
        // From the asserts: targetInfo, habit_base_time and surpass_man become target 5 with a
        // 21-day span and a surpass_man5 key, and habit 8 is linked to target 5.
        installedVersion(102);
        long start = HabitRecordBean.getTodayZeroPointTimestamps() - 2 * TargetPageTest.DAY;
        SPUtils.getInstance().put("targetInfo", "{\"id\":5,\"title\":\"Old\"}");
        SPUtils.getInstance().put("habit_base_time", start);
        SPUtils.getInstance().put("surpass_man", 3);
        AppDB.get().insert(FoundationTest.habit(8, 0, -1, 1, -1));
        MainActivity main = TestServer.startMain();

        assertEquals(start, DataUtil.getTarget(5).startTime);
        assertEquals(start + 21 * TargetPageTest.DAY, DataUtil.getTarget(5).endTime);
        assertEquals(3, SPUtils.getInstance().getInt("surpass_man5", 0));
        assertFalse(SPUtils.getInstance().getInt("surpass_man", 0) > 0);
        assertEquals(5, AppDB.get().getHabitDao().getHabitById(5, 8).targetId);
        TestServer.await(() -> MainScreenTest.texts(main.getWindow().getDecorView()).contains("Old"));

        SPUtils.getInstance().put("targetInfo", "{\"id\":0,\"title\":\"\"}");
        // After targetInfo is overwritten, a further dataUpdate leaves no old target and still one
        // target.
        PkgUtil.dataUpdate();
        assertNull(DataUtil.getOldTarget());
        assertEquals(1, DataUtil.getTargetCount());
    }
}
