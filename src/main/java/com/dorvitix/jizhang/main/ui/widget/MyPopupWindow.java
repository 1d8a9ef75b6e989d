/*
 * A focusable drop-down PopupWindow holding a ListView over the items. Each row is bound through
 * popupConvert, and a tap dismisses the popup before handing the position to onPopupItemClick.
 * show() drops it under the anchor given to the constructor.
 */
package com.dorvitix.jizhang.main.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.util.abslistview.CommonAdapter;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;

import java.util.List;

/**
 * A list of items dropped down under an anchor view; a tap reports the item and closes it.
 */
public abstract class MyPopupWindow<T> extends PopupWindow {
    private final View mAnchor;

    public MyPopupWindow(Activity activity, List<T> items, View anchor) {
        super(activity);
        mAnchor = anchor;
        ListView listView = new ListView(activity);
        listView.setAdapter(new CommonAdapter<T>(activity, items, R.layout.list_item_popup) {
            @Override
            public void convert(ViewHolder holder, T item) {
                popupConvert(holder, item);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so the subclass's code runs with the popup
                // already closed.
                dismiss();
                onPopupItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        // An anchor not yet laid out has width 0; the popup then wraps its content instead of
        // matching the anchor.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a tap outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public abstract void onPopupItemClick(AdapterView<?> parent, View view, int position, long id);

    public abstract void popupConvert(ViewHolder viewHolder, T item);

    public void show() {
        showAsDropDown(mAnchor);
    }
}
