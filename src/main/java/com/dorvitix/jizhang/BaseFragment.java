/*
 * Base for the app's fragments: it keeps the host activity as a BaseActivity and drops EventBus
 * registrations together with the view.
 */
package com.dorvitix.jizhang;

import android.content.Context;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host throws ClassCastException here.
        mActivity = (BaseActivity) context;
    }

    /**
     * A fragment that subscribed while making its view stops receiving events with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void logEvent(String event) {
        // Works only once attached, since mActivity is set in onAttach.
        mActivity.logEvent(event);
    }
}
