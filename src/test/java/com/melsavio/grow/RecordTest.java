/*
 * Robolectric test of sending a record. It logs in through the first entry of the platform dialog,
 * then opens the record screen from the record icon. It checks the empty-text toast, a send that
 * finishes the screen, and a send with a token the server never issued, which leaves the screen
 * open.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends TestServer {

    @Test
    public void loginThenSendARecord() throws Exception {
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps(), 1001, "Up at 6:30");
        MainActivity main = TestServer.startMain();
        main.findViewById(R.id.record_icon).performClick();
        // This is the latest AlertDialog shown, here the platform list. Item 0 is clicked with the
        // adapter's own view, and login state 1 is polled for because the answer arrives
        // asynchronously.
        ListView platforms = TestServer.dialog(AlertDialog.class).getListView();
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        TestServer.await(() -> LoginUtil.getLoginState() == 1);

        main.findViewById(R.id.record_icon).performClick();
        // Only the start is recorded, so RecordActivity is built from the recorded intent.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, CreateTargetTest.next()).setup().get();
        record.findViewById(R.id.record_send).performClick();
        assertEquals(record.getString(R.string.record_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) record.findViewById(R.id.et_record)).setText("Up before the alarm");
        record.findViewById(R.id.record_send).performClick();
        TestServer.await(record::isFinishing);
        assertEquals(record.getString(R.string.record_sent), ShadowToast.getTextOfLatestToast());

        // The saved token replaces the one from the login, so this send is expected to end in the
        // toast_net_fial toast.
        LoginUtil.saveToken("not-issued");
        main.findViewById(R.id.record_icon).performClick();
        RecordActivity again = Robolectric.buildActivity(RecordActivity.class, CreateTargetTest.next()).setup().get();
        ((EditText) again.findViewById(R.id.et_record)).setText("Again");
        again.findViewById(R.id.record_send).performClick();
        TestServer.await(() -> again.getString(R.string.toast_net_fial).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }
}
