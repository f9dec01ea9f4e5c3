/*
 * Reads the target passed as "target_info", works out how many of its 21 days are left, and shows
 * that number as a hint. On OK it checks the title and turns the typed day count into one between
 * 1 and the days left. It then builds a TargetGiftBean for the target, hands it to
 * GiftUtil.replaceGift, logs a stat and closes.
 */
package com.melsavio.grow;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.data.bean.TargetGiftBean;
import com.melsavio.grow.util.GiftUtil;
import com.melsavio.grow.util.stat.Stat;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.melsavio.utils.ui.ToastUtils;

/**
 * Sets a gift on a target: got after so many days with every habit punched.
 */
public class GiftActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        TargetBean target = getIntent().getParcelableExtra("target_info");
        // Days left in the 21-day run: if HabitRecordBean.getTodayIndex gives 5 for the start
        // time, this is 16.
        int daysLeft = 21 - HabitRecordBean.getTodayIndex(target.startTime);
        EditText etTitle = findViewById(R.id.et_gift_title);
        EditText etDays = findViewById(R.id.et_gift_days);
        ((TextView) findViewById(R.id.tv_days_hint)).setText(getString(R.string.gift_days_hint, daysLeft));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.gift_ok).setOnClickListener(v -> {
            String title = etTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(this, R.string.gift_title_empty);
                return;
            }
            String days = etDays.getText().toString().trim();
            TargetGiftBean gift = new TargetGiftBean();
            gift.targetId = target.id;
            gift.title = title;
            // An empty field takes all the days left, and any typed number is clamped to
            // 1..daysLeft. With daysLeft 16, "30" gives 16, "0" gives 1 and "7" stays 7. If
            // daysLeft is below 1 the result is still 1.
            gift.remainDay = Math.max(1, Math.min(daysLeft, TextUtils.isEmpty(days) ? daysLeft : Integer.parseInt(days)));
            gift.cardDate = "";
            GiftUtil.replaceGift(gift);
            StatisticalUtil.onAction(Stat.GIFT_ADD);
            finish();
        });
    }
}
