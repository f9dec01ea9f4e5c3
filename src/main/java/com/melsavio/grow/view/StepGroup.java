/*
 * Shows a target's step progress as a RecyclerView fed from a shared list of floats. A figure, a
 * caption, a today label, an indicator, a gift and a fixed marker sit over the list, each placed
 * by its margins. Every overlay starts from the same anchor for step index i: x = i * offsetH +
 * image.x / 2 and y = (itemSize - 1 - i) * offsetV + image.y / 2, so higher indexes sit further
 * right and higher up. updateStepUI must run first: it stores the target, reloads progress from
 * StepUtil and places the figure. Clicking an unfinished day other than today opens a supplement
 * dialog, and its result is saved through attendanceUpdateStep, which reloads the view.
 */
package com.melsavio.grow.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.R;
import com.melsavio.grow.base.CommonAdapterRV;
import com.melsavio.grow.base.ViewHolderRV;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.data.bean.TargetStepInfo;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.StepUtil;
import com.melsavio.grow.widget.StepSupplementDialog;
import com.melsavio.utils.ui.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class StepGroup extends FrameLayout {

    private RecyclerView mRvCheck;
    private CommonAdapterRV mAdapterCheck;
    /**
     * The adapter built in initView holds this same list, so it is only changed in place with
     * clear and addAll, never reassigned.
     */
    private List<Float> mDataCheck = new ArrayList<>();
    private Context mCtx;
    private TextView tvToday;
    private TextView tvHoldOn;
    private ImageView ivHuman;
    private ImageView gift;
    /**
     * Null until updateStepUI runs. The click handler, showSupplementDialog and
     * attendanceUpdateStep read it.
     */
    private TargetBean mTarget;
    private ImageView ivIndicator;

    public StepGroup(Context context) {
        this(context, null);
    }

    public StepGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCtx = context;
        // The inflation must come first, since initView finds every child by id inside this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.view_step_group, this);
        initView();
    }

    public void updateStepUI(TargetBean targetBean) {
        this.mTarget = targetBean;
        TargetStepInfo stepInfo = StepUtil.getStepInfo(targetBean);
        Logger.w("step = " + stepInfo);
        mDataCheck.clear();
        // notifyDataSetChanged rebinds every row, so each click handler captures the new value for
        // its row.
        mDataCheck.addAll(stepInfo.stepProgressData);
        mAdapterCheck.notifyDataSetChanged();

        //human
        setHumanLayout(targetBean);
    }

    /**
     * Gates all day clicks. expire21Show sets it false, and only expire21Restart sets it back.
     */
    private boolean isCanattendance = true;

    public void setTodayLayout(int index) {
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) tvToday.getLayoutParams();
        // e.g. image.x 60, offsetH 30 and index 3 give a left margin of 60 + 90 = 150.
        marginLayoutParams.leftMargin = (int) (StepUtil.getImage().x + index * StepUtil.getOffsetH());
        // On the last index the label is hidden but still moved. Otherwise its top is image.y +
        // (itemSize - 2 - index) * offsetV - 0.4 * offsetV, e.g. image.y 60, itemSize 21, index 3
        // and offsetV 20 give 60 + 320 - 8 = 372.
        boolean isLast = (index == StepUtil.itemSize - 1);
        tvToday.setVisibility(isLast ? View.GONE : View.VISIBLE);// 最后一天不展示“今天”
        // 判断是否最后一天，是：提高位置；非：正常距离底部居中
        marginLayoutParams.topMargin = isLast ? (int) (StepUtil.getOffsetV() * 1.2) : (int) (StepUtil.getImage().y + (StepUtil.itemSize - 2 - index) * StepUtil.getOffsetV() - 0.4 * StepUtil.getOffsetV());
        tvToday.setLayoutParams(marginLayoutParams);
    }

    private void setHumanLayout(TargetBean targetBean) {
        // index is today's position counted from startTime. The caption is hidden when
        // DataUtil.isSuper21Day returns true.
        int index = HabitRecordBean.getTodayIndex(targetBean.startTime);
        boolean isSuperstor = DataUtil.isSuper21Day(targetBean.startTime);
        MarginLayoutParams marginHuman = (MarginLayoutParams) ivHuman.getLayoutParams();
        int startX = (int) (index * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        // e.g. index 3, offsetH 30, a 60x60 image, itemSize 21 and offsetV 20 give the anchor (90
        // + 30, 17 * 20 + 30) = (120, 370).
        int startY = (int) ((StepUtil.itemSize - 1 - index) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        // Measuring with UNSPECIFIED specs gives the view's own size before any layout pass, and
        // the margins below need that size.
        ivHuman.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The figure's right edge lands half a step right of the anchor, and its bottom 0.2 of a
        // step above it.
        marginHuman.leftMargin = startX - ivHuman.getMeasuredWidth() + (int) (StepUtil.getOffsetH() * 0.5);
        marginHuman.topMargin = startY - ivHuman.getMeasuredHeight() - (int) (StepUtil.getOffsetV() * 0.2);
        ivHuman.setLayoutParams(marginHuman);

        int supassMan = SPUtils.getInstance().getInt("surpass_man" + targetBean.id, 0);

        tvHoldOn.setVisibility(isSuperstor ? View.GONE : View.VISIBLE);
        // At index 0 or below, the caption shows record_index with 1. Otherwise it shows the count
        // CubeUtil.getDaysStep takes from mDataCheck, so mDataCheck must already hold this
        // target's data.
        tvHoldOn.setText(index <= 0 ?
                mCtx.getString(R.string.record_index, 1) :
                mCtx.getString(R.string.step_hoid0n, String.valueOf(CubeUtil.getDaysStep(mDataCheck)), String.valueOf(supassMan)));
        MarginLayoutParams marginHold = (MarginLayoutParams) tvHoldOn.getLayoutParams();
        tvHoldOn.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The caption ends at the figure's left edge and is centred vertically on the figure's top
        // edge.
        marginHold.leftMargin = marginHuman.leftMargin - tvHoldOn.getMeasuredWidth();
        marginHold.topMargin = marginHuman.topMargin - tvHoldOn.getMeasuredHeight() / 2;
        tvHoldOn.setLayoutParams(marginHold);

        show_iv_21();

    }

    /**
     * Uses the figure's anchor, but puts the right edge a full step right of it and the bottom 0.4
     * of a step above it. showSupplementDialog shows it, and the dialog's dismiss hides it.
     */
    public void showIndicator(int index) {
        ivIndicator.setVisibility(View.VISIBLE);
        MarginLayoutParams marginIndicator = (MarginLayoutParams) ivIndicator.getLayoutParams();
        int startX = (int) (index * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        int startY = (int) ((StepUtil.itemSize - 1 - index) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        ivIndicator.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marginIndicator.leftMargin = startX - ivIndicator.getMeasuredWidth() + (int) (StepUtil.getOffsetH());
        marginIndicator.topMargin = startY - ivIndicator.getMeasuredHeight() - (int) (StepUtil.getOffsetV() * 0.4);
        ivIndicator.setLayoutParams(marginIndicator);
    }

    void initView() {
        mDataCheck.clear();
        // Twenty-one -1 placeholders fill the list before any target arrives. A negative value
        // fails the click test, so none of these rows reacts. This count is fixed here and does
        // not follow StepUtil.itemSize.
        for (int i = 0; i < 21; i++) {
            mDataCheck.add(-1F);
        }
        tvToday = findViewById(R.id.tv_today);
        tvHoldOn = findViewById(R.id.tv_holdOn);
        ivHuman = findViewById(R.id.iv_human);
        mRvCheck = findViewById(R.id.rv);
        ivIndicator = findViewById(R.id.iv_check_indicator);
        gift = findViewById(R.id.iv_gift);
        iv_21 = findViewById(R.id.iv_21);
        mRvCheck.setLayoutManager(new StepLayoutManager(mCtx, LinearLayoutManager.VERTICAL, true));
        mAdapterCheck = new CommonAdapterRV<Float>(mCtx, mDataCheck, R.layout.item_step) {
            @Override
            public void convert(ViewHolderRV holder, Float bean) {
                StepItemView stepItemView = holder.getView(R.id.iv);
                stepItemView.setProgress(bean);
                //click
                holder.itemView.setOnClickListener((v) -> {
                    if (!isCanattendance) return;
                    // The row position is taken as the day index and compared with today's index
                    // from the target's startTime.
                    int pos = holder.getAdapterPosition();
                    // Only days other than today with progress in [0, 1) can be supplemented. -1
                    // placeholders and completed steps ignore clicks, before any target is set.
                    if (bean >= 0 && bean < 1 && pos != HabitRecordBean.getTodayIndex(mTarget.startTime)) {
                        //给予点击
                        showSupplementDialog(pos);
                    }
                });
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

        };
        // This must come before setAdapter, because RecyclerView.Adapter.setHasStableIds throws
        // once the adapter has observers.
        mAdapterCheck.setHasStableIds(true);
        mRvCheck.setAdapter(mAdapterCheck);

    }

    /**
     * Maps a progress value to a drawable: 0 gives step_uncheck, a positive value gives
     * step_check, and a negative value such as a -1 placeholder keeps step_null.
     */
    private int getStepIcon(float state) {
        int backGround = R.drawable.step_null;
        if (state == 0) {
            backGround = R.drawable.step_uncheck;
        } else if (state > 0) {
            backGround = R.drawable.step_check;
        }
        return backGround;
    }

    /**
     * Reads the stored info again instead of using mDataCheck, replaces one entry and saves it
     * under the target id. It then calls updateStepUI, which reloads from StepUtil, so the view
     * shows what was saved. index must be a valid position in stepProgressData, or List.set
     * throws.
     */
    public void attendanceUpdateStep(int index, float process) {
        TargetStepInfo stepInfo = StepUtil.getStepInfo(this.mTarget);
        stepInfo.stepProgressData.set(index, process);
        StepUtil.saveStepInfo(this.mTarget.id, stepInfo);
        updateStepUI(mTarget);
    }

    private void showSupplementDialog(int index) {
        // 检查补签机会
        int s_num = SPUtils.getInstance().getInt("supplement_use_num", DataUtil.MAX_SUPPLEMENT_NUM);
        if (s_num <= 0) {
            ToastUtils.showToast(mCtx, R.string.step_supplement_toast1);
            return;
        }
        showIndicator(index);
        StepSupplementDialog dialog = new StepSupplementDialog(mCtx, this.mTarget, index).setSupplementNum(s_num);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideIndicator();
            }
        });
        dialog.setListener(new StepSupplementDialog.CallBack() {
            @Override
            public void setProcess(float process) {
                attendanceUpdateStep(index, process);
            }
        });
        dialog.show();
    }

    public void showGift(int index) {
        gift.setImageResource(R.drawable.gift_close);
        MarginLayoutParams marginGift = (MarginLayoutParams) gift.getLayoutParams();
        int startX = (int) (index * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        int startY = (int) ((StepUtil.itemSize - 1 - index) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        gift.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marginGift.leftMargin = startX - gift.getMeasuredWidth() + (int) (StepUtil.getOffsetH());
        // The last term moves the gift down by the index times 0.3, truncated; e.g. index 3 adds 0
        // and index 10 adds 3.
        marginGift.topMargin = startY - gift.getMeasuredHeight() - (int) (StepUtil.getOffsetV() * 0.2) + (int) (index * 0.3);
        gift.setLayoutParams(marginGift);
        gift.setVisibility(View.VISIBLE);
    }

    public void showGiftSpecial(int index) {
        MarginLayoutParams marginGift = (MarginLayoutParams) gift.getLayoutParams();
        int startX = (int) (index * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        int startY = (int) ((StepUtil.itemSize - 1 - index) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        gift.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The closed gift's right edge sits one and a half steps right of the anchor, and its
        // bottom sits on the anchor.
        marginGift.leftMargin = startX - gift.getMeasuredWidth() + (int) (StepUtil.getOffsetH() * 1.5);
        marginGift.topMargin = startY - gift.getMeasuredHeight();
        gift.setLayoutParams(marginGift);
        gift.setImageResource(R.drawable.gift_close);
        gift.setVisibility(View.VISIBLE);
    }

    public void showGiftOpen(int index) {
        MarginLayoutParams marginGift = (MarginLayoutParams) gift.getLayoutParams();
        int startX = (int) (index * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        int startY = (int) ((StepUtil.itemSize - 1 - index) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        gift.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The open gift's right edge sits one step left of the anchor, and its bottom 0.8 of a
        // step above it.
        marginGift.leftMargin = startX - gift.getMeasuredWidth() - (int) (StepUtil.getOffsetH());
        marginGift.topMargin = startY - gift.getMeasuredHeight() - (int) (StepUtil.getOffsetV() * 0.8);
        gift.setLayoutParams(marginGift);

        gift.setImageResource(R.drawable.gift_open);
        gift.setVisibility(View.VISIBLE);
    }

    public void hideGift() {
        gift.setVisibility(View.GONE);
    }

    public void setHumanWithGift(TargetBean targetBean) {
        // Works like setHumanLayout, with three differences. The figure's right edge stays 0.1 of
        // its width left of the anchor. The caption hides only from index itemSize - 1 on. The 21
        // marker is not moved.
        int index = HabitRecordBean.getTodayIndex(targetBean.startTime);
        boolean isHoldon = (index >= StepUtil.itemSize - 1);
        MarginLayoutParams marginHuman = (MarginLayoutParams) ivHuman.getLayoutParams();
        int startX = (int) (index * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        int startY = (int) ((StepUtil.itemSize - 1 - index) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        ivHuman.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marginHuman.leftMargin = startX - (int) (ivHuman.getMeasuredWidth() * 1.1);
        marginHuman.topMargin = startY - ivHuman.getMeasuredHeight() - (int) (StepUtil.getOffsetV() * 0.4);
        ivHuman.setLayoutParams(marginHuman);

        int supassMan = SPUtils.getInstance().getInt("surpass_man" + targetBean.id, 0);
        tvHoldOn.setVisibility(isHoldon ? View.GONE : View.VISIBLE);
        tvHoldOn.setText(index <= 0 ?
                mCtx.getString(R.string.record_index, 1) :
                mCtx.getString(R.string.step_hoid0n, String.valueOf(CubeUtil.getDaysStep(mDataCheck)), String.valueOf(supassMan)));
        MarginLayoutParams marginHold = (MarginLayoutParams) tvHoldOn.getLayoutParams();
        tvHoldOn.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marginHold.leftMargin = marginHuman.leftMargin - tvHoldOn.getMeasuredWidth();
        marginHold.topMargin = marginHuman.topMargin - tvHoldOn.getMeasuredHeight() / 2;
        tvHoldOn.setLayoutParams(marginHold);
    }

    private ImageView iv_21;

    public void expire21Show() {
        // Turns off day clicks, hides the caption and swaps the figure image. expire21Restart only
        // turns clicks back on; it restores neither the image nor the caption.
        tvHoldOn.setVisibility(View.GONE);
        isCanattendance = false;
        ivHuman.setImageResource(R.drawable.step_human_top);
    }

    public void expire21Restart() {
        isCanattendance = true;
    }

    public void hideIndicator() {
        ivIndicator.setVisibility(View.GONE);
    }

    public void show_iv_21() {
        MarginLayoutParams margin21 = (MarginLayoutParams) iv_21.getLayoutParams();
        // Pinned to index 20, so with itemSize 21 the anchor's row term is 0 and the marker sits
        // by the top step.
        int startX = (int) (20 * StepUtil.getOffsetH() + StepUtil.getImage().x / 2);
        int startY = (int) ((StepUtil.itemSize - 1 - 20) * StepUtil.getOffsetV() + StepUtil.getImage().y / 2);
        iv_21.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        margin21.leftMargin = startX - iv_21.getMeasuredWidth() + (int) (StepUtil.getOffsetH() * 1.2);
        margin21.topMargin = startY - iv_21.getMeasuredHeight() - (int) (StepUtil.getOffsetV() * 0.1) + 6;
        iv_21.setLayoutParams(margin21);
    }
}
