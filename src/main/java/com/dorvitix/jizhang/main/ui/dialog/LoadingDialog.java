/*
 * Non-cancellable loading dialog with an animated icon and an optional tip text, tied to the
 * lifecycle of the BaseActivity that creates it. A lifecycle observer records each target state
 * and dismisses the dialog once the activity is destroyed. dismiss uses that recorded state to
 * decide whether closing goes ahead. The icon animation starts during construction and is stopped
 * in onStop.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.util.Utils;

public class LoadingDialog extends Dialog {
    private TextView mTvTip;
    private AnimationDrawable mAnimationDrawable;
    private Lifecycle.State state = null;
    private BaseActivity mActivity;

    public LoadingDialog(BaseActivity activity) {
        super(activity, R.style.LoadingDialog);
        mActivity = activity;

        // The observer is added before init, so state is tracked from construction; it stays null
        // until the first event is delivered.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                state = event.getTargetState();
                if (event.getTargetState() == Lifecycle.State.DESTROYED) {
                    Utils.dismissDialog(LoadingDialog.this);
                }
            }
        });
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView iv = findViewById(R.id.loading_icon);
        mTvTip = findViewById(R.id.tv_loading_tip);
        // The drawable of loading_icon must be an AnimationDrawable, otherwise this cast throws
        // during construction.
        mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        mAnimationDrawable.start();
    }

    public void setMessage(String message) {
        if (mTvTip != null) mTvTip.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog shown again restarts the animation that onStop stopped.
        mAnimationDrawable.start();
    }

    @Override
    protected void onStop() {
        mAnimationDrawable.stop();
        super.onStop();
    }

    @Override
    public void dismiss() {
        // Once the activity is destroyed the dialog is always dismissed. Before that, including
        // while state is still null, it closes only when the activity is set and not finishing.
        if (state == Lifecycle.State.DESTROYED) {
            super.dismiss();
        } else {
            if (mActivity != null && !mActivity.isFinishing())
                super.dismiss();
        }
    }
}
