/*
 * Displays the guide screen: one button opens HabitSelectActivity, and the license text turns its
 * underlined parts into grey clickable links. onViewCreated wires the button, sends a
 * registration, purchase and app_start event when ChannelUtil's channel check passes, then builds
 * the link text.
 */
package com.melsavio.grow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.grow.HabitSelectActivity;
import com.melsavio.grow.ManagerInfoActivity;
import com.melsavio.grow.R;
import com.melsavio.grow.util.ChannelUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HabitGuideFragment extends Fragment implements View.OnClickListener {

    public static HabitGuideFragment newInstance() {
        return new HabitGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(R.layout.fragment_habit_guide, container, false);
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.habit_guide_for_adult).setOnClickListener(this);
        if(ChannelUtil.isTouTiao()){
            toutiaoEvent();
        }
        updateLicenseSpannable(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), HabitSelectActivity.class);
        // Any view other than the adult button keeps the "click_child" action; the adult button
        // also stores app_user as true.
        String action = "click_child";
        switch (v.getId()) {
            case R.id.habit_guide_for_adult:
                action="click_myself";
                SPUtils.getInstance().put("app_user",true);
                break;
        }
        // The action is recorded only while first_creat is true, which is also the default when
        // the key is unset; both paths start HabitSelectActivity.
        boolean isFirst=SPUtils.getInstance().getBoolean("first_creat",true);
        if(isFirst){
            StatisticalUtil.onAction(action);
        }
        startActivity(intent);
    }

    private void toutiaoEvent(){
        EventUtils.setRegister("weixin", true);
        // Fixed argument values passed to EventUtils unchanged.
        EventUtils.setPurchase("zhifibao", "dafjdk", "fajkd", 1, "zhifubao", "fahdj", true, 90);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("selectUserTarget", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends app_start with selectUserTarget set to 0.
        AppLogNewUtils.onEventV3("app_start", jsonObject);
    }

    private void updateLicenseSpannable(View root){
        // The HTML string's underline spans mark where the links go; their ranges are read from
        // this original spannable.
        Spannable spannable = (Spannable) Html.fromHtml(getString(R.string.notice_for_user));
        UnderlineSpan[] spans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);

        SpannableStringBuilder style = new SpannableStringBuilder(spannable);
        // Drops every span in the copy, underlines included, so only the click and color spans
        // added below remain.
        style.clearSpans();

        for (int i = 0, n=spans.length; i < n; i++) {
            final UnderlineSpan underlineSpan = spans[i];
            // Each link is identified by the position i of its underline span in the getSpans
            // array, which ClickSpan maps to a page.
            ClickSpan clickSpan = new ClickSpan(i);
            style.setSpan(clickSpan, spannable.getSpanStart(underlineSpan), spannable.getSpanEnd(underlineSpan),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff989898);
            style.setSpan(foregroundColorSpan, spannable.getSpanStart(underlineSpan), spannable.getSpanEnd(underlineSpan),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView license = root.findViewById(R.id.habit_license);
        license.setText(style);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        license.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private class ClickSpan extends ClickableSpan {

        int mIndex;

        public ClickSpan(int index) {
            mIndex = index;
        }


        @Override
        public void onClick(View widget) {
            // Index 0 opens the license page and index 1 the terms page; any other index does
            // nothing.
            switch (mIndex) {
                case 0: {
                    ManagerInfoActivity.startManagerInfo(getActivity(), R.string.menu_license);
                    break;
                }
                case 1: {
                    ManagerInfoActivity.startManagerInfo(getActivity(), R.string.menu_terms_conditions);
                    break;
                }
            }
        }
    }
}
