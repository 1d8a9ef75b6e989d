package com.dorvitix.jizhang.main.data.model.db;

import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;

import java.util.List;

/**
 * A sub category, filed under the main category named mainName of the same book and type.
 */
public class SubCategoryTable {
    private Long id;
    private String UUID;
    private String accountsUUID;
    private int accountsType;
    private String mainName;
    private String name;
    private String icon;
    private long createTs;

    public void saveSubCategory() {
        if (UUID == null) {
            UUID = java.util.UUID.randomUUID().toString();
        }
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
                MyAppUtils.moveToUncategorized(accountsUUID, accountsType, records);
            }
        });
    }

    private List<AccountsTable> queryRecords() {
        return MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                AccountsTableDao.Properties.AccountsUUID.eq(accountsUUID),
                AccountsTableDao.Properties.AccountsType.eq(accountsType),
                AccountsTableDao.Properties.MainName.eq(mainName),
                AccountsTableDao.Properties.SubName.eq(name)).list();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getAccountsUUID() {
        return accountsUUID;
    }

    public void setAccountsUUID(String accountsUUID) {
        this.accountsUUID = accountsUUID;
    }

    public int getAccountsType() {
        return accountsType;
    }

    public void setAccountsType(int accountsType) {
        this.accountsType = accountsType;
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
