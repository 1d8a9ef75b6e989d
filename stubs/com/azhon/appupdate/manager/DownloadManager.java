// Stand-in for the app-update downloader: keeps the APK url/name and only logs the download request.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.util.Log;

public final class DownloadManager {
    private static DownloadManager instance;
    private String apkUrl;
    private String apkName;
    private boolean downloading;

    private DownloadManager() { }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    public static synchronized DownloadManager getInstance() { return instance; }

    public DownloadManager setApkUrl(String url) { apkUrl = url; return this; }
    public DownloadManager setApkName(String name) { apkName = name; return this; }
    public String getApkUrl() { return apkUrl; }
    public boolean isDownloading() { return downloading; }

    /**
     * Only logs and sets the flag in this stub; the library's download() fetches the APK.
     */
    public void download() {
        Log.i("DownloadManager", "download requested: " + apkUrl + " as " + apkName);
        downloading = true;
    }

    public void release() {
        synchronized (DownloadManager.class) { if (instance == this) instance = null; }
        downloading = false;
    }
}
