/*
 * Shows a LoadingDialog, with an optional message, then runs a NonBlockTask whose onBackgroundDone
 * first dismisses the dialog and then lets the base class decide whether the UI runnable runs.
 */
package com.dorvitix.jizhang.util;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.main.ui.dialog.LoadingDialog;

/**
 * A NonBlockTask that shows a LoadingDialog until the background runnable returns.
 */
public class LoadingActivityTask {
    public static void start(BaseActivity activity, Runnable background, Runnable ui, Class<?> lock) {
        start(activity, background, ui, lock, null);
    }

    public static void start(BaseActivity activity, Runnable background, Runnable ui, Class<?> lock, String message) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
        new NonBlockTask(background, ui, lock) {
            @Override
            protected void onBackgroundDone() {
                // The dialog is dismissed on the main thread before the UI runnable, even when
                // that runnable was cancelled.
                Utils.dismissDialog(dialog);
                super.onBackgroundDone();
            }
        }.start();
    }
}
