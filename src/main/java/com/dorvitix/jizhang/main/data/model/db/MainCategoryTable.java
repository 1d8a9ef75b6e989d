package com.dorvitix.jizhang.main.data.model.db;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;

import java.util.List;

/**
 * A main category of one book (accountsUUID) and type (0 out, 1 in).
 */
public class MainCategoryTable extends BookRow {
    private String name;
    private String icon;
    private long createTs;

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
                for (SubCategoryTable sub : session.getSubCategoryTableDao().queryBuilder().where(
                        SubCategoryTableDao.Properties.AccountsUUID.eq(getAccountsUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(getAccountsType()),
                        SubCategoryTableDao.Properties.MainName.eq(name)).list()) {
                    sub.setMainName(newName);
                    session.getSubCategoryTableDao().update(sub);
                }
                for (AccountsTable record : queryRecords()) {
                    record.setMainName(newName);
                    session.getAccountsTableDao().update(record);
                }
                name = newName;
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
                List<AccountsTable> records = queryRecords();
                session.getSubCategoryTableDao().queryBuilder().where(
                        SubCategoryTableDao.Properties.AccountsUUID.eq(getAccountsUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(getAccountsType()),
                        SubCategoryTableDao.Properties.MainName.eq(name)).buildDelete().executeDeleteWithoutDetachingEntities();
                session.getMainCategoryTableDao().delete(MainCategoryTable.this);
                MyAppUtils.moveToUncategorized(getAccountsUUID(), getAccountsType(), records);
            }
        });
    }

    private List<AccountsTable> queryRecords() {
        return MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                AccountsTableDao.Properties.AccountsUUID.eq(getAccountsUUID()),
                AccountsTableDao.Properties.AccountsType.eq(getAccountsType()),
                AccountsTableDao.Properties.MainName.eq(name)).list();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getCreateTs() {
        return createTs;
    }

    public void setCreateTs(long createTs) {
        this.createTs = createTs;
    }
}
