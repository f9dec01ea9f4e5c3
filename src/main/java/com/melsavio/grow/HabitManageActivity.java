/*
 * Builds a new target from a title and a list of habits. When started with a preset target, the
 * preset's title fills the field and its habits are fetched from the server into mHabits; either
 * way the user can append typed habits to the same list. save checks the input and the target
 * limit, then, through NetUtil.creatToServer, stores a 21-day target. It ties every habit in
 * mHabits to that target, inserts them in AppDB and returns to MainActivity with the new target.
 */
package com.melsavio.grow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.NetUtil;
import com.melsavio.grow.util.RequestUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.stat.Stat;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.melsavio.grow.widget.EditTextIndicator;
import com.melsavio.utils.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a target: a title and its habits, those of a preset or typed ones.
 */
public class HabitManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to EditTextIndicator as the title's maximum length.
     */
    private static final int TITLE_MAX = 20;
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The preset target, or null when the user builds one from scratch; it decides the starting
     * title, whether habits are fetched, the target id and the stat logged.
     */
    private TargetBean mPreset;
    private String mStatType;
    /**
     * Shared by the preset fetch and the typed habits; everything in it is saved, and its order is
     * the order shown.
     */
    private final List<HabitRecordBean> mHabits = new ArrayList<>();
    private EditText mEtTitle;
    private EditText mEtHabit;
    private LinearLayout mHabitList;

    public static void start(Activity activity, String from, TargetBean target, String statType) {
        Intent intent = new Intent(activity, HabitManageActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("target", target);
        intent.putExtra("stat_type", statType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_manage);
        mPreset = getIntent().getParcelableExtra("target");
        mStatType = getIntent().getStringExtra("stat_type");
        mEtTitle = findViewById(R.id.et_title);
        mEtHabit = findViewById(R.id.et_habit);
        mHabitList = findViewById(R.id.habit_list);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_habit).setOnClickListener(this);
        findViewById(R.id.habit_manage_ok).setOnClickListener(this);
        // A null preset leaves the title field empty.
        String title = mPreset == null ? "" : mPreset.title;
        mEtTitle.setText(title);
        ((EditTextIndicator) findViewById(R.id.title_indicator)).setEditText(mEtTitle, TITLE_MAX, title, title);
        if (mPreset != null) {
            // Only a preset has habits to fetch; fetched ones are appended after any the user
            // typed before the reply came.
            HttpService.getInstance().startRequest(RequestUtil.getHabits(mPreset.id),
                    new HttpService.CZCallBack<List<HabitRecordBean>>() {
                        @Override
                        public void onSuccess(List<HabitRecordBean> habits) {
                            mHabits.addAll(habits);
                            showHabits();
                        }

                        @Override
                        public void onFail(String errCode) {
                            // On failure the list stays as it is, so save refuses while it is
                            // still empty.
                            ToastUtils.showToast(HabitManageActivity.this, R.string.toast_net_fial);
                        }
                    });
        }
    }

    /**
     * Rebuilds the whole list from mHabits on each call, one item_cate_target row per habit, so no
     * row is left over or doubled.
     */
    private void showHabits() {
        mHabitList.removeAllViews();
        for (HabitRecordBean habit : mHabits) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_cate_target, mHabitList, false);
            item.setText(habit.title);
            mHabitList.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_habit:
                // Blank input is ignored; a repeated title is added again as a new habit with its
                // own custom id.
                String title = mEtHabit.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    HabitRecordBean habit = new HabitRecordBean();
                    habit.id = CubeUtil.creatCustomId();
                    habit.title = title;
                    mHabits.add(habit);
                    mEtHabit.setText("");
                    showHabits();
                    StatisticalUtil.onAction(Stat.CUSTOM_HABIT_TITLE);
                }
                break;
            case R.id.habit_manage_ok:
                save();
                break;
        }
    }

    private void save() {
        String title = mEtTitle.getText().toString().trim();
        // Refuses to save without a title or without at least one habit.
        if (TextUtils.isEmpty(title) || mHabits.isEmpty()) {
            ToastUtils.showToast(this, R.string.habit_manage_empty);
            return;
        }
        // The limit check comes after the input check, so an empty form never logs
        // CREATE_MAX_TARGET.
        if (DataUtil.isLimit()) {
            ToastUtils.showToast(this, R.string.habit_manage_limit);
            StatisticalUtil.onAction(Stat.CREATE_MAX_TARGET);
            return;
        }
        // A preset target reuses the preset's id; a custom target gets a new one from
        // CubeUtil.creatCustomId.
        int id = mPreset != null ? mPreset.id : CubeUtil.creatCustomId();
        // Everything below runs only inside the callback given to NetUtil.creatToServer, so
        // nothing is stored locally unless that callback runs.
        NetUtil.creatToServer(id, () -> {
            TargetBean target = new TargetBean();
            target.id = id;
            target.title = title;
            target.startTime = HabitRecordBean.getTodayZeroPointTimestamps();
            // The target ends 21 days after today's zero point, startTime plus 1,814,400,000 ms.
            target.endTime = target.startTime + 21 * DAY;
            DataUtil.addTarget(target);
            HabitRecordBean.Builder builder = new HabitRecordBean.Builder(target.startTime);
            for (HabitRecordBean habit : mHabits) {
                // Each habit gets the target's id before insertList, so lookups by target id, such
                // as the report's, find these rows.
                habit.targetId = id;
                builder.buildPre(0, habit);
            }
            AppDB.get().insertList(mHabits);
            StatisticalUtil.onAction(mPreset != null ? Stat.CREATE_TARGET_PRE : Stat.CREATE_TARGET_CUSTOM);
            // first_creat defaults to true, so the CLICK_FIRST_CREAT stat, suffixed with the stat
            // type passed to start, is sent once, on the first target ever saved.
            if (SPUtils.getInstance().getBoolean("first_creat", true)) {
                SPUtils.getInstance().put("first_creat", false);
                StatisticalUtil.onAction(Stat.CLICK_FIRST_CREAT + mStatType);
            }
            // Hands the new target to MainActivity with the add type, which passes it on to
            // HabitFragment.initTarget.
            MainActivity.recreate(this, "intent_type_add", target);
        });
    }
}
