package com.dorvitix.jizhang;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's activity base: start and finish transitions, and a check of the intent's extras.
 */
public class BaseActivity extends com.qixinginc.module.smartapp.base.BaseActivity {
    /**
     * A closed screen stops receiving the events it subscribed to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void startActivityByAlphaAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityByRightTransferAnim(Intent intent) {
        startActivityByRightTransferAnim(intent, true);
    }

    /**
     * The caller stays open; anim false starts without a transition.
     */
    public void startActivityByRightTransferAnim(Intent intent, boolean anim) {
        startActivity(intent);
        if (anim) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Finishes at once; anim false skips the closing transition.
     */
    public void forceFinish(boolean anim) {
        finish();
        if (!anim) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * False, and the activity finishes, when the intent's extras cannot be read.
     */
    public boolean verifyIntent() {
        try {
            if (getIntent().getExtras() != null) {
                getIntent().getExtras().size();
            }
            return true;
        } catch (RuntimeException e) {
            finish();
            return false;
        }
    }
}
