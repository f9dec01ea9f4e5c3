/*
 * Builds one vertical list from the categories handed in through initData: a title row for each
 * category, then one clickable row per preset target. A click passes that target to the hosting
 * HabitSelectActivity's openHabitEdit. newInstance stores the user type under
 * HabitSelectActivity.KEY_TYPE in the arguments, but the rows come only from mCates. So initData
 * has to be called before the view is created, or the list stays empty.
 */
package com.melsavio.grow.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.grow.HabitSelectActivity;
import com.melsavio.grow.R;
import com.melsavio.grow.data.bean.CateBean;
import com.melsavio.grow.data.bean.TargetBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of one user type, each with its presets; a preset opens the target editor.
 */
public class HabitSelectFragment extends Fragment {
    /**
     * Starts empty, so onViewCreated adds no rows when initData was never called.
     */
    private List<CateBean> mCates = new ArrayList<>();

    public static HabitSelectFragment newInstance(int type) {
        HabitSelectFragment fragment = new HabitSelectFragment();
        Bundle args = new Bundle();
        args.putInt(HabitSelectActivity.KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void initData(List<CateBean> cates) {
        mCates = cates;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_habit_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout list = view.findViewById(R.id.cate_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (CateBean cate : mCates) {
            TextView title = (TextView) inflater.inflate(R.layout.item_cate_title, list, false);
            title.setText(cate.title);
            list.addView(title);
            // cate.targets is looped over directly, so every category handed in needs a non-null
            // targets list.
            for (TargetBean target : cate.targets) {
                TextView preset = (TextView) inflater.inflate(R.layout.item_cate_target, list, false);
                preset.setText(target.title);
                // Requires the fragment to be hosted by a HabitSelectActivity, because
                // getActivity() is cast to it when a preset is clicked.
                preset.setOnClickListener(v -> ((HabitSelectActivity) getActivity()).openHabitEdit(target));
                list.addView(preset);
            }
        }
    }
}
