/*
 * Builds a report for the target passed as "target_info" from its habits in the local database. A
 * per-day list marks each day 1 if any habit was punched that day, else -1, and CubeUtil turns it
 * into days punched and the longest run, plus the total of habit punches. These figures and the
 * habit ids go to RequestUtil.getReportPecent, whose percent fills the last line.
 */
package com.melsavio.grow;

import android.os.Bundle;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.RequestUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The 21 days of a target: days punched, the longest run, habit punches, and how many it beats.
 */
public class ReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        TargetBean target = getIntent().getParcelableExtra("target_info");
        List<HabitRecordBean> habits = AppDB.get().getHabitDao().getHabits(target.id);
        List<Integer> days = new ArrayList<>();
        // Every habit's records must have at least CubeUtil.itemSize entries. A day counts once
        // however many habits were punched: with records 0 and 1 on a day the entry is 1, and with
        // 0 and -1 it is -1. With no habits every day is -1.
        for (int day = 0; day < CubeUtil.itemSize; day++) {
            int punched = -1;
            for (HabitRecordBean habit : habits) {
                if (habit.records[day] == 1) {
                    punched = 1;
                }
            }
            days.add(punched);
        }
        int checkDays = CubeUtil.getDays(days);
        int continuous = CubeUtil.getMaxCount(days);
        int habitTimes = CubeUtil.getDaysAll(habits);
        JSONArray ids = new JSONArray();
        for (HabitRecordBean habit : habits) {
            ids.put(habit.id);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(target.title);
        ((TextView) findViewById(R.id.tv_figures)).setText(getString(R.string.report_figures, checkDays, continuous, habitTimes));
        TextView tvPercent = findViewById(R.id.tv_percent);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        HttpService.getInstance().startRequest(RequestUtil.getReportPecent(target.id, checkDays, continuous, habitTimes, ids),
                new HttpService.CZCallBack<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> bean) {
                        // The percent comes from the reply's "percent" key.
                        tvPercent.setText(getString(R.string.report_percent, bean.get("percent")));
                    }

                    @Override
                    public void onFail(String errCode) {
                        // On failure the percent line shows the network-failure text instead.
                        tvPercent.setText(R.string.toast_net_fial);
                    }
                });
    }
}
