/*
 * Loads the main categories of one book and type on a background thread, ordered by creation time,
 * each mapped to its sub categories in the same order. start reports onTaskStarted on the calling
 * thread before the thread runs. run then delivers the map through onTaskDone on the new thread,
 * and query can also be called directly.
 */
package com.dorvitix.jizhang.main.data.thread;

import android.content.Context;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTableDao;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTableDao;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A book's main categories of one type, each with its sub categories, in creation order.
 */
public class CategoryManageThread extends Thread {
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;

    public interface CallBack {
        void onTaskStarted();

        /**
         * Keys are MainCategoryTable objects compared by identity, since BaseTable and its
         * subclasses here do not override equals or hashCode; read values by iterating rather than
         * by looking up a new instance.
         */
        void onTaskDone(LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> m2sData);
    }

    public CategoryManageThread(Context context, CallBack callBack, UserAccountsTable userAccounts, int accountsType) {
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
        mCallBack.onTaskDone(query(mUserAccounts, mAccountsType));
    }

    /**
     * Sorts by CreateTs then Id, so categories created in the same millisecond keep insertion
     * order. One sub category query runs per main category, and a book with no categories yields
     * an empty map.
     */
    public static LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> query(UserAccountsTable userAccounts, int accountsType) {
        LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> m2sData = new LinkedHashMap<>();
        for (MainCategoryTable main : MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder().where(
                MainCategoryTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()),
                MainCategoryTableDao.Properties.AccountsType.eq(accountsType))
                .orderAsc(MainCategoryTableDao.Properties.CreateTs, MainCategoryTableDao.Properties.Id).list()) {
            m2sData.put(main, MyApp.getDaoSession().getSubCategoryTableDao().queryBuilder().where(
                    SubCategoryTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()),
                    SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                    SubCategoryTableDao.Properties.MainName.eq(main.getName()))
                    .orderAsc(SubCategoryTableDao.Properties.CreateTs, SubCategoryTableDao.Properties.Id).list());
        }
        return m2sData;
    }
}
