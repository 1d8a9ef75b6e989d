/*
 * getView picks the layout, either the fixed one or CommonSupport's choice for the item, gets a
 * recycled or new ViewHolder for it, and hands holder and item to the subclass's convert. With
 * CommonSupport, the view type and type count also come from it, so rows with different layouts
 * are recycled separately. The list is held as given, not copied, so changes to it show after
 * notifyDataSetChanged.
 */
package com.dorvitix.jizhang.util.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list, with one layout or, through CommonSupport, a layout per item.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mDatas;
    private final int mLayoutId;
    /**
     * Null in the single-layout form; the view type, type count and layout choices all check it to
     * pick between the two forms.
     */
    private final CommonSupport<T> mSupport;

    public interface CommonSupport<T> {
        int getLayoutId(int position, T item);

        int getItemViewType(int position, T item);

        /**
         * Must exceed every value getItemViewType returns, with types counted from 0, as
         * BaseAdapter requires.
         */
        int getViewTypeCount();
    }

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
        mSupport = null;
    }

    public CommonAdapter(Context context, List<T> datas, CommonSupport<T> support) {
        mContext = context;
        mDatas = datas;
        mLayoutId = 0;
        mSupport = support;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * Null out of range, e.g. for a list footer's position.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mSupport == null ? 1 : mSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mSupport == null ? 0 : mSupport.getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = mSupport == null ? mLayoutId : mSupport.getLayoutId(position, item);
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        // convert receives null for a position outside the list.
        convert(holder, item);
        return holder.getConvertView();
    }
}
