/*
 * A sub category saves, renames or deletes itself, each change in one transaction through the
 * session's DAOs. It belongs to its main category only by the mainName text, and its records are
 * found by the pair of main name and its own name.
 */
package com.dorvitix.jizhang.main.data.model.db;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;

import java.util.List;

/**
 * A sub category, filed under the main category named mainName of the same book and type.
 */
public class SubCategoryTable extends CategoryTable {
    /**
     * Must equal the owning main category's name; renaming the main category rewrites it.
     */
    private String mainName;

    public void saveSubCategory() {
        giveUUID();
        MyApp.getDaoSession().getSubCategoryTableDao().insert(this);
    }

    /**
     * Renames this sub category and its records.
     */
    public void updateSubCategoryName(final String newName) {
        final DaoSession session = MyApp.getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                for (AccountsTable record : queryOwnRecords()) {
                    record.setSubName(newName);
                    session.getAccountsTableDao().update(record);
                }
                // Renamed last because queryOwnRecords matches the old name through getName().
                setName(newName);
                session.getSubCategoryTableDao().update(SubCategoryTable.this);
            }
        });
    }

    /**
     * Deletes this sub category; its records move to "未分类".
     */
    public void delete() {
        final DaoSession session = MyApp.getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                // Collected before the delete, then moved with this category's book and type.
                List<AccountsTable> records = queryOwnRecords();
                session.getSubCategoryTableDao().delete(SubCategoryTable.this);
                MyAppUtils.moveToUncategorized(getAccountsUUID(), getAccountsType(), records);
            }
        });
    }

    private List<AccountsTable> queryOwnRecords() {
        // A record with the same sub name under another main category is not matched.
        return queryRecords(AccountsTableDao.Properties.MainName.eq(mainName), AccountsTableDao.Properties.SubName.eq(getName()));
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }
}
