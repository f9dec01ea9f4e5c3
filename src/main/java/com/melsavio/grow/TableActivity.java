/*
 * Shows one target's habits as a grid with one column per habit, each column a RecordView of daily
 * check marks, plus a label beside today's row and a three-swatch legend. Each onResume runs
 * updateUI, which loads the target's records, refills mData and the column count, then hands the
 * list to updateCheckList (a per-day summary, today's all-checked state and the refill of make-up
 * uses) and to checkSupplementFeature (a one-time intro dialog). Tapping a missed earlier day
 * opens showSupplementDialog, which spends one make-up use from the preference
 * "supplement_use_num" and marks that day checked. mTargetBean must be set before any of this
 * runs, because every path reads its startTime and id.
 */
package com.melsavio.grow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.base.CommonAdapterRV;
import com.melsavio.grow.base.ViewHolderRV;
import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.PkgUtil;
import com.melsavio.grow.util.RxUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.melsavio.grow.view.RecordView;
import com.melsavio.grow.widget.NewFeatureDlg;
import com.melsavio.grow.widget.SupplementBubbleDialog;
import com.rxjava.rxlife.RxLife;
import com.xujiaji.happybubble.BubbleDialog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class TableActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TargetPageFrgmt";
    public static String EXTRA_TARGET = "extra_target";
    /**
     * Set by openTableActivity before launch and read in onCreate through setRecyclerView. Being
     * static, it is shared by every instance of this screen; a restored screen whose process was
     * killed takes it back from the intent.
     */
    static TargetBean mTargetBean;
    /**
     * X position in the window of the first bound RecordView, or -1 until one has been laid out;
     * setTodayLayout uses it to place the today label.
     */
    int recordLeft;
    private RecyclerView mRv;
    private GridLayoutManager mManager;
    private TextView tvToday;
    private TextView tv_target;
    private List<HabitRecordBean> mData = new ArrayList<>();
    /**
     * One entry per day from 0 to today: 1 if any habit was checked that day, otherwise -1, as
     * built by updateCheckList.
     */
    private List<Integer> mDataCheck = new ArrayList<>();
    private CommonAdapterRV mAdapterHabit;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    /**
     * True only when every habit holds 1 at today's index; clickFinish21 is derived from it.
     */
    private boolean clickAllCard = false;
    private boolean checkSoupFromClick = false;
    private boolean clickFinish21 = false;
    private static final int SOUP_CLICK_MSG = 0;
    private static final int SOUP_UPDATE_MSG = 1;
    private static final int SHOW_SUPPLEMENT_FEATURE = 2;
    /**
     * Set once a make-up check is confirmed; from then on updateCheckList skips refilling make-up
     * uses on this screen.
     */
    private boolean isSupplementing = false;

    Runnable task = () -> {
        DataUtil.resetStartTime(mTargetBean);
        DataUtil.reBuildHabit(0, mData, mTargetBean);
        AppDB.get().insertList(mData);
        hideReport();
        MainActivity.recreate(this, "intent_type_add", mTargetBean);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTargetBean == null) {
            mTargetBean = getIntent().getParcelableExtra(EXTRA_TARGET);
        }
        // Window features must be requested before setContentView, which would otherwise throw.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_table);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        initView();
        initHint();
    }

    private void initView() {
        mRv = findViewById(R.id.habit_rv);
        tvToday = findViewById(R.id.tv_today);
        tv_target = findViewById(R.id.tv_target);
        setRecyclerView();
    }

    private void initHint() {
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        // The three legend swatches are 200x100 bitmaps in one colour: an outlined rectangle, a
        // partly transparent fill (its alpha comes from the first two hex digits) and a solid
        // fill. They sit left of tv1, tv2 and tv3.
        Paint paintCheck = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintUnCheck = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCheck.setColor(Color.parseColor("#08DF88"));
        paintUnCheck.setColor(Color.parseColor("#3908DF88"));
        Paint paintNull = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNull.setStyle(Paint.Style.STROKE);
        paintNull.setStrokeWidth(14);
        paintNull.setColor(Color.parseColor("#08DF88"));
        int h = 100;
        int w = 200;
        Bitmap bitmapNull = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//for null
        Canvas canvasNull = new Canvas(bitmapNull);
        Rect rectNull = new Rect(0, 0, w, h);
        canvasNull.drawRect(rectNull, paintNull);
        tv1.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmapNull), null, null, null);
        Bitmap bitmapUnCheck = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//for un check
        Canvas canvasUnCheck = new Canvas(bitmapUnCheck);
        Rect rectUnCheck = new Rect(0, 0, w, h);
        canvasUnCheck.drawRect(rectUnCheck, paintUnCheck);
        tv2.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmapUnCheck), null, null, null);
        Bitmap bitmapCheck = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//for check
        Canvas canvasCheck = new Canvas(bitmapCheck);
        Rect rectCheck = new Rect(0, 0, w, h);
        canvasCheck.drawRect(rectCheck, paintCheck);
        tv3.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmapCheck), null, null, null);
    }

    /**
     * today view layout
     */
    public void setTodayLayout(int recordLeft, RecordView view) {
        // Places the today label so that it ends at the RecordView's left edge, level with today's
        // row. Rows count up from the bottom, so today's top is (itemSize - i) * h, moved up by
        // half the offset. For example, with itemSize 21, i 5, h 40 and offset 10, y = 16 * 40 - 5
        // = 635.
        int i = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
        int offset = CubeUtil.getOffset();
        int h = view.getItemH();
        int y = (CubeUtil.itemSize - i) * h - offset / 2;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvToday.getLayoutParams();
        // getWidth is 0 until the label has been laid out, so the margin is only right once the
        // label has a size.
        lp.leftMargin = recordLeft - tvToday.getWidth();
        lp.topMargin = y;
        tvToday.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    void setRecyclerView() {
        // Today's zero-based index from the target's start; the adapter captures it once, so it
        // stays fixed while this adapter is in use.
        int currentIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
        // mData is still empty on the first call, and GridLayoutManager rejects a span count below
        // 1. updateUI later sets one column per habit.
        int spanCount = Math.max(mData.size(), 1);//init span based on data size
        // -1 marks that no column has been measured yet, so the today label is placed once, by the
        // first column to finish layout.
        recordLeft = -1;
        mRv.setLayoutManager(mManager = new GridLayoutManager(this, spanCount));
        mRv.setAdapter(mAdapterHabit = new CommonAdapterRV<HabitRecordBean>(this, mData, R.layout.item_habit_list) {
            @Override
            public void convert(ViewHolderRV holder, HabitRecordBean habit) {
                ImageView iv = holder.getView(R.id.icon);
                RecordView recordView = holder.getView(R.id.record);
                recordView.setData(habit, currentIndex);
                recordView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A tap on a missed day before today offers to make it up, as the stairs
                        // do, until the target is finished or frozen. The cell's day counts rows
                        // up from the view's bottom; the bubble comes down from the top to the cell.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            int[] cell = recordView.getClickIndex(event.getY());
                            // Example: view height 840, itemH 40 and cell[1] 100 give (840 - 100)
                            // / 40 = 18, so day index 18, the 19th day. Only days before today
                            // that the cell reports as -1 (missed) qualify.
                            int day = (v.getHeight() - cell[1]) / recordView.getItemH();
                            if (cell[2] == -1 && day < currentIndex && !clickFinish21 && !DataUtil.isFreeze(mTargetBean.startTime)) {
                                showSupplementDialog(v, recordView.getItemH() - cell[1], day, habit.title);
                            }
                        }
                        // Takes the press, so that its release comes here too.
                        return event.getAction() == MotionEvent.ACTION_DOWN;
                    }
                });
                // Runs after layout, when getLocationInWindow returns real coordinates; an earlier
                // call would give the pre-layout position.
                recordView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] loc = new int[2];
                        recordView.getLocationInWindow(loc);
                        if (recordLeft == -1) {
                            recordLeft = loc[0];
                            setTodayLayout(recordLeft, recordView);
                        }
                    }
                });
                DataUtil.loadImg(habit.icon, iv);
                holder.setText(R.id.tv_name, habit.title);
            }
        });
    }

    private void updateUI() {
        // A missing target queries id 0. An empty or null result leaves the old list and counts as
        // they were, so nothing is recomputed.
        AppDB.get().getHabitDao().getTargetAllData(mTargetBean == null ? 0 : mTargetBean.id)
                .compose(RxUtil.scheduleF())
                .as(RxLife.as(this))
                .subscribe(new Consumer<List<HabitRecordBean>>() {
                    @Override
                    public void accept(List<HabitRecordBean> habitRecordBeans) throws Exception {
                        if (habitRecordBeans != null && !habitRecordBeans.isEmpty()) {
                            mData.clear();
                            mData.addAll(habitRecordBeans);
                            // One column per habit, so the grid always matches the record count.
                            mManager.setSpanCount(mData.size());
                            mAdapterHabit.notifyDataSetChanged();
                            // Needs mData already refreshed, since the per-day summary walks these
                            // same records.
                            updateCheckList(mData);
                            checkSupplementFeature(habitRecordBeans);
                        }
                    }
                });
    }


    /**
     * Counts, across the calls to map in one updateCheckList run, the days near today that have a
     * check; it is reset at the start of each run and again when today's index is reached.
     */
    private int s_tmp_num;

    private void updateCheckList(List<HabitRecordBean> data) {
        // Remaining make-up uses; when the preference is absent it starts at the maximum.
        int s_num = SPUtils.getInstance().getInt("supplement_use_num", DataUtil.MAX_SUPPLEMENT_NUM);
        s_tmp_num = 0;
        // Emits each day index from 0 to today inclusive; each one maps to the summary value for
        // that day.
        Observable.range(0, HabitRecordBean.getTodayIndex(mTargetBean.startTime) + 1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        byte result = -1;
                        // A day counts as 1 if at least one habit has it checked. Example: records
                        // [1, -1] on that day give 1, and [-1, -1] give -1.
                        for (HabitRecordBean habit : data) {
                            if (habit.records[integer] == 1) {
                                result = 1;
                                break;
                            }
                        }
                        int todayIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
                        //怎么判断今天是否全部打卡
                        if (integer == todayIndex) {
                            for (HabitRecordBean habit : data) {
                                if (habit.records[integer] != 1) {
                                    clickAllCard = false;
                                    break;
                                } else {
                                    clickAllCard = true;
                                }
                            }
                            Message message = new Message();
                            message.what = checkSoupFromClick ? SOUP_CLICK_MSG : SOUP_UPDATE_MSG;
                            message.obj = clickAllCard;
                            handler.sendMessage(message);
                        }
                        // Refill step, tried only when no make-up uses remain and none has been
                        // confirmed on this screen.
                        if (s_num <= 0) {//补签次数已用完
                            if (!isSupplementing) {
                                // With todayIndex above 2, only the two days just before today
                                // qualify (for todayIndex 5, days 3 and 4).
                                if (todayIndex > 2 && integer > todayIndex - 3 && integer < todayIndex) {
                                    // For that one version code, a stored check value lacking a
                                    // hyphen is overwritten with the same default that the read
                                    // below falls back to.
                                    if (PkgUtil.getVersionCode() == 103 && !SPUtils.getInstance().getString("supplement_num_day_check", "").contains("-")) {
                                        SPUtils.getInstance().put("supplement_num_day_check", "2020-01-01");
                                    }
                                    // The loop stops at the first habit checked on the day, so
                                    // s_tmp_num counts days, not habits.
                                    for (HabitRecordBean habit : data) {
                                        if (habit.records[integer] == 1) {
                                            s_tmp_num++;
                                            if (s_tmp_num == DataUtil.MAX_SUPPLEMENT_NUM) {
                                                // Uses are refilled to the maximum only when more
                                                // than one day has passed since the stored check
                                                // date; the date is then moved to today, so at most
                                                // one refill happens per such interval.
                                                int betweenDay = CubeUtil.getBetweenDays(SPUtils.getInstance().getString("supplement_num_day_check", "2020-01-01"), CubeUtil.getYearMonthDay());
                                                if (betweenDay > 1) {
                                                    SPUtils.getInstance().put("supplement_use_num", DataUtil.MAX_SUPPLEMENT_NUM);
                                                    SPUtils.getInstance().put("supplement_num_day_check", CubeUtil.getYearMonthDay());
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (todayIndex == integer) {
                                    s_tmp_num = 0;
                                }
                            }
                        }
                        return (int) result;
                    }
                }).toList()
                .compose(RxUtil.scheduleS())
                .as(RxLife.as(this))
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> list) throws Exception {
                        int todayIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
                        // True only when all habits are checked on day index 20, the 21st day.
                        // While it is true, taps no longer offer make-ups and the feature intro is
                        // not posted.
                        clickFinish21 = clickAllCard && todayIndex == 20;
                        mDataCheck.clear();
                        mDataCheck.addAll(list);
                        tv_target.setText(mTargetBean == null ? "" : mTargetBean.title);
                    }
                });

    }

    /**
     * Resets the 21-day finished state so that make-up taps and the feature intro work again.
     */
    public void hideReport() {
        clickFinish21 = false;
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so that no dialog is shown for a screen that is already destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Posts the intro once for each habit that has a -1 on any day before today. The inner break
     * stops only that habit's scan, not the outer loop. Nothing is posted once the flag
     * "supplement_feature" is set.
     */
    private void checkSupplementFeature(List<HabitRecordBean> t) {
        if (!clickFinish21 && !SPUtils.getInstance().getBoolean("supplement_feature", false)) {
            int todayIndexDay = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
            for (HabitRecordBean habit : t) {
                for (int i = 0; i < todayIndexDay; i++) {
                    if (habit.records[i] == -1) {
                        handler.sendEmptyMessage(SHOW_SUPPLEMENT_FEATURE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Created with the thread that builds the activity, the main thread, so dialogs shown from it
     * run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_SUPPLEMENT_FEATURE:
                    showSupplementFeatureDlg(TableActivity.this);
                    break;
            }

        }
    };

    private void showSupplementFeatureDlg(Context context) {

        NewFeatureDlg.creat(context)
                .setTitle(context.getString(R.string.supplement_feature))
                .setContentGravity(Gravity.LEFT)
                .setContentId(R.string.supplement_feature_summary)
                .setRightTv(R.string.supplement_feature_btn)
                .setImg(R.drawable.supplement)
                .setCanDismiss(true)
                .setListener(new Runnable() {
                    @Override
                    public void run() {
                        // Setting this flag stops checkSupplementFeature from posting the intro
                        // again.
                        SPUtils.getInstance().put("supplement_feature", true);
                    }
                })
                .show();
    }

    private void showSupplementDialog(View recordView, int offset, int index, String habitName) {
        StatisticalUtil.onAction("supply_check_show");
        // Read once when the bubble opens; confirming subtracts one from this value, not from a
        // value re-read later.
        int s_num = SPUtils.getInstance().getInt("supplement_use_num", DataUtil.MAX_SUPPLEMENT_NUM);
        SupplementBubbleDialog dialog = new SupplementBubbleDialog(this);
        BubbleDialog bubbleDialog = dialog.setPosition(BubbleDialog.Position.TOP)
                .setClickedView(recordView)
                .setRelativeOffset(offset);
        dialog.setClickListener(new SupplementBubbleDialog.OnClickListener() {
            @Override
            public void onClick(String s) {
                // The confirm button is matched by its label text, and a spend needs at least one
                // use left; any other button only closes the bubble.
                if (s.equals(getString(R.string.habit_manage_ok)) && s_num > 0) {
                    isSupplementing = true;
                    HabitRecordBean habit = ((RecordView) recordView).getHabitRecordBean();
                    // Changes the RecordView's own record object and saves it; the grid and
                    // summary catch up on the next updateUI.
                    habit.records[index] = 1;
                    AppDB.get().insert(habit);
                    SPUtils.getInstance().put("supplement_use_num", (s_num - 1));
                    StatisticalUtil.onAction("supply_check_success");
                }
                bubbleDialog.dismiss();
            }
        });
        // The day is shown 1-based, so index 18 appears as 19.
        dialog.setContent(getString(R.string.supplement_bubble_1, habitName, String.valueOf(index + 1)));
        dialog.setContent2(getString(R.string.supplement_bubble_2, s_num));
        // The button is enabled for any non-zero count, so the s_num > 0 check above is what
        // prevents a spend when the count is negative.
        dialog.setOkBtnEnabled(s_num != 0);
        dialog.show();
    }

    public static void openTableActivity(Activity activity, TargetBean targetBean) {
        Intent intent = new Intent(activity,TableActivity.class);
        intent.putExtra(EXTRA_TARGET, targetBean);
        // Must be assigned before startActivity, because onCreate reads this field.
        mTargetBean = targetBean;
        activity.startActivity(intent);
    }
}
