package com.dorvitix.jizhang.util;

import com.dorvitix.jizhang.util.okhttp.OkHttpManager;

/**
 * Runs the background runnable on a new thread while holding the lock class's monitor, then
 * posts the UI runnable to the main thread unless the background one cancelled it.
 */
public class NonBlockTask {
    private final Runnable mBackground;
    private final Runnable mUi;
    private final Class<?> mLock;

    public abstract static class CanCancelUiRunnable implements Runnable {
        private volatile boolean mUiCancelled;

        public void cancelUiRunnable() {
            mUiCancelled = true;
        }
    }

    public NonBlockTask(Runnable background, Runnable ui, Class<?> lock) {
        mBackground = background;
        mUi = ui;
        mLock = lock;
    }

    public static void start(Runnable background, Runnable ui, Class<?> lock) {
        new NonBlockTask(background, ui, lock).start();
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    mBackground.run();
                }
                OkHttpManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onBackgroundDone();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread once the background runnable has returned.
     */
    protected void onBackgroundDone() {
        if (!(mBackground instanceof CanCancelUiRunnable) || !((CanCancelUiRunnable) mBackground).mUiCancelled) {
            mUi.run();
        }
    }
}
