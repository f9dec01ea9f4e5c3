/*
 * Bottom sheet that lets the user fill in missed habit records for one day of a target, spending a
 * limited supplement count. The constructor wires the grid, starts an asynchronous load of the
 * target's habits and builds the title. updateUI splits those habits into unfilled ones, shown in
 * the grid, and already-filled ones kept aside. Tapping an unfilled habit marks that day's record
 * as 1 and saves it. It also decrements the count stored in SPUtils and reports the recomputed
 * progress through CallBack. setSupplementNum must be called before any tap can count, because the
 * count starts at zero.
 */
package com.melsavio.grow.widget;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.R;
import com.melsavio.grow.base.CommonAdapterRV;
import com.melsavio.grow.base.ViewHolderRV;
import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.RxUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.StepUtil;
import com.melsavio.utils.ui.ToastUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :每日补充
 */

public class StepSupplementDialog extends BottomSheetDialog {
    /**
     * Receives the progress after each successful fill; may be null.
     */
    CallBack callBack;

    TextView title, content2;
    /**
     * Remaining supplement uses; decremented once per filled record and written to
     * "supplement_use_num".
     */
    int s_num;

    RecyclerView mHabitsRv;

    private GridLayoutManager mManager;

    private CommonAdapterRV mAdapterHabit;

    /**
     * Habits whose record for dayIndex was -1 at load time; filled beans stay in this list after a
     * tap.
     */
    private List<HabitRecordBean> mData = new ArrayList<>();

    private List<HabitRecordBean> tmpAll = new ArrayList<>();
    /**
     * Habits already recorded for dayIndex, kept so progress can be computed over every habit.
     */
    private List<HabitRecordBean> tmp = new ArrayList<>();

    TargetBean mTargetBean;
    /**
     * Zero-based day offset from the target's startTime, used as the index into each bean's
     * records array.
     */
    private int dayIndex;
    Context context;

    public StepSupplementDialog(@NonNull Context context, TargetBean targetBean, int dayIndex) {
        super(context, R.style.BottomSheetDialog);
        setContentView(R.layout.dlg_step_supplement);

        this.context = context;
        this.dayIndex = dayIndex;

        title = findViewById(R.id.title);
        content2 = findViewById(R.id.content2);
        mHabitsRv = findViewById(R.id.habit_list_rv);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Zero dim leaves the screen behind the sheet undarkened.
        getWindow().setDimAmount(0f);

        mTargetBean = targetBean;

        // s_num is still 0 here, so the bubble reads zero until setSupplementNum updates it.
        content2.setText(context.getString(R.string.supplement_bubble_2, s_num));

        setRecyclerView();
        // Data arrives asynchronously; the dialog may later dismiss itself if nothing is left to
        // fill.
        updateUI();
        setTitle();
    }


    @Override
    public void show() {
        super.show();
        getWindow().setBackgroundDrawable(null);
    }

    public static StepSupplementDialog creat(Context context, TargetBean targetBean, int dayIndex) {
        return new StepSupplementDialog(context, targetBean, dayIndex);
    }

    public StepSupplementDialog setTitleId(int id) {
        title.setText(id);
        return this;
    }

    public StepSupplementDialog setTitle(String str) {
        title.setText(str);
        return this;
    }

    public StepSupplementDialog setSupplementNum(int num) {
        s_num = num;
        if (context != null) {
            // Refreshes the bubble text, which the constructor set with the earlier count.
            content2.setText(context.getString(R.string.supplement_bubble_2, s_num));
        }
        return this;
    }

    public StepSupplementDialog setListener(CallBack callable) {
        callBack = callable;
        return this;
    }

