/*
 * Holds process-wide shared objects for network work: one OkHttpClient with a 5 s connect and 15 s
 * read timeout, a pool of three worker threads, and a Handler that posts work to the main thread.
 */
package com.dorvitix.jizhang.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpManager {
    private static final ExecutorService FIXED_POOL = Executors.newFixedThreadPool(3);
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private static Handler sMainHandler;

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static ExecutorService getFixedPool() {
        return FIXED_POOL;
    }

    public static synchronized Handler getMainHandler() {
        // Built lazily and rebuilt whenever its looper is not the current main looper;
        // synchronized so two threads cannot each build one.
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
