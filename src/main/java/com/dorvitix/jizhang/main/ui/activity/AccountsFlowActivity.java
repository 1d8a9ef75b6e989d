/*
 * Lists the current book's records through BaseFlowActivity, optionally narrowed to one main
 * category passed as JSON in EXTRA_DATA, and lets a long-press delete one. readIntent sets the
 * filter and title before the base class runs its query, and addConditions then adds the
 * category's type and name to that query. A confirmed delete removes the record from the database
 * under SyncDataLock, then from the shown list, and posts ChangeAccountsTableEvent.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.dialog.DeleteConfirmDialog;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.util.DateUtils;
import com.dorvitix.jizhang.util.NonBlockTask;
import com.dorvitix.jizhang.util.Utils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The current book's records; with EXTRA_DATA (a MainCategoryTable as JSON) only that main
 * category's. A long-press deletes a record after DeleteConfirmDialog.
 */
public class AccountsFlowActivity extends BaseFlowActivity {
    private MainCategoryTable mMainCategory;

    @Override
    protected String readIntent(Intent intent) {
        String json = intent.getStringExtra("EXTRA_DATA");
        // Without EXTRA_DATA, mMainCategory stays null, so addConditions adds nothing and every
        // record of the book is shown under the title "流水".
        if (TextUtils.isEmpty(json)) return "流水";
        mMainCategory = new Gson().fromJson(json, MainCategoryTable.class);
        return mMainCategory.getName();
    }

    @Override
    protected void addConditions(QueryBuilder<AccountsTable> queryBuilder) {
        if (mMainCategory != null) {
            // Matching the type as well as the name keeps out records of a same-named main
            // category of the other type.
            queryBuilder.where(AccountsTableDao.Properties.AccountsType.eq(mMainCategory.getAccountsType()),
                    AccountsTableDao.Properties.MainName.eq(mMainCategory.getName()));
        }
    }

    @Override
    protected boolean onRecordLongClick(final AccountsTable record) {
        // The confirmation text shows the record's date, its category name as built by
        // getCategoryName, and its amount.
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this, DateUtils.getStringFromLong(record.getAccountsTs(), "yyyy-MM-dd")
                + " " + getCategoryName(record) + " ￥" + Utils.doubleToString(record.getPrice()));
        dialog.getPositiveButton().setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                dialog.dismiss();
                NonBlockTask.start(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.getDaoSession().getAccountsTableDao().delete(record);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The same record object is removed from mRecords, so the list updates
                        // without a second query; the event is posted only after the row is gone.
                        mRecords.remove(record);
                        mAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new ChangeAccountsTableEvent());
                    }
                }, SyncDataLock.class);
            }
        });
        dialog.show();
        // Returning true consumes the long-press; the base class's default returns false.
        return true;
    }
}
