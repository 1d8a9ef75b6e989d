/*
 * Wraps the "smart_pref" SharedPreferences store with typed put overloads and a boolean getter,
 * looking the store up on each call.
 */
package com.dorvitix.jizhang.pref;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;

/**
 * App settings. Per-user values use userCombineKey.
 */
public class SmartPref {
    public static SPUtils getSPUtils() {
        return SPUtils.getInstance("smart_pref");
    }

    public static void put(String key, long value) {
        getSPUtils().put(key, value);
    }

    public static void put(String key, int value) {
        getSPUtils().put(key, value);
    }

    public static void put(String key, boolean value) {
        getSPUtils().put(key, value);
    }

    public static void put(String key, String value) {
        getSPUtils().put(key, value);
    }

    /**
     * The key joined with the logged-in user's id; the key alone while logged out.
     */
    public static String userCombineKey(String key) {
        // With no KEY_IS_LOGIN stored, the read defaults to false and the bare key is used.
        if (!getSPUtils().getBoolean("KEY_IS_LOGIN")) {
            return key;
        }
        // For key "A" and user id "42" the result is "A_42"; a login with no stored id gives "A_".
        return key + "_" + getSPUtils().getString("KEY_USER_ID", "");
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSPUtils().getBoolean(key, defValue);
    }
}
