// Stand-in for the maker's app framework base activity: ads through the SmartAd stand-in,
// analytics as a log line, and VIP from a billing stand-in that answers unpaid.
package com.qixinginc.module.smartapp.base;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.qixinginc.module.smartad.ShowPopupListener;
import com.qixinginc.module.smartad.SmartAd;

public class BaseActivity extends FragmentActivity {
    private static boolean sPaidForTest;
    private SmartAd mAd;

    public interface Listener {
        void onPermissionGranted();
    }

    /**
     * Billing stand-in: unpaid, unless a test sets it.
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public static boolean isVip() {
        return sPaidForTest;
    }

    public SmartAd getAd() {
        if (mAd == null) mAd = new SmartAd(this);
        return mAd;
    }

    public void logEvent(String event) {
        Log.d("analytics", event);
    }

    public void showInterAd(String name) {
        getAd().showPopup(name, null);
    }

    /**
     * Grants at once for a VIP, else after the reward ad completes.
     */
    public void requestVipPermission(String adName, final Listener listener) {
        if (isVip()) {
            listener.onPermissionGranted();
            return;
        }
        getAd().showReward(adName, new ShowPopupListener() {
            @Override
            public void onTaskDone(boolean result) {
                if (result) listener.onPermissionGranted();
            }
        });
    }
}
