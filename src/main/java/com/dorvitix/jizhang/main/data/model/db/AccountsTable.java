package com.dorvitix.jizhang.main.data.model.db;

/**
 * A record: price in the category mainName / subName of a book and type, at accountsTs.
 */
public class AccountsTable {
    private Long id;
    private String UUID;
    private String accountsUUID;
    private int accountsType;
    private String mainName;
    private String subName;
    private double price;
    private long accountsTs;
    private String remark;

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

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getAccountsTs() {
        return accountsTs;
    }

    public void setAccountsTs(long accountsTs) {
        this.accountsTs = accountsTs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
