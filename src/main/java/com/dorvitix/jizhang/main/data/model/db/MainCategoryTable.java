/*
 * A main category saves, renames or deletes itself, with each change run in one transaction. Every
 * write goes through the session's DAOs, so each one stamps its change time and each delete is
 * logged in DELETED_ROW. Sub categories and records point at it by name rather than by key, so
 * rename and delete first find them by the current name.
 */
package com.dorvitix.jizhang.main.data.model.db;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * A main category of one book (accountsUUID) and type (0 out, 1 in).
 */
public class MainCategoryTable extends CategoryTable {
    /**
     * giveUUID keeps any UUID already set, so a row built from synced data keeps its identity.
     */
    public void saveMainCategory() {
        giveUUID();
        MyApp.getDaoSession().getMainCategoryTableDao().insert(this);
    }

    /**
     * Renames this category together with its sub categories and records.
     */
    public void updateMainCategoryName(final String newName) {
        final DaoSession session = MyApp.getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                for (SubCategoryTable sub : querySubs().list()) {
                    sub.setMainName(newName);
                    session.getSubCategoryTableDao().update(sub);
                }
                for (AccountsTable record : queryOwnRecords()) {
                    record.setMainName(newName);
                    session.getAccountsTableDao().update(record);
                }
                // setName comes last because querySubs and queryOwnRecords filter by getName();
                // calling it first would find no children under the old name.
                setName(newName);
                session.getMainCategoryTableDao().update(MainCategoryTable.this);
            }
        });
    }

    /**
     * Deletes this category and its sub categories; its records move to "未分类".
     */
    public void delete() {
        final DaoSession session = MyApp.getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                // Records are collected before their categories are deleted, then handed to
                // moveToUncategorized with this category's book and type.
                List<AccountsTable> records = queryOwnRecords();
                for (SubCategoryTable sub : querySubs().list()) {
                    session.getSubCategoryTableDao().delete(sub);
                }
                session.getMainCategoryTableDao().delete(MainCategoryTable.this);
                MyAppUtils.moveToUncategorized(getAccountsUUID(), getAccountsType(), records);
            }
        });
    }

    private QueryBuilder<SubCategoryTable> querySubs() {
        return MyApp.getDaoSession().getSubCategoryTableDao().queryBuilder().where(
                SubCategoryTableDao.Properties.AccountsUUID.eq(getAccountsUUID()),
                SubCategoryTableDao.Properties.AccountsType.eq(getAccountsType()),
                SubCategoryTableDao.Properties.MainName.eq(getName()));
    }

    private List<AccountsTable> queryOwnRecords() {
        return queryRecords(AccountsTableDao.Properties.MainName.eq(getName()));
    }
}
