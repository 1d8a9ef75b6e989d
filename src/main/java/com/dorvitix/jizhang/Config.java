package com.dorvitix.jizhang;

import com.dorvitix.jizhang.pref.SmartPref;

import java.util.TimeZone;

public class Config {
    public static final TimeZone TIME_ZONE = TimeZone.getDefault();
    public static final String UNCATEGORIZED = "未分类";
    public static final String[] CATEGORY_NAME_BLACKLIST = {UNCATEGORIZED};
    public static final int MAIN_CATEGORY_LIMIT = 30;
    public static final int SUB_CATEGORY_LIMIT = 30;

    /**
     * Base URL of the cloud server, kept in the "KEY_SERVER_URL" setting; this machine by default.
     */
    public static String getServerUrl() {
        return SmartPref.getSPUtils().getString("KEY_SERVER_URL", "http://localhost:8765");
    }
}
