// Stand-in for the maker's ad module: no ads. Banners stay empty, interstitials report done(false),
// and the blank reward ad completes (done(true)).
package com.qixinginc.module.smartad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class SmartAd {
    public SmartAd(Activity activity) {
    }

    public void loadPopup(String name) {
        Log.d("SmartAd", "loadPopup " + name);
    }

    public void loadBanner(String name, FrameLayout container) {
        Log.d("SmartAd", "loadBanner " + name);
    }

    public void showPopup(String name, ShowPopupListener listener) {
        report(listener, false);
    }

    public void showReward(String name, ShowPopupListener listener) {
        report(listener, true);
    }

    private static void report(final ShowPopupListener listener, final boolean result) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskDone(result);
            }
        });
    }

    public static void resetState() {
    }
}