    void setRecyclerView() {
        // Starts with three columns; updateUI narrows the span when fewer habits are shown.
        mHabitsRv.setLayoutManager(mManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        mHabitsRv.setAdapter(
                mAdapterHabit = new CommonAdapterRV<HabitRecordBean>(context, mData, R.layout.supplement_item_habit_icon) {
                    @Override
                    public void convert(ViewHolderRV holder, HabitRecordBean bean) {
                        ImageView icon = holder.getView(R.id.icon);
                        ImageView iconMark = holder.getView(R.id.icon_check);
                        DataUtil.loadImg(bean.icon, icon);
                        iconMark.setVisibility(View.GONE);
                        holder.setText(R.id.tv_name, bean.title);
                        // A tap anywhere on the item is forwarded to the icon's click handler.
                        holder.setOnClickListener(R.id.item_layout, v -> {
                            icon.callOnClick();
                        });
                        // Holders are not recycled, so the check mark shown after a tap stays with
                        // this item.
                        holder.setIsRecyclable(false);
                        holder.setOnClickListener(R.id.icon, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps do nothing while DataUtil.isFreeze reports true for the
                                // target's startTime.
                                if (!DataUtil.isFreeze(mTargetBean.startTime)) {
                                    if (s_num <= 0) {
                                        ToastUtils.showToast(context, R.string.step_supplement_toast1);
                                    } else {
                                        // Only an unfilled record (-1) spends a use. Tapping an
                                        // item already filled in this dialog just replays the
                                        // animation.
                                        if (bean.records[dayIndex] == -1) {
                                            bean.records[dayIndex] = 1;
                                            AppDB.get().insert(bean);
                                            iconMark.setVisibility(View.VISIBLE);
                                            s_num--;
                                            SPUtils.getInstance().put("supplement_use_num", s_num);
                                            content2.setText(context.getString(R.string.supplement_bubble_2, s_num));
                                            callbackProgress();
                                        }
                                        // The reveal circle grows from the icon's center, from
                                        // radius 0 to 500, over 500 ms.
                                        Animator animator = ViewAnimationUtils.createCircularReveal(icon, icon.getWidth() / 2, icon.getHeight() / 2, 0, 500);
                                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                        animator.setDuration(500);
                                        animator.start();
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    private void updateUI() {
        // A null target queries id 0; RxUtil.scheduleS sets the threads for the query and the
        // callback.
        AppDB.get().getHabitDao().getTargetAllDataSingle((mTargetBean == null ? 0 : mTargetBean.id)).compose(RxUtil.scheduleS()).subscribe(new Consumer<List<HabitRecordBean>>() {
            @Override
            public void accept(List<HabitRecordBean> habitRecordBeans) throws Exception {
                // A null or empty result leaves the grid empty and the dialog open.
                if (habitRecordBeans != null && !habitRecordBeans.isEmpty()) {
                    mData.clear();
                    tmp.clear();
                    for (HabitRecordBean bean : habitRecordBeans) {
                        // Example: with dayIndex 2, a bean with records[2] == -1 goes to the grid,
                        // and any other value sends it to tmp.
                        if (bean.records[dayIndex] == -1) {
                            mData.add(bean);
                        } else {
                            tmp.add(bean);
                        }
                    }
                    if (mData.size() == 0) {
                        ToastUtils.showToast(context, R.string.step_supplement_toast);
                        dismiss();
                    } else {
                        // Below three items the span equals the item count, so two unfilled habits
                        // give two columns that fill the width.
                        mManager.setSpanCount(mData.size() < 3 ? mData.size() : 3);
                        mAdapterHabit.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void setTitle() {
        // The title shows a one-based day number, so dayIndex 0 reads as day 1.
        String str = context.getString(R.string.step_supplement_title, String.valueOf(dayIndex + 1));
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.record_date_format));
        // Adds whole days in milliseconds: dayIndex 3 adds 259200000 ms to startTime.
        long time = mTargetBean.startTime + dayIndex * 86400000L;
        String dateStr = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        title.setText(str + "(" + dateStr + ")");
    }

    private void callbackProgress() {
        tmpAll.clear();
        // tmpAll is rebuilt each time from tmp plus mData. The beans in mData carry the
        // just-updated records, so the progress covers every habit of the target.
        for (HabitRecordBean bean : tmp) {
            tmpAll.add(bean);
        }
        for (HabitRecordBean bean : mData) {
            tmpAll.add(bean);
        }
        float currProgress = StepUtil.getStepProgress(dayIndex, tmpAll);
        if (callBack != null) {
            callBack.setProcess(currProgress);
        }
    }


    public interface CallBack {
        void setProcess(float p);
    }
}
