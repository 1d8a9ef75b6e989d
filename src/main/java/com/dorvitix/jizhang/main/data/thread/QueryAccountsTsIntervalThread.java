/*
 * Finds, on a worker thread, the smallest and largest accountsTs among the records of one book
 * (matched by its UUID) and hands both to a CallBack. start reports onTaskStarted on the caller's
 * thread before the thread begins. run then makes two single-row queries, one ascending and one
 * descending, and calls onTaskDone from the worker thread, so a receiver that touches views must
 * switch threads itself.
 */
package com.dorvitix.jizhang.main.data.thread;

import android.content.Context;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;

/**
 * The earliest and latest accountsTs of a book's records, both null when it has none.
 */
public class QueryAccountsTsIntervalThread extends Thread {
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(Long minAccountsTs, Long maxAccountsTs);
    }

    public QueryAccountsTsIntervalThread(Context context, CallBack callBack, UserAccountsTable userAccounts) {
        mCallBack = callBack;
        mUserAccounts = userAccounts;
    }

    @Override
    public synchronized void start() {
        mCallBack.onTaskStarted();
        super.start();
    }

    @Override
    public void run() {
        AccountsTable first = query(true);
        AccountsTable last = query(false);
        // A book without records makes both queries return null, so both bounds arrive as null
        // together.
        mCallBack.onTaskDone(first == null ? null : first.getAccountsTs(), last == null ? null : last.getAccountsTs());
    }

    private AccountsTable query(boolean earliest) {
        org.greenrobot.greendao.query.QueryBuilder<AccountsTable> builder = MyApp.getDaoSession().getAccountsTableDao()
                .queryBuilder().where(AccountsTableDao.Properties.AccountsUUID.eq(mUserAccounts.getUUID()));
        if (earliest) {
            builder.orderAsc(AccountsTableDao.Properties.AccountsTs);
        } else {
            builder.orderDesc(AccountsTableDao.Properties.AccountsTs);
        }
        // Sorting and keeping one row picks the extreme record; if several rows tie on accountsTs,
        // any of them gives the same value.
        return builder.limit(1).unique();
    }
}
