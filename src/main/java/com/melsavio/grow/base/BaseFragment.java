/*
 * Gives pages a hook for becoming visible. The pager's hint may arrive before or after the view
 * exists, and the view flag makes onVisableChange run only once the views are set up, either from
 * onViewCreated or from a later hint. isFirst is true only on the first call.
 */
package com.melsavio.grow.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a pager: its layout, its views, and a call each time it becomes visible to the user.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected boolean isVisible;
    private boolean isFirstVisible = true;
    private boolean isViewCreated;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    /**
     * The page has become visible to the user; isFirst the first time.
     */
    protected void onVisableChange(boolean isFirst) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast fails.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Set after initViews, so a hint that arrived earlier is only stored by the superclass and
        // is acted on just below.
        isViewCreated = true;
        if (getUserVisibleHint()) {
            changeVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated) {
            changeVisible(isVisibleToUser);
        }
    }

    private void changeVisible(boolean visible) {
        // isVisible follows both showing and hiding, but the hook runs only on showing.
        isVisible = visible;
        if (visible) {
            onVisableChange(isFirstVisible);
            isFirstVisible = false;
        }
    }
}
