/*
 * Inflates one list row and caches its child views by id so an adapter can reuse that row. get
 * takes the holder stored in a recycled convertView's tag, or inflates a new row when there is
 * none, and getView runs findViewById for an id only until it has found a view.
 */
package com.dorvitix.jizhang.util.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final int mLayoutResId;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutResId) {
        mLayoutResId = layoutResId;
        mConvertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // Storing the holder as the tag is what lets get find it again when the list hands this
        // row back as convertView.
        mConvertView.setTag(this);
    }

    /**
     * Reuses convertView when it was inflated from the same layout.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutResId, int position) {
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        // A recycled row from another layout is not reused, because its cached views belong to a
        // different view tree.
        if (holder == null || holder.mLayoutResId != layoutResId) {
            holder = new ViewHolder(context, parent, layoutResId);
        }
        // The position is updated on reuse as well, so it names the row being bound now.
        holder.mPosition = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public int getPosition() {
        return mPosition;
    }
}
