package com.dorvitix.jizhang.main.data.model.db;

import com.dorvitix.jizhang.MyApp;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * Columns of a main or sub category: its name, icon name and creation time.
 */
public abstract class CategoryTable extends BookRow {
    private String name;
    private String icon;
    private long createTs;

    /**
     * The records of this category's book and type that meet the conditions.
     */
    List<AccountsTable> queryRecords(WhereCondition condition, WhereCondition... more) {
        return MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                AccountsTableDao.Properties.AccountsUUID.eq(getAccountsUUID()),
                AccountsTableDao.Properties.AccountsType.eq(getAccountsType())).where(condition, more).list();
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
