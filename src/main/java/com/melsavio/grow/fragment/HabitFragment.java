/*
 * Shows a swipeable page for each target from DataUtil's list, with a title indicator owned by
 * MainActivity kept in step with the pager, and records the selected target id through DataUtil.
 * onViewCreated wires the views, pager and indicator, restores today's saved id list, then calls
 * initTarget, which reloads targets, picks the page and shows or removes MainActivity's guide.
 * cardOkList, a fixed set of id slots, is kept with the clickAllCard flag and persisted to SPUtils
 * as a comma-joined string plus a day of year; soupUpdate, soupClick and soupCancel keep these and
 * the image on every created page in step. A one-stream SoundPool plays a short sample, and
 * showCheckAnim briefly shows an icon in a LikeView.
 */
package com.melsavio.grow.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.grow.MainActivity;
import com.melsavio.grow.R;
import com.melsavio.grow.data.bean.TargetBean;
import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.ImageUtils;
import com.melsavio.grow.util.RxUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.UIUtil;
import com.melsavio.grow.widget.ClipPagerTitleView;
import com.melsavio.grow.widget.CommonNavigator;
import com.melsavio.grow.widget.MagicIndicator;
import com.melsavio.grow.widget.SoupDialog;
import com.jaren.lib.view.LikeView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HabitFragment extends Fragment implements View.OnClickListener {
    private LikeView mLv;
    private ViewPager mViewPager;
    /**
     * Target of the visible page, set by initTarget and by onPageSelected.
     */
    private TargetBean mTargetBean;
    private TargetPageAdapter targetPageAdapter;
    private SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load, needed by play to start the sound.
     */
    private int voiceId;

    public static HabitFragment newInstance() {
        return new HabitFragment();
    }

    public HabitFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_habit, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView sets mViewPager and magicIndicator that initViewPager uses, and
        // initSoupData must fill cardOkList before initTarget's soupUpdate prunes it.
        initView(view);
        initViewPager();
        initSoupData();
        initTarget(null);
        getHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    void initSoupData() {
        // A stored day of 0 (the default) means no ids were saved, so the array stays all zero.
        int day = SPUtils.getInstance().getInt("all_card_day", 0);
        if (day != 0) {
            int current_day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (day == current_day) {
                // The saved ids are restored only if they were saved on the current day of year.
                cardOkList = stringToIntArry(SPUtils.getInstance().getString("all_card_target", ""));
            }
        }
    }

    void initView(View view) {
        mLv = view.findViewById(R.id.lv);
        mViewPager = view.findViewById(R.id.view_pager);
        magicIndicator = ((MainActivity) getActivity()).getTargetIndicator();
        initSoundPool();
    }

    /**
     * 用于更新UI数据变化
     * @param targetBean 当targetBean != null 时更新UI，并将ViewPage 切换到targetBean对应的页面
     *                   否则保持当前页面；当targetList为空时显示引导
     */
    public void initTarget(@Nullable TargetBean targetBean) {
        // Rebuilds the list in place so both adapters, which read targetBeanList directly, see the
        // new data; a null list from DataUtil leaves it empty.
        targetBeanList.clear();
        List<TargetBean> targetList = DataUtil.getTargetList();
        if (targetList != null) {
            targetBeanList.addAll(targetList);
        }
        if (targetPageAdapter != null) {
            // The adapter's getItemPosition returns POSITION_NONE, so this recreates every page
            // from the new list.
            targetPageAdapter.notifyDataSetChanged();
        }
        if (mIndicatorAdapter != null) {
            mIndicatorAdapter.notifyDataSetChanged();
        }
        Logger.e("initTarget = " + targetBeanList);
        if (targetBeanList.isEmpty()) {
            ((MainActivity)getActivity()).showGuide();
            // With no targets the stored current id is reset to 0.
            DataUtil.setCurrentTargetId(0);
        } else {
            ((MainActivity)getActivity()).removeGuide();
            if (targetBean != null) {
                // The loop has no break, so if two targets share the id the last one wins; with no
                // match the pager keeps its current index.
                for (int i = 0; i < targetBeanList.size(); i++) {
                    if (targetBeanList.get(i).id == targetBean.id) {
                        mViewPager.setCurrentItem(i);
                    }
                }
            }
            // Reads the index after any setCurrentItem above, so mTargetBean matches the shown
            // page.
            mTargetBean = targetBeanList.get(mViewPager.getCurrentItem());
            if (mTargetBean != null) {
                DataUtil.setCurrentTargetId(mTargetBean.id);
            }
        }
        // Drops saved ids whose targets no longer exist and refreshes the image on the pages.
        soupUpdate();
    }

    public TargetBean getmTargetBean() {
        return mTargetBean;
    }

    public void hideReport() {
        setSoupVisibility(View.VISIBLE);

    }

    /**
     * An empty icon name falls back to "icon_001"; names containing "http" are loaded with
     * Picasso's blocking get, others are resolved to a resource id via DataUtil.getMipId. Any
     * error in map is replaced by the default_habit drawable, which is loaded when this chain is
     * built, before any work runs. The LikeView is shown checked with the icon and hidden again
     * 1300 ms later.
     */
    public void showCheckAnim(String icon) {
        Observable
                .just(TextUtils.isEmpty(icon) ? "icon_001" : icon)
                .map(new Function<String, Drawable>() {
                    @Override
                    public Drawable apply(String icon) throws Exception {

                        return icon.contains("http") ? ImageUtils.bitmap2Drawable(Picasso.get().load(icon).get()) : getResources().getDrawable(DataUtil.getMipId(icon));
                    }
                })
                .onErrorReturnItem(getResources().getDrawable(R.drawable.default_habit))
                .compose(RxUtil.<Drawable>schedule())
                .subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable drawable) throws Exception {
                        mLv.setVisibility(View.VISIBLE);
                        mLv.setCheckedIcon(drawable);
                        mLv.setDefaultIcon(drawable);
                        mLv.setChecked(true);
                        mLv.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                mLv.setVisibility(View.GONE);
                            }
                        }, 1300);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * One concurrent stream means only one instance of the sound plays at a time; load is
     * asynchronous, so a play call before loading finishes may stay silent.
     */
    void initSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // SoundPool 对象的最大并发流数为1
        builder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();
        voiceId = soundPool.load(getActivity(), R.raw.card_key, 1);
    }

    @Override
    public void onDestroyView() {
        // initView builds a new pool for the next view.
        soundPool.release();
        super.onDestroyView();
    }

    /**
     * 播放音效
     */
    void play() {
        // Full volume on both channels, priority 1, loop 0 (play once), normal rate 1.
        soundPool.play(voiceId, 1f, 1f, 1, 0, 1f);
    }

    SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            //这里可以得到初始化完成的音效
            if (status == 0) {
                soundPool.play(voiceId, 1f, 1f, 1, 0, 1f);
            }
        }
    };

    //----------------鸡汤------------
    public boolean clickAllCard = false;
    /**
     * Slots of target ids, with 0 marking an empty slot.
     */
    public int[] cardOkList = new int[DataUtil.MAX_TARGET];
    private List<TargetBean> targetBeanList = new ArrayList<>();

    /**
     * Clears every slot whose id is not in targetBeanList, then sets clickAllCard if any slot is
     * still positive. Example with ids {3,5} in the list: slots [5,7,0] become [5,0,0] and the
     * flag is set. The pruned array is always saved, and every page gets the clicked or plain
     * image.
     */
    public void soupUpdate() {
        for (int i = 0; i < DataUtil.MAX_TARGET; i++) {
            boolean isEx = false;
            for (TargetBean t : targetBeanList) {
                if (t.id == cardOkList[i]) {
                    isEx = true;
                }
            }
            if (isEx == false) {
                cardOkList[i] = 0;
            }
            if (cardOkList[i] > 0) {
                clickAllCard = true;
            }
        }
        SPUtils.getInstance().put("all_card_target", intArrayToString(cardOkList));
        if (clickAllCard) {
            setSoupImg(R.drawable.chicken_soup_click);
        } else {
            setSoupImg(R.drawable.chicken_soup);
        }
    }

    /**
     * Writes id into the first empty slot only, with no duplicate check, and does nothing if every
     * slot is full. Only the first id recorded while the flag is false shows the dialog (when
     * animation is true) and saves the day and array; later ids change the array without saving
     * it.
     */
    public void soupClick(int id, boolean animation) {
        for (int i = 0; i < DataUtil.MAX_TARGET; i++) {
            if (cardOkList[i] == 0) {
                cardOkList[i] = id;
                if (clickAllCard == false) {
                    if (animation) {
                        SoupDialog.create(getActivity()).show();
                    }
                    clickAllCard = true;
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    SPUtils.getInstance().put("all_card_day", day);
                    SPUtils.getInstance().put("all_card_target", intArrayToString(cardOkList));
                }

                setSoupImg(R.drawable.chicken_soup_click);
                break;
            }
        }

    }

    /**
     * Empties every slot holding id; only when no slot is left non-zero does it clear the flag,
     * drop the saved day, save the empty array and reset the image.
     */
    public void soupCancel(int id) {

        boolean soup = false;
        for (int i = 0; i < DataUtil.MAX_TARGET; i++) {
            if (cardOkList[i] == id) {
                cardOkList[i] = 0;
            }
            if (cardOkList[i] != 0) {
                soup = true;
            }
        }
        if (soup == false) {
            clickAllCard = false;
            SPUtils.getInstance().remove("all_card_day");
            SPUtils.getInstance().put("all_card_target", intArrayToString(cardOkList));
            setSoupImg(R.drawable.chicken_soup);

        }

    }

    /**
     * True if the flag is set or any slot holds a positive id.
     */
    public boolean soupIsShow() {
        if (clickAllCard == false) {
            boolean show = false;
            for (int i = 0; i < DataUtil.MAX_TARGET; i++) {
                if (cardOkList[i] > 0) {
                    show = true;
                    break;
                }
            }
            return show;
        } else {
            return true;
        }
    }

    private MagicIndicator magicIndicator;
    CommonNavigator.CommonNavigatorAdapter mIndicatorAdapter;

    private void initViewPager() {
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than the activity.
        targetPageAdapter = new TargetPageAdapter(getActivity(), getChildFragmentManager());
        mViewPager.setAdapter(targetPageAdapter);
        initMagicIndicator();
    }

    private void initMagicIndicator() {
        magicIndicator.setBackgroundResource(R.drawable.round_indicator_bg);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(mIndicatorAdapter = new CommonNavigator.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Title count follows targetBeanList, so notifying this adapter after initTarget
                // rebuilds the titles.
                return targetBeanList == null ? 0 : targetBeanList.size();
            }

            @Override
            public CommonNavigator.IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setTextColor(Color.parseColor("#50000000"));
                clipPagerTitleView.setClipColor(Color.BLACK);
                clipPagerTitleView.setText(targetBeanList.get(index).title);
                clipPagerTitleView.setTextSize(42);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager, which in turn updates the indicator
                        // through the page listener below.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public CommonNavigator.IPagerIndicator getIndicator(Context context) {
                MagicIndicator.LinePagerIndicator indicator = new MagicIndicator.LinePagerIndicator(context);
                float border = UIUtil.dp2px(1);
                // Line height is 31dp minus a 1dp border on each side, i.e. 29dp in pixels; a
                // radius of half that height rounds the ends fully, and the 3-border offset shifts
                // it vertically.
                float lineHeight = UIUtil.dp2px(31) - border * 2;
                indicator.setLineHeight(lineHeight);
                indicator.setRoundRadius(lineHeight / 2);
                indicator.setYOffset(border * 3);
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                Logger.e("onPageSelected: " + position);
                magicIndicator.onPageSelected(position);
                // Keeps mTargetBean and DataUtil's current id in step with swipes as well as with
                // initTarget.
                mTargetBean = targetBeanList.get(position);
                DataUtil.setCurrentTargetId(mTargetBean.id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Joins exactly MAX_TARGET entries with commas and no trailing comma; with three slots [5,0,0]
     * gives "5,0,0".
     */
    private String intArrayToString(int[] intarray) {
        String stringValue = "";
        for (int i = 0; i < DataUtil.MAX_TARGET; i++) {
            stringValue += intarray[i];
            if (i != DataUtil.MAX_TARGET - 1) {
                stringValue += ",";
            }
        }
        return stringValue;
    }

    /**
     * An empty string yields MAX_TARGET zeros; otherwise the array length equals the number of
     * comma-separated parts, and a part that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int[] stringToIntArry(String value) {
        int[] intArr = new int[DataUtil.MAX_TARGET];
        if (!TextUtils.isEmpty(value)) {
            String[] str_arry = value.split(",");
            intArr = new int[str_arry.length];
            for (int i = 0; i < str_arry.length; i++) {
                intArr[i] = Integer.parseInt(str_arry[i]);
            }
        }

        return intArr;
    }

    private void setSoupImg(int imgid) {
        // Reaches pages through the adapter's mFragments, looking them up by positions 0 to
        // size-1; with no page created yet there is nothing to update.
        int frgmentNum = targetPageAdapter.mFragments.size();
        if (frgmentNum == 0) {
            return;
        }
        for (int i = 0; i < frgmentNum; i++) {
            TargetPageFragment frgment = (TargetPageFragment) targetPageAdapter.mFragments.get(i);
            frgment.setSoupImg(imgid);
        }
    }
    public void setSoupVisibility(int visibility) {
        int frgmentNum = targetPageAdapter.mFragments.size();
        if (frgmentNum == 0) {
            return;
        }
        for (int i = 0; i < frgmentNum; i++) {
            TargetPageFragment frgment = (TargetPageFragment) targetPageAdapter.mFragments.get(i);
            frgment.setVisibility(visibility);
        }
    }
    public void hideGiftRed(){
        int frgmentNum = targetPageAdapter.mFragments.size();
        if (frgmentNum == 0) {
            return;
        }
        for (int i = 0; i < frgmentNum; i++) {
            TargetPageFragment frgment = (TargetPageFragment) targetPageAdapter.mFragments.get(i);
            frgment.hideGiftRed();
        }
    }

    /**
     * Every page built by getItem is recorded in mFragments by position so the outer fragment can
     * push soup image, visibility and gift changes to it.
     */
    public class TargetPageAdapter extends FragmentStatePagerAdapter {
        public Map<Integer, Fragment> mFragments = new HashMap<>();
        private Context mActivity;

        public TargetPageAdapter(Activity activity, FragmentManager fragmentManager) {
            super(fragmentManager);
            mActivity = activity;
        }

        @Override
        public int getCount() {
            return targetBeanList != null ? targetBeanList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return targetBeanList.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            TargetPageFragment fragment = TargetPageFragment.newInstance(targetBeanList.get(position));
            // A later getItem for the same position replaces the earlier entry; destroyItem does
            // not remove entries.
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Also detaches the page fragment's view from the pager container after the base class
            // removes the fragment.
            container.removeView(((Fragment) object).getView());
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every item as changed makes notifyDataSetChanged rebuild all pages, so
            // edits to targetBeanList always show.
            return POSITION_NONE;
        }
    }

    private int frgmtHeight;

    /**
     * Returns 0 until the posted measurement has run; each call made while the value is still 0
     * posts another measurement.
     */
    public int getHeight() {
        if (frgmtHeight == 0) {
            getFragmentHeight();
        }
        return frgmtHeight;
    }

    private void getFragmentHeight() {
        // Posting to the pager defers the read until the view has been laid out, so
        // getMeasuredHeight has a real value.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                frgmtHeight = getView().getMeasuredHeight();
            }
        });
    }

}
