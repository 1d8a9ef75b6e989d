/*
 * Builds per-main-category totals for one type of one book, for the current month or, when that
 * month has none of that type, for the month of the latest record of that type.
 * CategoryStatThread.queryRecords fetches the records, and CategoryStatThread.sumByMain groups
 * them into SimpleCategoryStat rows. They are also summed into a grand total. The result is
 * written as JSON to CachePref and then passed to onTaskDone, which runs on this worker thread
 * after onTaskStarted ran on the caller's.
 */
package com.dorvitix.jizhang.main.data.thread;

import android.content.Context;

import com.dorvitix.jizhang.Config;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.main.data.model.SimpleCategoryStat;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.pref.CachePref;
import com.dorvitix.jizhang.util.TimeUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

/**
 * The home page's per-main-category totals of one type for the current month or, when it has no
 * records, for the latest month that has. The result is also cached in CachePref.
 */
public class SimpleCategoryStatThread extends Thread {
    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;

    public interface CallBack {
        void onTaskStarted();

        /**
         * hasDataCalendar is the month shown, or null when the book has no record of this type.
         */
        void onTaskDone(double totalPrice, List<SimpleCategoryStat> categoryList, Calendar hasDataCalendar);
    }

    public SimpleCategoryStatThread(Context context, CallBack callBack, UserAccountsTable userAccounts, int accountsType) {
        mContext = context;
        mCallBack = callBack;
        mUserAccounts = userAccounts;
        mAccountsType = accountsType;
    }

    @Override
    public synchronized void start() {
        mCallBack.onTaskStarted();
        super.start();
    }

    @Override
    public void run() {
        // monthTs starts as the current time and is replaced by the latest record's time when
        // falling back, so it names the month whose records are in hand.
        long monthTs = System.currentTimeMillis();
        List<AccountsTable> records = CategoryStatThread.queryRecords(mUserAccounts, mAccountsType,
                TimeUtils.getMonthStart(monthTs), TimeUtils.getMonthEndTime(monthTs));
        Calendar hasDataCalendar = null;
        // Example: if nothing of this type falls in the current month but the newest such record
        // is in an earlier month, the query moves to that whole month. The newest record is found
        // by descending accountsTs within the same book and type.
        if (records.isEmpty()) {
            AccountsTable latest = MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                    AccountsTableDao.Properties.AccountsUUID.eq(mUserAccounts.getUUID()),
                    AccountsTableDao.Properties.AccountsType.eq(mAccountsType))
                    .orderDesc(AccountsTableDao.Properties.AccountsTs).limit(1).unique();
            // When the book has no record of this type at all, records stays empty and
            // hasDataCalendar stays null.
            if (latest != null) {
                monthTs = latest.getAccountsTs();
                records = CategoryStatThread.queryRecords(mUserAccounts, mAccountsType,
                        TimeUtils.getMonthStart(monthTs), TimeUtils.getMonthEndTime(monthTs));
            }
        }
        if (!records.isEmpty()) {
            // The calendar is built only when there are records; it carries monthTs in
            // Config.TIME_ZONE so the receiver can read the month from it.
            hasDataCalendar = Calendar.getInstance(Config.TIME_ZONE);
            hasDataCalendar.setTimeInMillis(monthTs);
        }
        List<SimpleCategoryStat> categoryList = CategoryStatThread.sumByMain(mContext, mUserAccounts, mAccountsType,
                records, SimpleCategoryStat::new);
        double totalPrice = 0;
        for (AccountsTable record : records) {
            totalPrice += record.getPrice();
        }
        // Type 0 is cached under the out key and every other type under the in key. The cache is
        // written even when nothing was found, storing a zero total and whatever sumByMain
        // returned, together with the book's id.
        if (mAccountsType == 0) {
            CachePref.CacheModelSimpleOutCategoryStat cache = new CachePref.CacheModelSimpleOutCategoryStat();
            cache.userAccountsId = mUserAccounts.getId();
            cache.totalPrice = totalPrice;
            cache.categoryList = categoryList;
            CachePref.getSPUtils().put("simple_out_category_stat", new Gson().toJson(cache));
        } else {
            CachePref.CacheModelSimpleInCategoryStat cache = new CachePref.CacheModelSimpleInCategoryStat();
            cache.userAccountsId = mUserAccounts.getId();
            cache.totalPrice = totalPrice;
            cache.categoryList = categoryList;
            CachePref.getSPUtils().put("simple_in_category_stat", new Gson().toJson(cache));
        }
        mCallBack.onTaskDone(totalPrice, categoryList, hasDataCalendar);
    }
}
