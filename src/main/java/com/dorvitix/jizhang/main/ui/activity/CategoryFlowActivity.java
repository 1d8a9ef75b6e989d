/*
 * Lists the records of one type and one main category, and optionally one sub category, whose
 * accountsTs lies between two times taken from the intent. The title is the main name, or
 * "main-sub" when a sub category is given.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.content.Intent;

import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The records of one type between EXTRA_START_TS and EXTRA_END_TS in the main category
 * EXTRA_MAIN_CATEGORY_NAME or, when EXTRA_CATEGORY_TYPE is 1, in its sub category
 * EXTRA_SUB_CATEGORY_NAME.
 */
public class CategoryFlowActivity extends BaseFlowActivity {
    private long mStartTs;
    private long mEndTs;
    private int mAccountsType;
    private String mMainName;
    private String mSubName;

    @Override
    protected String readIntent(Intent intent) {
        // Missing extras default to 0 for both times and for the type.
        mStartTs = intent.getLongExtra("EXTRA_START_TS", 0);
        mEndTs = intent.getLongExtra("EXTRA_END_TS", 0);
        mAccountsType = intent.getIntExtra("EXTRA_ACCOUNTS_TYPE", 0);
        mMainName = intent.getStringExtra("EXTRA_MAIN_CATEGORY_NAME");
        // mSubName is read only when EXTRA_CATEGORY_TYPE is 1; otherwise it stays null and no
        // sub-category condition is added.
        if (intent.getIntExtra("EXTRA_CATEGORY_TYPE", 0) == 1) {
            mSubName = intent.getStringExtra("EXTRA_SUB_CATEGORY_NAME");
            return mMainName + "-" + mSubName;
        }
        return mMainName;
    }

    @Override
    protected void addConditions(QueryBuilder<AccountsTable> queryBuilder) {
        // between includes both ends, so a record at exactly mStartTs or mEndTs is listed.
        queryBuilder.where(AccountsTableDao.Properties.AccountsTs.between(mStartTs, mEndTs),
                AccountsTableDao.Properties.AccountsType.eq(mAccountsType),
                AccountsTableDao.Properties.MainName.eq(mMainName));
        if (mSubName != null) {
            queryBuilder.where(AccountsTableDao.Properties.SubName.eq(mSubName));
        }
    }
}
