/*
 * Shared helpers for dialogs, coloured text, number display, click throttling, a spinning
 * animation, toasts, the keyboard and dp conversion. Only isFastClick keeps state: one static
 * timestamp shared by every caller.
 */
package com.dorvitix.jizhang.util;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {
    private static final long FAST_CLICK_MS = 500;
    /**
     * Zero means no click has been taken yet, so the first call always passes.
     */
    private static long sLastClickTime;

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The string strId formatted with args, each arg shown in colorId.
     */
    public static CharSequence getHighlineText(Context context, int strId, int colorId, String[] args) {
        // The args first fill the string's format placeholders, and the same strings are then
        // searched for in the result.
        String text = context.getString(strId, (Object[]) args);
        SpannableString spannable = new SpannableString(text);
        int color = context.getResources().getColor(colorId, null);
        for (String arg : args) {
            // Only the first occurrence of each arg is coloured. If the same text appears earlier
            // in the string, for example an arg "1" inside "10", that earlier spot gets the
            // colour.
            int index = text.indexOf(arg);
            if (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), index, index + arg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * At most two decimals and no trailing zeros: 12.5 gives "12.5", 30 gives "30".
     */
    public static String doubleToString(double value) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.005 rounds
        // half-up to "2.01". toPlainString turns 30, which stripTrailingZeros leaves as 3E+1, back
        // into "30".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * True when called again within 500 ms of the last call that returned false.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // With the last taken click at 1000 ms, a call at 1400 returns true and leaves the time at
        // 1000, so a call at 1500 passes.
        if (sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static ObjectAnimator rotateAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setDuration(1000);
        // -1 is ValueAnimator.INFINITE: one full turn per second until the caller cancels the
        // returned animator.
        animator.setRepeatCount(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        return animator;
    }

    public static void showToast(Context context, String msg) {
        ToastUtils.showShort(msg);
    }

    public static void hideSoftInput(View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
