/*
 * A ledger record row with its category names, amount, time and note; id, UUID, book, type and
 * change time come from its superclasses.
 */
package com.dorvitix.jizhang.main.data.model.db;

/**
 * A record: price in the category mainName / subName of a book and type, at accountsTs.
 */
public class AccountsTable extends BookRow {
    /**
     * Matched by exact name against the main categories of the same book and type, with no id
     * link.
     */
    private String mainName;
    /**
     * Set to null when the record is moved to 未分类.
     */
    private String subName;
    private double price;
    private long accountsTs;
    private String remark;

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
