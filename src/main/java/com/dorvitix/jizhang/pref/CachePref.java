/*
 * Gives a separate "cache_pref" SharedPreferences store and two plain holders, one for expense
 * totals and one for income totals. Each holder keeps a total, a per-category list, and the user
 * accounts id the numbers were computed for.
 */
package com.dorvitix.jizhang.pref;

import com.blankj.utilcode.util.SPUtils;
import com.dorvitix.jizhang.main.data.model.SimpleCategoryStat;

import java.util.List;

/**
 * Last computed home stats, shown while fresh ones load.
 */
public class CachePref {
    public static SPUtils getSPUtils() {
        return SPUtils.getInstance("cache_pref");
    }

    public static class CacheModelSimpleOutCategoryStat {
        public long userAccountsId;
        public double totalPrice;
        public List<SimpleCategoryStat> categoryList;
    }

    public static class CacheModelSimpleInCategoryStat {
        public long userAccountsId;
        public double totalPrice;
        public List<SimpleCategoryStat> categoryList;
    }
}
