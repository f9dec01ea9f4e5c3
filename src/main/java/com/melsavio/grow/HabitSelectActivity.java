/*
 * Shows habit categories in two tabs, one for the user and one for a child. Each tab is backed by
 * its own lazily created HabitSelectFragment in the same container. The starting tab comes from
 * the "app_user" preference, and every tab switch goes through updateCateType. That method
 * recolours the tabs and then either reuses the cached category list or, when the cache is empty,
 * fetches it through HttpService while a progress, no-network or empty-data layout stands in.
 * Fragments are shown and hidden rather than replaced, so each keeps its view between switches.
 */
package com.melsavio.grow;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;
import com.melsavio.grow.data.bean.CateBean;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.fragment.HabitSelectFragment;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.RequestUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.stat.Stat;
import com.melsavio.grow.util.stat.StatisticalUtil;

import java.util.List;

public class HabitSelectActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "HabitSelect";
    public static final String KEY_TYPE = "type";
    /**
     * These values are also sent as the category type in the request: mCateType + "" gives "0" for
     * self or "1" for kid.
     */
    public static final int TYPE_SELF = 0;
    public static final int TYPE_KID = 1;

    private HabitSelectFragment mAdultFragment;
    private HabitSelectFragment mKidFragment;
    /**
     * Per-tab cache that stays null until a request returns a non-empty list. After that,
     * selecting the tab shows it without a network call.
     */
    private List<CateBean> mAdults;
    private List<CateBean> mKids;
    /**
     * The currently chosen tab, which the request callback compares against to decide whether to
     * display its result.
     */
    private int mCateType = TYPE_SELF;

    private View mLayoutNoNet;
    private View mLayoutDataEmpty;
    private ProgressBar mProgressBar;
    private TextView tv_for_self, tv_for_kid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference defaults to true, so with no stored value the self tab opens first.
        mCateType = SPUtils.getInstance().getBoolean("app_user", true) ?
                TYPE_SELF : TYPE_KID;

        setContentView(R.layout.activity_habit_select);

        initViews();

        // Must come after initViews, because updateCateType sets backgrounds on tv_for_self and
        // tv_for_kid, which are null until then.
        updateCateType(mCateType == TYPE_SELF);
    }


    private void initViews() {
        findViewById(R.id.add_habit_custom).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mLayoutNoNet = findViewById(R.id.layout_no_net);
        mLayoutDataEmpty = findViewById(R.id.layout_data_empty);
        mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.net_refresh).setOnClickListener(this);
        tv_for_self = findViewById(R.id.tv_for_self);
        tv_for_self.setOnClickListener(this);
        tv_for_kid = findViewById(R.id.tv_for_kid);
        tv_for_kid.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_for_self:
                updateCateType(true);
                break;
            case R.id.tv_for_kid:
                updateCateType(false);
                break;
            case R.id.net_refresh:
                // Retry reloads whichever tab is currently chosen.
                updateCateType(mCateType == TYPE_SELF);
                break;
            case R.id.add_habit_custom:
                openHabitEdit(null);
                StatisticalUtil.onAction("custom_target");
                break;
            default:
                break;
        }
    }

    /**
     * Recolours both tabs, then shows the cached fragment and returns early when that tab's list
     * is non-empty. A null or empty cached list falls through to the network check, so it triggers
     * a fresh request.
     */
    private void updateCateType(boolean isSelf) {

        mCateType = isSelf ? TYPE_SELF : TYPE_KID;

        if (isSelf) {
            tv_for_self.setBackgroundResource(R.drawable.target_type_left_blue);
            tv_for_kid.setBackgroundResource(R.drawable.target_type_right_gray);
            tv_for_self.setTextColor(getResources().getColor(R.color.white));
            tv_for_kid.setTextColor(getResources().getColor(R.color.black));
            if (mAdults != null && !mAdults.isEmpty()) {
                showHabitListFragment(mCateType);
                return;
            }
        } else {
            tv_for_self.setBackgroundResource(R.drawable.target_type_left_gray);
            tv_for_kid.setBackgroundResource(R.drawable.target_type_right_blue);
            tv_for_kid.setTextColor(getResources().getColor(R.color.white));
            tv_for_self.setTextColor(getResources().getColor(R.color.black));
            if (mKids != null && !mKids.isEmpty()) {
                showHabitListFragment(mCateType);
                return;
            }
        }


        if (!RequestUtil.isConnected()) {
            showNoInternet();
        } else {
            startRequest();
        }
    }

    private void startRequest() {
        showProgressBar();
        // Captured in a final local because mCateType may change if the user switches tabs before
        // the response arrives.
        final int type = mCateType;
        HttpService.getInstance().startRequest(RequestUtil.getCates(mCateType + "", "zh_CN")
                , new HttpService.CZCallBack<List<CateBean>>() {
                    @Override
                    public void onSuccess(List<CateBean> typeBeans) {
                        // A null or empty response is handled like a failure: the empty layout
                        // appears and the cache stays unset, so the next selection of this tab
                        // requests again.
                        if (typeBeans != null && !typeBeans.isEmpty()) {
                            // The result is stored under the type it was asked for, and shown
                            // only if that tab is still chosen.
                            if (type == TYPE_KID) {
                                mKids = typeBeans;
                            } else if (type == TYPE_SELF) {
                                mAdults = typeBeans;
                            }
                            if (type == mCateType) {
                                showHabitListFragment(type);
                            }
                        } else {
                            showDataEmpty();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        showDataEmpty();
                    }
                });
    }

    /**
     * On first display, the fragment is created with the cached list, which is passed to initData
     * only at creation, and added under the tag "TYPE_SELF" or "TYPE_KID". Later calls only show
     * it and hide the other tab's fragment. commitAllowingStateLoss avoids an
     * IllegalStateException when a response arrives after the state has been saved, at the cost of
     * the transaction possibly not being restored.
     */
    private void showHabitListFragment(int type) {
        hideAllTips();

        switch (type) {
            case TYPE_SELF:
                if (mAdultFragment == null) {
                    mAdultFragment = HabitSelectFragment.newInstance(TYPE_SELF);
                    mAdultFragment.initData(mAdults);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.habit_fragment, mAdultFragment, "TYPE_SELF")
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(mAdultFragment)
                            .commitAllowingStateLoss();
                }
                if (mKidFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(mKidFragment)
                            .commitAllowingStateLoss();
                }
                break;
            case TYPE_KID:
                if (mKidFragment == null) {
                    mKidFragment = HabitSelectFragment.newInstance(TYPE_KID);
                    mKidFragment.initData(mKids);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.habit_fragment, mKidFragment, "TYPE_KID")
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(mKidFragment)
                            .commitAllowingStateLoss();
                }
                if (mAdultFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(mAdultFragment)
                            .commitAllowingStateLoss();
                }
                break;

        }

    }

    /**
     * Unlike showDataEmpty, this leaves the fragment views' visibility unchanged.
     */
    public void showNoInternet() {
        mLayoutNoNet.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    public void showDataEmpty() {
        mLayoutNoNet.setVisibility(View.GONE);
        mLayoutDataEmpty.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // The fragment views are made INVISIBLE, which keeps their layout space, so a previous
        // list does not show alongside the empty layout.
        showTabIndicator(false);
    }

    public void showProgressBar() {
        mLayoutNoNet.setVisibility(View.GONE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideAllTips() {
        mLayoutNoNet.setVisibility(View.GONE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // Restores the fragment views that showDataEmpty made invisible.
        showTabIndicator(true);
    }

    public void showTabIndicator(boolean show) {
        showIndicator(show, mAdultFragment);
        showIndicator(show, mKidFragment);
    }

    private void showIndicator(boolean show, HabitSelectFragment fragment) {
        // getView is null until the fragment's view has been created, for example right after its
        // add transaction is committed, so those fragments are skipped.
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * from is "from_creat" when a template is passed and "from_custom" when data is null. type
     * maps the chosen tab to a Stat constant, but null data always forces Stat.CUSTOM. For
     * example, picking a template on the kid tab gives from_creat and Stat.CHILD, while the custom
     * button passes null and gives from_custom and Stat.CUSTOM.
     */
    public void openHabitEdit(TargetBean data) {

        String from = (data != null) ? "from_creat" : "from_custom";
        String type = (mCateType == TYPE_SELF) ? Stat.MYSELF :
                (mCateType == TYPE_KID) ? Stat.CHILD
                        : Stat.CUSTOM;
        if (data == null) {
            type = Stat.CUSTOM;
        }

        HabitManageActivity.start(this, from, data, type);
    }


}
