/*
 * Exercises the gift feature through the main screen: setting a countdown gift, seeing it open
 * when punched, losing it when too few days remain, and clearing a gift target on start. setUp
 * turns on the supplement_feature preference before each test. dialogText returns the message of
 * the shown NormalDialog after checking that the message is visible.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.data.bean.GiftBean;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetGiftBean;
import com.melsavio.grow.util.GiftUtil;
import com.melsavio.grow.util.LocalData;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.widget.NormalDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftTest extends TestServer {

    @Before
    public void setUp() {
        SPUtils.getInstance().put("supplement_feature", true);
    }

    private static String dialogText() {
        TextView message = TestServer.dialog(NormalDialog.class).findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, message.getVisibility());
        return message.getText().toString();
    }

    @Test
    public void setCountDownAndGetAGift() throws Exception {
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps(), 1001, "Up at 6:30", "Drink water");
        ActivityController<MainActivity> controller = TestServer.startMainController();
        MainActivity main = controller.get();
        main.findViewById(R.id.gift_icon).performClick();
        // Opening the gift screen hides the red badge on the gift icon.
        assertEquals(View.GONE, main.findViewById(R.id.gift_icon_red).getVisibility());
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, CreateTargetTest.next()).setup().get();
        // OK with an empty title shows the gift_title_empty toast and stores no gift.
        gift.findViewById(R.id.gift_ok).performClick();
        assertEquals(gift.getString(R.string.gift_title_empty), ShadowToast.getTextOfLatestToast());
        assertNull(GiftUtil.getGift(101));
        ((EditText) gift.findViewById(R.id.et_gift_title)).setText("Book");
        ((EditText) gift.findViewById(R.id.et_gift_days)).setText("1");
        // With title Book and 1 day entered, OK saves the gift and closes the screen.
        gift.findViewById(R.id.gift_ok).performClick();
        assertTrue(gift.isFinishing());

        // The pause and resume cycle is what brings the gift image into view here, and the test
        // waits for it.
        controller.pause().resume();
        ImageView giftView = main.findViewById(R.id.iv_gift);
        TestServer.await(() -> giftView.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.gift_close, TargetPageTest.imageRes(giftView));
        giftView.performClick();
        // Before any punch, the dialog shows the getting message with 1 day left.
        assertEquals(main.getString(R.string.target_gift_getting, "Book", 1), dialogText());

        // Punching the first item on the last needed day opens the gift: remainDay becomes -1, the
        // message switches and the image turns to gift_open.
        TargetPageTest.item(main, 0).performClick();
        TestServer.await(() -> GiftUtil.getGift(101).remainDay == -1);
        assertEquals(main.getString(R.string.target_gift_get, "Book"), dialogText());
        assertEquals(R.drawable.gift_open, TargetPageTest.imageRes(giftView));

        // A second tap on the same item brings remainDay back to 1.
        TargetPageTest.item(main, 0).performClick();
        TestServer.await(() -> GiftUtil.getGift(101).remainDay == 1);
    }

    @Test
    public void aGiftIsLostWhenTooFewDaysAreLeft() throws Exception {
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps() - 10 * TargetPageTest.DAY,
                1001, "Up at 6:30");
        TargetGiftBean gift = new TargetGiftBean();
        gift.targetId = 101;
        gift.title = "Book";
        // Started 10 days ago, the target has 11 days left counting today, fewer than the 15 the
        // gift needs. So on start the gift is removed and the loss message reports 11.
        gift.remainDay = 15;
        gift.cardDate = "";
        GiftUtil.replaceGift(gift);
        MainActivity main = TestServer.startMain();
        TestServer.await(() -> GiftUtil.getGift(101) == null);
        assertEquals(main.getString(R.string.target_gift_loss, "Book", 11), dialogText());
        assertEquals(View.GONE, main.findViewById(R.id.iv_gift).getVisibility());
    }

    @Test
    public void theGiftTargetLosesItsGiftWhenItsRunBreaks() throws Exception {
        // The target starts 21 days back; on start the saved gift target is cleared and the
        // gift_intercept_title dialog appears.
        MainScreenTest.addTarget(101, "Early riser", HabitRecordBean.getTodayZeroPointTimestamps() - 21 * TargetPageTest.DAY,
                1001, "Up at 6:30");
        GiftBean gift = new GiftBean();
        gift.img_url = "";
        gift.h5_id = "";
        LocalData.saveGiftInfo(101, gift);
        MainActivity main = TestServer.startMain();
        TestServer.await(() -> !LocalData.haveGiftTarget());
        assertEquals(main.getString(R.string.gift_intercept_title), dialogText());
    }
}
