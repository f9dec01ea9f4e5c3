/*
 * Shows one habit's detail. start packs the target, the server detail, the habit and two counts
 * into the intent, and onCreate reads back the detail, the habit and both counts to fill the
 * title, the text and the count line. An optional media image is loaded with Picasso.
 */
package com.melsavio.grow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.bean.HabitDetailBean;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.CubeUtil;
import com.squareup.picasso.Picasso;

/**
 * What the server tells about a habit, with the habit's and the target's punch counts.
 */
public class HabitDetailActivity extends BaseActivity {

    /**
     * targetDays and allDays travel as int extras and are shown as given; this method computes
     * neither.
     */
    public static void start(Activity activity, TargetBean target, HabitDetailBean detail, HabitRecordBean habit,
                             int targetDays, int allDays) {
        Intent intent = new Intent(activity, HabitDetailActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("detail", detail);
        intent.putExtra("habit", habit);
        intent.putExtra("target_days", targetDays);
        intent.putExtra("all_days", allDays);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_detail);
        HabitDetailBean detail = (HabitDetailBean) getIntent().getSerializableExtra("detail");
        // The count line joins CubeUtil.getDaysVal of this habit's records with the two counts
        // from the intent; a missing count shows as 0.
        HabitRecordBean habit = (HabitRecordBean) getIntent().getSerializableExtra("habit");
        ((TextView) findViewById(R.id.tv_title)).setText(habit.title);
        ((TextView) findViewById(R.id.tv_content)).setText(detail.content);
        ((TextView) findViewById(R.id.tv_counts)).setText(getString(R.string.habit_detail_counts,
                CubeUtil.getDaysVal(habit.records), getIntent().getIntExtra("target_days", 0),
                getIntent().getIntExtra("all_days", 0)));
        // With no media_url the image view keeps what the layout gives it; otherwise the
        // default_habit drawable shows until Picasso finishes loading.
        if (!TextUtils.isEmpty(detail.media_url)) {
            Picasso.get().load(detail.media_url).placeholder(R.drawable.default_habit).into((ImageView) findViewById(R.id.iv_media));
        }
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
