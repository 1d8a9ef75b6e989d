/*
 * Builds category statistics on a background thread for a book's records of one type between two
 * times. run queries the records, falls back to another month when the first month view is empty,
 * and totals them per main category through sumByMain. It then splits each main category into sub
 * category totals. onTaskStarted fires on the caller's thread in start and onTaskDone on the
 * worker, and every row carries the overall total so a share is price / totalPrice.
 */
package com.dorvitix.jizhang.main.data.thread;

import android.content.Context;
import android.text.TextUtils;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.main.data.model.CategoryManage;
import com.dorvitix.jizhang.main.data.model.CategoryStat;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTableDao;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTableDao;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Sums a book's records of one type in [startTs, endTs] by main category and, under each, by sub
 * category, largest first.
 */
public class CategoryStatThread extends Thread {
    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;
    private final long mStartTs;
    private final long mEndTs;
    /**
     * 0 unless set; the fallback in run applies only while it is 0.
     */
    private int mCurrSelectDateType;
    /**
     * null unless setMonthCalendarList is called; while null the fallback is off.
     */
    private List<Calendar> mMonthCalendarList;

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(double totalPrice, LinkedHashMap<CategoryStat, List<CategoryStat>> mainName2CategoryStatListMap,
                        List<AccountsTable> accountsTableList, Calendar hasDataCalendar);
    }

    public CategoryStatThread(Context context, CallBack callBack, UserAccountsTable userAccounts, int accountsType, long startTs, long endTs) {
        mContext = context;
        mCallBack = callBack;
        mUserAccounts = userAccounts;
        mAccountsType = accountsType;
        mStartTs = startTs;
        mEndTs = endTs;
    }

    public void setCurrSelectDateType(int currSelectDateType) {
        mCurrSelectDateType = currSelectDateType;
    }

    /**
     * Given on the first load only: when the selected month (date type 0) has no records, the
     * newest month of the list that has records is summed instead, and returned as
     * hasDataCalendar.
     */
    public void setMonthCalendarList(List<Calendar> monthCalendarList) {
        mMonthCalendarList = monthCalendarList;
    }

    @Override
    public synchronized void start() {
        mCallBack.onTaskStarted();
        super.start();
    }

    @Override
    public void run() {
        List<AccountsTable> records = queryRecords(mUserAccounts, mAccountsType, mStartTs, mEndTs);
        Calendar hasDataCalendar = null;
        // The fallback needs all three: no records in the given range, date type 0, and a month
        // list.
        if (records.isEmpty() && mCurrSelectDateType == 0 && mMonthCalendarList != null) {
            // Months are tried in list order and the first with any record wins. If none has
            // records, records stays empty and hasDataCalendar stays null.
            for (Calendar month : mMonthCalendarList) {
                List<AccountsTable> monthRecords = queryRecords(mUserAccounts, mAccountsType,
                        TimeUtils.getMonthStart(month.getTimeInMillis()), TimeUtils.getMonthEndTime(month.getTimeInMillis()));
                if (!monthRecords.isEmpty()) {
                    records = monthRecords;
                    hasDataCalendar = month;
                    break;
                }
            }
        }
        List<CategoryStat> mains = sumByMain(mContext, mUserAccounts, mAccountsType, records, CategoryStat::new);
        // Sums the same records sumByMain summed, so it equals the totalPrice stored on each main
        // row; with no records it is 0.
        double totalPrice = 0;
        for (AccountsTable record : records) {
            totalPrice += record.getPrice();
        }
        Map<String, SubCategoryTable> subTables = new HashMap<>();
        for (SubCategoryTable sub : MyApp.getDaoSession().getSubCategoryTableDao().queryBuilder().where(
                SubCategoryTableDao.Properties.AccountsUUID.eq(mUserAccounts.getUUID()),
                SubCategoryTableDao.Properties.AccountsType.eq(mAccountsType)).list()) {
            // The key joins main and sub name with a newline, so a sub name used under two main
            // categories gets two entries; a duplicate pair keeps the last row read.
            subTables.put(sub.getMainName() + "\n" + sub.getName(), sub);
        }
        LinkedHashMap<CategoryStat, List<CategoryStat>> result = new LinkedHashMap<>();
        for (CategoryStat main : mains) {
            // Keyed by sub name alone, which is enough because only records of this main category
            // get past the check below.
            Map<String, CategoryStat> subs = new LinkedHashMap<>();
            for (AccountsTable record : records) {
                // Records of another main category, or with a null or empty sub name, are skipped
                // here; the latter still count toward their main category's price.
                if (!main.mainCategory.getName().equals(record.getMainName()) || TextUtils.isEmpty(record.getSubName())) {
                    continue;
                }
                CategoryStat sub = subs.get(record.getSubName());
                if (sub == null) {
                    sub = new CategoryStat();
                    sub.LAYOUT_MODE = 1;
                    sub.mainCategory = main.mainCategory;
                    sub.subCategory = subTables.get(record.getMainName() + "\n" + record.getSubName());
                    // A sub name with no stored sub category gets an unsaved placeholder that
                    // holds just the two names and no icon name.
                    if (sub.subCategory == null) {
                        sub.subCategory = new SubCategoryTable();
                        sub.subCategory.setMainName(record.getMainName());
                        sub.subCategory.setName(record.getSubName());
                    }
                    sub.icon = CategoryManage.getIconRes(mContext, sub.subCategory.getIcon());
                    // Sub rows share the overall total, not their main's price: with records
                    // food/lunch 30, food/dinner 20 and transport 50, lunch has price 30 and
                    // totalPrice 100, a 30% share.
                    sub.totalPrice = totalPrice;
                    subs.put(record.getSubName(), sub);
                }
                sub.price += record.getPrice();
            }
            List<CategoryStat> subList = new ArrayList<>(subs.values());
            sortByPrice(subList);
            result.put(main, subList);
        }
        // Called on the worker thread with records newest first, which may be the fallback month's
        // records.
        mCallBack.onTaskDone(totalPrice, result, records, hasDataCalendar);
    }

    /**
     * between is SQL BETWEEN, so both startTs and endTs are included; results are ordered newest
     * AccountsTs first.
     */
    static List<AccountsTable> queryRecords(UserAccountsTable userAccounts, int accountsType, long startTs, long endTs) {
        return MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                AccountsTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()),
                AccountsTableDao.Properties.AccountsType.eq(accountsType),
                AccountsTableDao.Properties.AccountsTs.between(startTs, endTs))
                .orderDesc(AccountsTableDao.Properties.AccountsTs).list();
    }

    /**
     * One row per main category of the records, largest first; progress is a share of all the
     * records' total.
     */
    static <S extends CategoryStat> List<S> sumByMain(Context context, UserAccountsTable userAccounts, int accountsType,
                                                      List<AccountsTable> records, Supplier<S> factory) {
        Map<String, MainCategoryTable> mainTables = new HashMap<>();
        for (MainCategoryTable main : MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder().where(
                MainCategoryTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()),
                MainCategoryTableDao.Properties.AccountsType.eq(accountsType)).list()) {
            // Two main categories with the same name collapse to the one read last.
            mainTables.put(main.getName(), main);
        }
        double totalPrice = 0;
        // LinkedHashMap keeps first-seen order. Collections.sort is stable, so equal prices stay
        // in that order, which with newest-first records puts the category with the newest record
        // first.
        Map<String, S> stats = new LinkedHashMap<>();
        for (AccountsTable record : records) {
            S stat = stats.get(record.getMainName());
            if (stat == null) {
                stat = factory.get();
                stat.mainCategory = mainTables.get(record.getMainName());
                if (stat.mainCategory == null) {
                    // A record naming a main category that is not stored gets an unsaved
                    // placeholder with the book, type and name, and no id or icon.
                    stat.mainCategory = new MainCategoryTable();
                    stat.mainCategory.setAccountsUUID(userAccounts.getUUID());
                    stat.mainCategory.setAccountsType(accountsType);
                    stat.mainCategory.setName(record.getMainName());
                }
                stat.icon = CategoryManage.getIconRes(context, stat.mainCategory.getIcon());
                stats.put(record.getMainName(), stat);
            }
            stat.price += record.getPrice();
            totalPrice += record.getPrice();
        }
        List<S> list = new ArrayList<>(stats.values());
        // totalPrice is only known after every record is read, hence the second pass; e.g. prices
        // 30, 20 and 50 give every row 100.
        for (S stat : list) {
            stat.totalPrice = totalPrice;
        }
        sortByPrice(list);
        return list;
    }

    private static void sortByPrice(List<? extends CategoryStat> list) {
        Collections.sort(list, new Comparator<CategoryStat>() {
            @Override
            public int compare(CategoryStat a, CategoryStat b) {
                // Comparing b before a gives descending price, e.g. 50, 30, 20.
                return Double.compare(b.price, a.price);
            }
        });
    }
}
