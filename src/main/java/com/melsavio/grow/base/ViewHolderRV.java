/*
 * A view holder that caches its item's views by id and offers chained helpers to set text and
 * click listeners.
 */
package com.melsavio.grow.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolderRV extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolderRV(View itemView) {
        super(itemView);
    }

    /**
     * The first call for an id finds the view and keeps it, and later calls return the kept one. A
     * missing id gives null and is looked up again each time. The cast is unchecked, so a wrong
     * type fails where the result is assigned.
     */
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * The id must name a TextView or a subclass of it.
     */
    public ViewHolderRV setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolderRV setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
