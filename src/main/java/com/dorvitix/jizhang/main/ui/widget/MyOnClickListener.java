package com.dorvitix.jizhang.main.ui.widget;

import android.os.SystemClock;
import android.view.View;

import com.dorvitix.jizhang.util.Utils;

/**
 * Drops a click that comes within 500 ms of the last one taken: of this listener, or with
 * shared = true, of every Utils.isFastClick caller.
 */
public abstract class MyOnClickListener implements View.OnClickListener {
    private final boolean mShared;
    private long mLastClickTime;

    public MyOnClickListener() {
        this(false);
    }

    public MyOnClickListener(boolean shared) {
        mShared = shared;
    }

    public abstract void onMyClick(View v);

    @Override
    public void onClick(View v) {
        if (mShared) {
            if (Utils.isFastClick()) return;
        } else {
            long now = SystemClock.elapsedRealtime();
            if (mLastClickTime != 0 && now - mLastClickTime < 500) return;
            mLastClickTime = now;
        }
        onMyClick(v);
    }
}
