package com.dorvitix.jizhang.main.data.model.db;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;

import java.util.List;

/**
 * A sub category, filed under the main category named mainName of the same book and type.
 */
public class SubCategoryTable extends BookRow {
    private String mainName;
    private String name;
    private String icon;
    private long createTs;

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
                for (AccountsTable record : queryRecords()) {
                    record.setSubName(newName);
                    session.getAccountsTableDao().update(record);
                }
                name = newName;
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
                List<AccountsTable> records = queryRecords();
                session.getSubCategoryTableDao().delete(SubCategoryTable.this);
                MyAppUtils.moveToUncategorized(getAccountsUUID(), getAccountsType(), records);
            }
        });
    }

    private List<AccountsTable> queryRecords() {
        return MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                AccountsTableDao.Properties.AccountsUUID.eq(getAccountsUUID()),
                AccountsTableDao.Properties.AccountsType.eq(getAccountsType()),
                AccountsTableDao.Properties.MainName.eq(mainName),
                AccountsTableDao.Properties.SubName.eq(name)).list();
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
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
