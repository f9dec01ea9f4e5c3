/*
 * A RecyclerView adapter for lists whose items all use one layout. Each holder is inflated from
 * mLayoutId, and binding hands the element at that position to the subclass's convert.
 */
package com.melsavio.grow.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * One item layout for each element of the list; convert binds an element to its views.
 */
public abstract class CommonAdapterRV<T> extends RecyclerView.Adapter<ViewHolderRV> {
    protected Context mContext;
    /**
     * This is the caller's list itself, not a copy, so changes to it appear once the adapter is
     * notified.
     */
    protected List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapterRV(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolderRV holder, T t);

    @Override
    public ViewHolderRV onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderRV(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderRV holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }
}
