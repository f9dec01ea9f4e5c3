/*
 * Shows one target's habits as a three-column card grid inside a parent HabitFragment and lets the
 * user punch or unpunch today's card. From the stored records it derives a per-day list (1 when
 * any habit was punched that day, -1 otherwise), which drives the day label, gift progress, the
 * 21-day report and the soup icon. updateUI reloads the habits from AppDB on the first visible
 * change and on each resume while a gift exists, then runs updateCheckList, whose subscriber calls
 * setCheckTxt, targetGiftProcess, showReport and show21Success in that order. A punch goes through
 * a server check and is stored only on success, while an unpunch stays local. State such as mData,
 * mDataCheck, clickAllCard, clickFinish21, checkSoupFromClick and giftBean is shared across these
 * steps, and a Handler carries soup state to the parent, shows the supplement dialog and repeats
 * the record-icon shake.
 */
package com.melsavio.grow.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.grow.App;
import com.melsavio.grow.GiftActivity;
import com.melsavio.grow.HabitDetailActivity;
import com.melsavio.grow.MainActivity;
import com.melsavio.grow.R;
import com.melsavio.grow.RecordActivity;
import com.melsavio.grow.ReportActivity;
import com.melsavio.grow.TableActivity;
import com.melsavio.grow.base.BaseFragment;
import com.melsavio.grow.base.CommonAdapterRV;
import com.melsavio.grow.base.ViewHolderRV;
import com.melsavio.grow.data.AppDB;
import com.melsavio.grow.data.bean.CheckResultBean;
import com.melsavio.grow.data.bean.HabitDetailBean;
import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.data.bean.TargetGiftBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.GiftUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.LocalData;
import com.melsavio.grow.util.LoginUtil;
import com.melsavio.grow.util.NetUtil;
import com.melsavio.grow.util.PkgUtil;
import com.melsavio.grow.util.RequestUtil;
import com.melsavio.grow.util.RxUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.StepUtil;
import com.melsavio.grow.util.TimeUtil;
import com.melsavio.grow.util.UIUtil;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.melsavio.grow.view.StepGroup;
import com.melsavio.grow.widget.BaseNewFeatureDlg;
import com.melsavio.grow.widget.BottomDialog;
import com.melsavio.grow.widget.GiftDialog;
import com.melsavio.grow.widget.NewFeatureDlg;
import com.melsavio.grow.widget.SoupDialog;
import com.melsavio.grow.widget.TargetGiftDialog;
import com.melsavio.utils.ui.ToastUtils;
import com.rxjava.rxlife.RxLife;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TargetPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the TargetBean that newInstance stores and initViews reads back.
     */
    public static String EXTRA_TARGET = "extra_target";
    private static final String TAG = "TargetPageFrgmt";
    /**
     * Handler message codes: soup state after a user punch (0), soup state after a plain refresh
     * (1), the supplement feature dialog (2) and the self-repeating record-icon shake (4).
     */
    private static final int SOUP_CLICK_MSG = 0;
    private static final int SOUP_UPDATE_MSG = 1;
    private static final int SHOW_SUPPLEMENT_FEATURE = 2;
    private static final int RECORD_ANIMATION = 4;
    /**
     * Grid column count; convert also uses it to choose one row (at most 3 habits) or two rows
     * when sizing cards.
     */
    private static final int columnNum = 3;
    /**
     * Upper bound in pixels on a card's height; convert clamps its computed height to it.
     */
    private static final int MaxItemHeight = UIUtil.dp2px(140);
    private static final int MinItemHeight = UIUtil.dp2px(75);

    /**
     * Set from the arguments in initViews. updateUI falls back to id 0 when this is null, but most
     * other paths read its id and startTime directly, so pages are expected to come from
     * newInstance.
     */
    private TargetBean mTargetBean;

    private RecyclerView mHabitsRv;
    private CommonAdapterRV mAdapterHabit;
    private CommonAdapterRV mAdapterCheck;
    /**
     * Habits of this target backing the grid adapter; updateUI replaces the whole list and leaves
     * it unchanged when the query returns nothing.
     */
    private List<HabitRecordBean> mData = new ArrayList<>();
    /**
     * One entry per day from index 0 through today: 1 if any habit was punched that day, else -1,
     * so its size is todayIndex + 1.
     */
    private List<Integer> mDataCheck = new ArrayList<>();
    private TextView mTvTheDay;
    private TextView mTvForDays;
    private TextView mTvForDaysMax;
    private TextView mTvSurpass;
    private ImageView record_icon;
    private ImageView table_icon;
    private ImageView soup_icon;
    private RelativeLayout mLayoutRecord;
    private ViewStub mStub;
    private View mReport;
    private StepGroup mStepView;
    private ImageView gift_icon_red;
    /**
     * True when every habit is punched today; recomputed at today's index inside updateCheckList
     * and sent to the parent through the soup messages.
     */
    private boolean clickAllCard = false;
    /**
     * Set by a card tap so the next updateCheckList posts SOUP_CLICK_MSG instead of
     * SOUP_UPDATE_MSG; setCheckTxt clears it after that run.
     */
    private boolean checkSoupFromClick = false;
    /**
     * True once all habits are punched on index 20 (the 21st day); it blocks card and media taps
     * and makes showReport run. hideReport clears it.
     */
    private boolean clickFinish21 = false;

    /**
     * While true, updateCheckList skips its supplement quota check; setCheckTxt resets it to false
     * after each refresh.
     */
    private boolean isSupplementing = false;
    private List<TargetBean> targetBeanList;

    private GridLayoutManager mManager;
    /**
     * Habit details fetched from the server; requested only while empty and searched linearly by
     * getHabitDetail during binding.
     */
    private List<HabitDetailBean> mHabitDetails = new ArrayList<>();


    private boolean isGiftTarget = false;
    /**
     * Gift progress for this target as read from GiftUtil; remainDay counts punches still needed,
     * and -1 marks a gift already collected. It is reloaded in onResume and targetGiftProcess.
     */
    private TargetGiftBean giftBean;
    /**
     * Zero means the grid sizing must be recomputed on the next bind; updateUI resets it so a
     * changed habit count gives a new row layout. itemHeight and itemMargin cache the result.
     */
    private int rvHeight;
    private int itemHeight;
    private int itemMargin;

    /**
     * Passes the target through the argument Bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static TargetPageFragment newInstance(TargetBean targetBean) {
        TargetPageFragment fragment = new TargetPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_TARGET, targetBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_target_page;
    }

    @Override
    protected void initViews(View view) {
        // The arguments can be absent when the fragment is built without newInstance, which leaves
        // mTargetBean null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTargetBean = bundle.getParcelable(EXTRA_TARGET);
        }
        mHabitsRv = view.findViewById(R.id.habit_list_rv);
        mTvTheDay = view.findViewById(R.id.tv_the_day);
        mTvForDays = view.findViewById(R.id.tv_fordays);
        mTvForDaysMax = view.findViewById(R.id.tv_fordays_max);
        mTvSurpass = view.findViewById(R.id.tv_surpass);
        mLayoutRecord = view.findViewById(R.id.rl_record_info);
        record_icon = view.findViewById(R.id.record_icon);
        table_icon = view.findViewById(R.id.table_icon);
        soup_icon = view.findViewById(R.id.soup_icon);
        mStub = view.findViewById(R.id.stub_record);
        mStepView = view.findViewById(R.id.step_view);

        gift_icon_red = view.findViewById(R.id.gift_icon_red);
        view.findViewById(R.id.gift_icon).setOnClickListener(this);
        view.findViewById(R.id.iv_gift).setOnClickListener(this);

        record_icon.setOnClickListener(this);
        table_icon.setOnClickListener(this);
        soup_icon.setOnClickListener(this);

        // The adapter is attached before any data arrives; mData stays empty until updateUI fills
        // it.
        setRecyclerView();

        giftUiUpdate();

        // The red dot on the gift icon stays until the icon's first tap sets
        // feature_target_gift_click in onClick.
        gift_icon_red.setVisibility(SPUtils.getInstance().getBoolean("feature_target_gift_click", false)
                ? View.GONE : View.VISIBLE);
        // The soup icon starts in the parent's all-punched state, so the parent must be a
        // HabitFragment.
        if (((HabitFragment) getParentFragment()).clickAllCard) {
            soup_icon.setImageResource(R.drawable.chicken_soup_click);
        } else {
            soup_icon.setImageResource(R.drawable.chicken_soup);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_icon:
                // On the first tap the flag is stored and the parent is told to hide its own red
                // dot as well.
                if (!SPUtils.getInstance().getBoolean("feature_target_gift_click", false)) {
                    SPUtils.getInstance().put("feature_target_gift_click", true);
                    ((HabitFragment) getParentFragment()).hideGiftRed();
                }
                // The gift page opens only while today's index is 18 or less; from index 19 on a
                // toast says too few days remain.
                if (HabitRecordBean.getTodayIndex(mTargetBean.startTime) > 18) {
                    ToastUtils.showToast(getActivity(), R.string.gift_day_not_enough);
                } else {
                    Intent intent = new Intent(getActivity(), GiftActivity.class);
                    intent.putExtra("target_info", mTargetBean);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.iv_gift:
                // Shows collection progress with the remaining day count; this reads giftBean,
                // which onResume loads.
                TargetGiftDialog.showGettingGift(mActivity, GiftUtil.getGift(mTargetBean.id), giftBean.remainDay);
                break;
            case R.id.record_icon:
                // Tapping the record icon marks the hint as seen and stops the shake chain that
                // checkRecordClick started.
                SPUtils.getInstance().put("feature_record_click", true);
                handler.removeMessages(RECORD_ANIMATION);
                if (DataUtil.isSuper21Day(mTargetBean.startTime)) {
                } else {
                    // Within the 21 days, login state 1 opens the record page; any other state
                    // asks the host MainActivity to show its login dialog.
                    if (LoginUtil.getLoginState() == 1) {
                        RecordActivity.startRecord(getActivity(), 1);
                    } else {
                        ((MainActivity) getActivity()).showLoginDlg();
                    }
                }
                break;
            case R.id.table_icon:
                // Logs the chart action before opening the table page for this target.
                StatisticalUtil.onAction("check_chart");
                TableActivity.openTableActivity(getActivity(), mTargetBean);
                break;
            case R.id.soup_icon:
                // The parent decides whether the soup dialog is available; otherwise a hint toast
                // and a shake of the icon answer the tap.
                if (((HabitFragment) getParentFragment()).soupIsShow()) {
                    SoupDialog.create(v.getContext()).show();
                } else {
                    ToastUtils.showToast(v.getContext(), R.string.chicken_soup_hint);
                    ObjectAnimator animator = UIUtil.shakeAnimation(soup_icon);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }

                break;
        }
    }

    @Override
    protected void onVisableChange(boolean isFirst) {
        // Each visibility change re-arms the record shake, but data loads only the first time;
        // later reloads come from onResume.
        checkRecordClick();
        if (isFirst) {
            updateUI();
        }
    }

    /**
     * Sets up a vertical three-column grid whose bind step sizes cards to fit the space under the
     * step view and wires punch and detail taps for each habit.
     */
    void setRecyclerView() {
        mHabitsRv.setLayoutManager(mManager = new GridLayoutManager(getActivity(), columnNum
                , GridLayoutManager.VERTICAL, false));
        mHabitsRv.setAdapter(mAdapterHabit = new CommonAdapterRV<HabitRecordBean>
                (getActivity(), mData, R.layout.item_habit_icon) {

            @Override
            public void convert(ViewHolderRV holder, HabitRecordBean bean) {

                // Sizing runs once per data load. Example: parent height 1000 and step bottom 200
                // give rvHeight 800; 4 habits give 2 rows, oneItem 400, itemHeight 320 and
                // itemMargin 40.
                if (rvHeight == 0) {
                    rvHeight = ((HabitFragment) getParentFragment()).getHeight() - mStepView.getBottom();
                    int rowNum = (mData.size() > columnNum) ? 2 : 1;
                    int oneItem = rvHeight / rowNum;
                    itemHeight = (int) (oneItem * 0.8);
                    itemMargin = (int) (oneItem * 0.1);

                    // When clamped, the margin is recomputed as 0.1 / 0.8 of the new height
                    // (12.5%) so the card-to-gap ratio stays the same.
                    if (itemHeight > MaxItemHeight) {
                        itemHeight = MaxItemHeight;
                        itemMargin = (int) (itemHeight / 0.8 * 0.1);
                    }

                    ViewGroup.MarginLayoutParams rvParams = (ViewGroup.MarginLayoutParams) mHabitsRv.getLayoutParams();
                    // Splits the leftover height evenly above and below the grid. With the numbers
                    // above, (800 - 360 * 2) / 2 = 40 px, less 5dp when larger than 5dp; the grid
                    // height then loses twice that margin.
                    int rvMargin = (rvHeight - (itemHeight + itemMargin) * rowNum) / 2;
                    if (rvMargin > UIUtil.dp2px(5)) {
                        rvMargin = rvMargin - UIUtil.dp2px(5);
                    }
                    rvParams.topMargin = rvMargin;
                    mHabitsRv.getLayoutParams().height = rvHeight - rvMargin * 2;
                }

                ImageView icon = holder.getView(R.id.icon);
                ImageView iconMark = holder.getView(R.id.icon_check);
                ImageView iconMedia = holder.getView(R.id.icon_meida_iv);
                View iconMediaView = holder.getView(R.id.icon_meida);
                View bg = holder.getView(R.id.bg);

                ConstraintLayout item_layout = holder.getView(R.id.item_layout);
                // Every card gets the shared height and top margin, so all rows look alike.
                item_layout.getLayoutParams().height = itemHeight;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item_layout.getLayoutParams();
                params.topMargin = itemMargin;


                // A habit with a fetched detail shows its media thumbnail in place of the plain
                // icon; Picasso loads only when media_url is non-empty, and the placeholder shows
                // until then.
                HabitDetailBean detailBean = getHabitDetail(bean.id);
                icon.setVisibility(detailBean != null ? View.GONE : View.VISIBLE);
                iconMediaView.setVisibility(detailBean != null ? View.VISIBLE : View.INVISIBLE);
                if (detailBean != null && !TextUtils.isEmpty(detailBean.media_url)) {
                    Picasso.get()
                            .load(detailBean.media_url)
                            .placeholder(R.drawable.shape_corner_white)
                            .into(iconMedia);
                }
                // Opening the detail page is blocked after the day-21 finish and while the target
                // is frozen, the same gate that card taps use.
                iconMedia.setOnClickListener(v -> {
                    if (!clickFinish21 && !DataUtil.isFreeze(mTargetBean.startTime)) {
                        HabitDetailActivity.start(getActivity(), mTargetBean, detailBean, bean,
                                CubeUtil.getDaysFix(mDataCheck), CubeUtil.getDaysAll(mData));
                    }
                });
                DataUtil.loadImg(bean.icon, icon);
                // Today's record value 1 means punched and shows the check mark and overlay;
                // records must have an entry at today's index.
                boolean isGray = bean.records[HabitRecordBean.getTodayIndex(mTargetBean.startTime)] == 1;
                iconMark.setVisibility(isGray ? View.VISIBLE : View.GONE);
                bg.setVisibility(isGray ? View.VISIBLE : View.GONE);

                holder.setText(R.id.tv_name, bean.title);
                // Holders are kept out of recycling, so each bound view keeps the sizes and
                // listeners set here.
                holder.setIsRecyclable(false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickFinish21 && !DataUtil.isFreeze(mTargetBean.startTime)) {
                            // Unpunching only changes the local record and writes it back; no
                            // request is made.
                            if (bean.isTodayPunched(mTargetBean.startTime)) {
                                bean.setTodayPunchState(false, mTargetBean.startTime);
                                AppDB.get().insert(bean);
                            } else {
                                // A punch first asks the server to check it, sending the per-day
                                // list, this habit's records and all habits. The local record
                                // becomes punched only after a success with an accepted timestamp,
                                // so on failure the card stays unpunched and a toast appears.
                                HttpService.getInstance().startRequest(RequestUtil.doCheck(mTargetBean.id, bean.id, CubeUtil.getDaysFix(mDataCheck), CubeUtil.getDaysVal(bean.records), CubeUtil.getDaysAll(mData)), new HttpService.CZCallBack<CheckResultBean>() {
                                    @Override
                                    public void onSuccess(CheckResultBean checkResultBean) {
                                        if (TimeUtil.isTimeOk(checkResultBean.timestamp)) {
                                            int count = checkResultBean.exceed;

                                            // The surpass count is kept only for real targets (id
                                            // > 0) after day 0, and is stored per target so
                                            // setCheckTxt can show it again on later refreshes.
                                            if (mTargetBean.id > 0 && HabitRecordBean.getTodayIndex(mTargetBean.startTime) > 0) {
                                                if (count > 0) {
                                                    SPUtils.getInstance().put("surpass_man" + mTargetBean.id, count);
                                                    mTvSurpass.setVisibility(View.VISIBLE);
                                                    mTvSurpass.setText(getString(R.string.record_surpass, count));
                                                }
                                            }
                                            bean.setTodayPunchState(true, mTargetBean.startTime);
                                            AppDB.get().insert(bean);
                                        }
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        ToastUtils.showToast(App.get(), R.string.toast_net_fial);
                                    }
                                });
                                ((HabitFragment) getParentFragment()).play();
                                ((HabitFragment) getParentFragment()).showCheckAnim(bean.icon);
                                StatisticalUtil.onAction("check_habit");
                            }

                            // Marks the next soup update as coming from a tap, then plays a 500 ms
                            // circular reveal on the icon.
                            checkSoupFromClick = true;
                            Animator animator = ViewAnimationUtils.createCircularReveal(icon, icon.getWidth() / 2, icon.getHeight() / 2, 0, 500);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.setDuration(500);
                            animator.start();
                        }
                    }
                });
            }
        });
    }


    /**
     * Fetches details only when none are cached, sends only ids greater than 0 and skips the
     * request when no such id exists. A failure or an empty answer leaves the cache empty, so the
     * next updateUI tries again.
     */
    private void requestHabitDetail() {
        if (mHabitDetails.isEmpty()) {
            JSONArray jsonArray = new JSONArray();

            for (HabitRecordBean bean : mData) {
                if (bean.id > 0) {
                    jsonArray.put(bean.id);
                }
            }

            if (jsonArray.length() != 0) {
                HttpService.getInstance().startRequest(RequestUtil.getHabitDetail(jsonArray),
                        new HttpService.CZCallBack<List<HabitDetailBean>>() {
                            @Override
                            public void onSuccess(List<HabitDetailBean> data) {
                                // On a non-empty answer the cache is replaced, the grid is rebound
                                // so thumbnails show, and the one-time detail hint is offered.
                                if (!data.isEmpty()) {
                                    mHabitDetails.clear();
                                    mHabitDetails.addAll(data);
                                    mAdapterHabit.notifyDataSetChanged();
                                    showFeatureHabitDetail(mActivity);
                                }
                            }

                            @Override
                            public void onFail(String msg) {

                            }
                        });
            }

        }
    }


    /**
     * The hint shows until its OK button is tapped; only that tap stores the flag, so closing it
     * any other way brings it back next time.
     */
    private void showFeatureHabitDetail(Context context) {
        if (!SPUtils.getInstance().getBoolean("new_feature_habit_detail", false)) {

            BaseNewFeatureDlg dialog = BaseNewFeatureDlg.creat(context);
            dialog.setContentView(R.layout.dialog_habit_detial);
            dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
                dialog.dismiss();
                SPUtils.getInstance().put("new_feature_habit_detail", true);
            });
            dialog.show();
        }
    }


    /**
     * Returns the first detail whose habit_id matches, or null, in which case convert shows the
     * plain icon.
     */
    private HabitDetailBean getHabitDetail(int id) {
        HabitDetailBean result = null;
        for (HabitDetailBean detail : mHabitDetails) {
            if (detail.habit_id == id) {
                result = detail;
                break;
            }
        }
        return result;
    }

    /**
     * Loads this target's habits (id 0 when no target is set) and, on a non-empty result,
     * refreshes the grid, recomputes the per-day list, checks for the supplement hint, updates
     * step info and the step view, and then fetches details.
     */
    private void updateUI() {
        AppDB.get().getHabitDao().getTargetAllData(mTargetBean == null ? 0 : mTargetBean.id)
                .compose(RxUtil.scheduleF())
                .as(RxLife.as(this))
                .subscribe(new Consumer<List<HabitRecordBean>>() {
                    @Override
                    public void accept(List<HabitRecordBean> t) throws Exception {
                        if (t != null && !t.isEmpty()) {
                            mData.clear();
                            mData.addAll(t);
                            mAdapterHabit.notifyDataSetChanged();
                            // Cleared after the list is replaced so the next bind resizes the grid
                            // for the new habit count.
                            rvHeight = 0;
                            updateCheckList(mData);
                            checkSupplementFeature(t);
                            StepUtil.tryUpdateStepInfo(mTargetBean, mData);
                            mStepView.updateStepUI(mTargetBean);
                            requestHabitDetail();
                        }
                    }
                });
    }

    /**
     * Builds the per-day list for days 0 through today and, along the way, sets clickAllCard,
     * posts the soup message and may refresh the supplement quota; the subscriber then runs the
     * page's dependent updates.
     */
    private void updateCheckList(List<HabitRecordBean> t) {


        // Remaining supplement quota, taken as the maximum when never stored.
        int s_num = SPUtils.getInstance().getInt("supplement_use_num", DataUtil.MAX_SUPPLEMENT_NUM);

        s_tmp_num = 0;
        // Example: todayIndex 2 emits 0, 1 and 2; if a habit was punched on days 0 and 2 only, the
        // list becomes [1, -1, 1].
        Observable.range(0, HabitRecordBean.getTodayIndex(mTargetBean.startTime) + 1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {

                        int result = -1;
                        for (HabitRecordBean bean : t) {
                            if (bean.records[integer] == 1) {
                                result = 1;
                                break;
                            }
                        }
                        int todayIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
                        // Only at today's index is the all-punched state worked out; it reaches
                        // the parent through the Handler, which picks click or update by
                        // checkSoupFromClick.
                        if (integer == todayIndex) {
                            clickAllCard = true;
                            for (HabitRecordBean bean : t) {
                                if (bean.records[integer] != 1) {
                                    clickAllCard = false;
                                    break;
                                }
                            }
                            Message msg = new Message();
                            msg.what = checkSoupFromClick ? SOUP_CLICK_MSG : SOUP_UPDATE_MSG;
                            msg.obj = clickAllCard;
                            handler.sendMessage(msg);
                        }


                        // The supplement quota is looked at only when it is used up and no
                        // supplement is in progress. It looks at the two days before today, so
                        // with todayIndex = 10 that is days 8 and 9. s_tmp_num counts those days
                        // that have any punch.
                        if (s_num <= 0 && !isSupplementing) {
                            if (todayIndex > 2 && integer > todayIndex - 3 && integer < todayIndex) {

                                if (PkgUtil.getVersionCode() == 103
                                        && !SPUtils.getInstance().getString("supplement_num_day_check", "").contains("-")) {
                                    SPUtils.getInstance().put("supplement_num_day_check", "2020-01-01");
                                }

                                for (HabitRecordBean bean : t) {
                                    if (bean.records[integer] == 1) {
                                        s_tmp_num++;
                                        // When both earlier days have a punch and more than one
                                        // day has passed since the stored check date, the quota is
                                        // restored to its maximum and today's date is stored as
                                        // the new check date.
                                        if (s_tmp_num == DataUtil.MAX_SUPPLEMENT_NUM) {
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

                            // Clears the counter once today's index is reached, after the two
                            // earlier days have been counted.
                            if (todayIndex == integer) {
                                s_tmp_num = 0;
                            }
                        }
                        return result;
                    }
                })
                .toList()
                .compose(RxUtil.scheduleS())
                .as(RxLife.as(this))
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> data) throws Exception {
                        // Set before showReport reads it, so finishing every habit on index 20
                        // opens the report in this same refresh.
                        clickFinish21 = clickAllCard && HabitRecordBean.getTodayIndex(mTargetBean.startTime) == 20;
                        mDataCheck.clear();
                        mDataCheck.addAll(data);
                        setCheckTxt();
                        targetGiftProcess(data);
                        showReport(DataUtil.isSuper21Day(mTargetBean.startTime) || clickFinish21);
                        show21Success();
                    }
                });
    }


    /**
     * Shows the day number as todayIndex + 1 (index 0 reads day 1) and restores the stored surpass
     * count after day 0.
     */
    private void setCheckTxt() {
        int todayIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
        mTvTheDay.setText(mTargetBean == null ? "" : getString(R.string.record_index, todayIndex + 1));

        if (todayIndex != 0) {
            int count = SPUtils.getInstance().getInt("surpass_man" + mTargetBean.id, 0);
            if (count > 0) {
                mTvSurpass.setVisibility(View.VISIBLE);
                mTvSurpass.setText(getString(R.string.record_surpass, count));
            }
        }
        // Both flags are cleared at the end of each refresh, after updateCheckList has already
        // read them.
        if (checkSoupFromClick) {
            checkSoupFromClick = false;
        }
        isSupplementing = false;
    }


    /**
     * Opens the report only while the page is visible, so hidden pages in the pager do not start
     * it.
     */
    private void startReportCheck() {
        if (isVisible) {
            Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("target_info", mTargetBean);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Restart action run after confirmation: resets the start time, rebuilds the habits from day
     * 0, saves them, hides the report and recreates MainActivity with this target.
     */
    Runnable task = () -> {
        DataUtil.resetStartTime(mTargetBean);
        DataUtil.reBuildHabit(0, mData, mTargetBean);
        AppDB.get().insertList(mData);
        hideReport();
        MainActivity.recreate(mActivity, "intent_type_add", mTargetBean);
    };

    /**
     * With isShow true, hides the daily controls and marks the step view expired. The ViewStub can
     * be inflated only once, so the report is inflated and wired on first use and afterwards just
     * made visible. A false value changes nothing; hideReport undoes the changes.
     */
    private void showReport(boolean isShow) {
        if (isShow) {
            mLayoutRecord.setVisibility(View.GONE);
            mTvTheDay.setVisibility(View.INVISIBLE);
            mStepView.expire21Show();
            soup_icon.setVisibility(View.GONE);

            if (mReport == null) {
                mReport = mStub.inflate();
                mReport.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startReportCheck();
                    }
                });
                mReport.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRestartDialog();
                    }
                });

                // On first inflation, a visible gift target gets a gift result instead of the
                // report: an intercept state shows the intercept dialog and deletes the gift info,
                // and a success state shows the success dialog.
                if (isVisible && LocalData.getGiftTarget() == mTargetBean.id) {

                    int state = CubeUtil.getTargetContinuous(mDataCheck, HabitRecordBean.getTodayIndex(mTargetBean.startTime));
                    if (state == CubeUtil.check_intercept) {
                        GiftDialog.showIntercept(mActivity);
                        LocalData.realDeleteGiftInfo();
                    } else if (state == CubeUtil.check_success) {
                        GiftDialog.showSuccess(mActivity);
                    }
                } else {
                    startReportCheck();
                }
            } else {
                mReport.setVisibility(View.VISIBLE);
            }
        }
    }

    //第21天打开应用
    private void show21Success() {
        // Needs exactly 21 days of results (todayIndex 20) and this target as the gift target; the
        // success dialog shows only when visible and the continuity check returns success.
        if (mDataCheck.size() == 21 && LocalData.getGiftTarget() == mTargetBean.id) {
            int state = CubeUtil.getTargetContinuous(mDataCheck, HabitRecordBean.getTodayIndex(mTargetBean.startTime));
            if (isVisible && state == CubeUtil.check_success) {
                GiftDialog.showSuccess(mActivity);
            }
        }
    }

    /**
     * Asks for confirmation; on confirm, NetUtil.replaceToServer gets this target's id for both
     * arguments and the restart task.
     */
    private void showRestartDialog() {
        BottomDialog.creat(getActivity())
                .setTitleId(R.string.habit_manage_restart_qa)
                .setContentId(R.string.habit_manage_restart_tips)
                .setListener(() -> NetUtil.replaceToServer(mTargetBean.id, mTargetBean.id, task))
                .show();
    }

    /**
     * Reverses showReport and clears clickFinish21 so card taps work again, then resets the step
     * view out of its expired state.
     */
    public void hideReport() {
        if (mReport != null) {
            mReport.setVisibility(View.GONE);
        }
        mTvTheDay.setVisibility(View.VISIBLE);
        soup_icon.setVisibility(View.VISIBLE);
        mLayoutRecord.setVisibility(View.VISIBLE);
        clickFinish21 = false;
        mStepView.expire21Restart();
    }

    /**
     * Counter for updateCheckList's supplement check; reset to 0 at the start of each run.
     */
    private int s_tmp_num;

    @Override
    public void onDestroy() {
        // Removes every pending message so the self-repeating RECORD_ANIMATION chain and soup
        // messages stop reaching this fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Unless day 21 is finished or the hint was accepted, scans each habit's days before today.
     * The break leaves only the inner loop, so one SHOW_SUPPLEMENT_FEATURE message is posted for
     * each habit with a -1 day.
     */
    private void checkSupplementFeature(List<HabitRecordBean> t) {
        if (!clickFinish21) {
            if (!SPUtils.getInstance().getBoolean("supplement_feature", false)) {
                int todayIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);
                for (HabitRecordBean bean : t) {
                    for (int i = 0; i < todayIndex; i++) {
                        if (bean.records[i] == -1) {
                            handler.sendEmptyMessage(SHOW_SUPPLEMENT_FEATURE);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Only the right-button listener stores supplement_feature, so the hint can come back until it
     * is accepted.
     */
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
                        SPUtils.getInstance().put("supplement_feature", true);
                    }
                })
                .show();
    }

    /**
     * Runs parent and dialog calls from posted messages. For soup messages, obj holds
     * clickAllCard: true calls soupClick, passing whether a tap caused it, and false calls
     * soupCancel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SOUP_CLICK_MSG:
                    if ((Boolean) msg.obj) {
                        ((HabitFragment) getParentFragment()).soupClick(mTargetBean.id, true);
                    } else {
                        ((HabitFragment) getParentFragment()).soupCancel(mTargetBean.id);
                    }
                    break;
                case SOUP_UPDATE_MSG:
                    if ((Boolean) msg.obj) {
                        ((HabitFragment) getParentFragment()).soupClick(mTargetBean.id, false);
                    } else {
                        ((HabitFragment) getParentFragment()).soupCancel(mTargetBean.id);
                    }
                    break;
                case SHOW_SUPPLEMENT_FEATURE:
                    showSupplementFeatureDlg(getActivity());
                    break;
                // The shake re-posts itself every 2000 ms until removed by a record tap, by
                // checkRecordClick re-arming it, or in onDestroy.
                case RECORD_ANIMATION:
                    UIUtil.shakeAnimation(record_icon);
                    ObjectAnimator animator = UIUtil.shakeAnimationForRecord(record_icon, 4);
                    animator.start();
                    handler.sendEmptyMessageDelayed(RECORD_ANIMATION, 2000);
                    break;
            }
        }
    };

    /**
     * Redraws gift UI when key_gift_target changes. It is kept in a field because
     * SharedPreferences holds registered listeners weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("key_gift_target".equals(key)) {
                giftUiUpdate();
            }
        }
    };

    @Override
    public void onResume() {
        // Listens on the same "spUtils" file only between onResume and onPause.
        getContext().getSharedPreferences("spUtils", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(mListener);
        super.onResume();

        mStepView.updateStepUI(mTargetBean);

        // Reloads gift progress on each resume: no gift hides it on the step view, and an existing
        // gift triggers a full updateUI so progress is recomputed.
        giftBean = GiftUtil.getGift(mTargetBean.id);

        if (giftBean == null) {
            mStepView.hideGift();
        } else {
            updateUI();
        }
    }

    @Override
    public void onPause() {
        getContext().getSharedPreferences("spUtils", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(mListener);
        super.onPause();
    }


    private void giftUiUpdate() {
    }

    /**
     * For gift targets, finds the first -1 day. Example: [1, 1, -1] breaks at index 2, the last
     * entry, so today is still open and nothing happens; [1, -1, 1] breaks at index 1, so the
     * intercept dialog shows and the gift info is deleted.
     */
    private void giftProcess(List<Integer> data) {
        if (isGiftTarget) {
            boolean in = false;
            int brokenIndex = 0;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) == -1) {
                    in = true;
                    brokenIndex = i;
                    break;
                }
            }

            if (in) {
                if (data.size() == brokenIndex + 1) {
                    //当天
                } else {
                    //失败
                    GiftDialog.showIntercept(mActivity);
                    LocalData.realDeleteGiftInfo();
                    giftUiUpdate();
                }
            }
        }
    }


    /**
     * Moves gift progress by today's punch state, checks whether the gift can still be reached,
     * and places the gift marker on the step view.
     */
    private void targetGiftProcess(List<Integer> data) {
        giftBean = GiftUtil.getGift(mTargetBean.id);

        if (giftBean == null) {
            mStepView.hideGift();
        } else {

            int todayIndex = HabitRecordBean.getTodayIndex(mTargetBean.startTime);

            int todayState = data.get(todayIndex);

            // Counts elapsed days, leaving out today when it is unpunched. Example: todayIndex 5
            // with today punched gives punchDay 6 and needPunch 15, the days left in the 21-day
            // window.
            int punchDay = data.size() - (todayState == -1 ? 1 : 0);
            int needPunch = 21 - punchDay;


            String curDate = CubeUtil.getYearMonthDay();
            //仍然在领礼物中
            if (giftBean.remainDay != -1 || curDate.equals(giftBean.cardDate)) {
                //今天打卡了
                if (todayState == 1) {
                    //今天没有领取当前的，那么说明还在领取
                    if (!curDate.equals(giftBean.cardDate)) {
                        // The first punch of a day counts once: cardDate is stamped, so repeat
                        // refreshes the same day skip this branch.
                        giftBean.cardDate = curDate;
                        if (giftBean.remainDay > 0) {
                            giftBean.remainDay--;
                        }

                        boolean isLossGift = giftLossed(needPunch);
                        if (isLossGift) return;
                        //领完了
                        if (giftBean.remainDay == 0) {
                            giftBean.remainDay = -1;
                            giftBean.giftDayIndex = (byte) todayIndex;
                            TargetGiftDialog.showGift(mActivity, GiftUtil.getGift(mTargetBean.id));
                            StatisticalUtil.onAction("gift_get");
                        } else {
                            TargetGiftDialog.showGettingGift(mActivity, GiftUtil.getGift(mTargetBean.id), giftBean.remainDay);
                        }
                        GiftUtil.replaceGift(giftBean);
                    }
                } else if (todayState == -1 && curDate.equals(giftBean.cardDate)) {
                    giftBean.cardDate = "";
                    if (giftBean.remainDay == -1) {
                        giftBean.remainDay = 1;
                    } else {
                        giftBean.remainDay++;
                    }

                    boolean isLossGift = giftLossed(needPunch);
                    if (isLossGift) return;

                    GiftUtil.replaceGift(giftBean);
                }
            }

            // Checked again for days where nothing changed, so an unreachable gift is still
            // removed.
            boolean isLossGift = giftLossed(needPunch);
            if (isLossGift) return;
            // step UI
            int offset = todayState == 1 ? 0 : -1;
            int giftIndex = giftBean.remainDay + todayIndex + offset;
            if (giftBean.remainDay == 0) {
                mStepView.showGift(todayIndex);
            }

            // A collected gift shows open at its stored index; otherwise a marker shows only
            // within the 21 steps, drawn specially with the figure when it falls on today.
            if (giftBean.remainDay == -1) {
                StatisticalUtil.onAction("gift_get");
                mStepView.showGiftOpen(giftBean.giftDayIndex);
            } else if (giftIndex < 21) {

                if (todayIndex == giftIndex) {
                    mStepView.showGiftSpecial(giftIndex);
                    mStepView.setHumanWithGift(mTargetBean);
                } else {
                    mStepView.showGift(giftIndex);
                }
            }
        }
    }

    /**
     * The gift is lost when fewer days remain (needPunch) than punches still needed. Example:
     * needPunch 6 with remainDay 7 shows the loss dialog, removes the gift and hides it. Callers
     * return right after a true result.
     */
    private boolean giftLossed(int needPunch){
        boolean isLossGift = false;
        if (needPunch < giftBean.remainDay) {
            TargetGiftDialog.showLossGift(mActivity, GiftUtil.getGift(mTargetBean.id), needPunch);
            StatisticalUtil.onAction("gift_loss");
            GiftUtil.removeGift(mTargetBean.id);
            isLossGift = true;
            mStepView.hideGift();
        }
        return isLossGift;
    }


    /**
     * Until the record icon has been tapped once, starts the shake chain 5 s after the page
     * becomes visible.
     */
    private void checkRecordClick() {
        if (!SPUtils.getInstance().getBoolean("feature_record_click", false)) {
            // One shake chain at a time, however often the page is shown.
            handler.removeMessages(RECORD_ANIMATION);
            handler.sendEmptyMessageDelayed(RECORD_ANIMATION, 5000);
        }
    }

    /**
     * Called from outside; the null check covers calls made before initViews has found the icon.
     */
    public void setSoupImg(int id) {
        if (soup_icon != null) {
            soup_icon.setImageResource(id);
        }
    }

    public void setVisibility(int visibility) {
        if (soup_icon != null) {
            soup_icon.setVisibility(visibility);
        }
    }

    /**
     * Hides this page's red dot on the gift icon.
     */
    public void hideGiftRed() {
        gift_icon_red.setVisibility(View.GONE);
    }

}
