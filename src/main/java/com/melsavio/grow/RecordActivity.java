/*
 * Lets the user write a diary note for today on the current target from DataUtil and sends it with
 * RequestUtil.addRecord. The header shows the target title and the day number; on success it logs
 * a stat, confirms and closes.
 */
package com.melsavio.grow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.RequestUtil;
import com.melsavio.grow.util.stat.Stat;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.melsavio.utils.ui.ToastUtils;

import org.json.JSONArray;

import java.util.Map;

/**
 * A diary record of today for the current target, sent to the server.
 */
public class RecordActivity extends BaseActivity {

    public static void startRecord(Activity activity, int type) {
        Intent intent = new Intent(activity, RecordActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        TargetBean target = DataUtil.getCurrentTarget();
        // The day shown and sent is one more than the index from getTodayIndex, so an index of 0
        // reads as day 1.
        int day = HabitRecordBean.getTodayIndex(target.startTime) + 1;
        ((TextView) findViewById(R.id.tv_title)).setText(target.title + " - " + getString(R.string.record_index, day));
        EditText etRecord = findViewById(R.id.et_record);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.record_send).setOnClickListener(v -> {
            String info = etRecord.getText().toString().trim();
            // Whitespace-only text counts as empty, and nothing is sent.
            if (TextUtils.isEmpty(info)) {
                ToastUtils.showToast(this, R.string.record_empty);
                return;
            }
            // The request carries the target's id and title, the day, the note and an empty JSON
            // array.
            HttpService.getInstance().startRequest(RequestUtil.addRecord(target.id, target.title, day, info, new JSONArray()),
                    new HttpService.CZCallBack<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> bean) {
                            StatisticalUtil.onAction(Stat.RECORD_WRITE_SUCCESS);
                            ToastUtils.showToast(RecordActivity.this, R.string.record_sent);
                            finish();
                        }

                        @Override
                        public void onFail(String errCode) {
                            ToastUtils.showToast(RecordActivity.this, R.string.toast_net_fial);
                        }
                    });
        });
    }
}
