/*
 * Adds the owning book's UUID and the record type to the shared columns, so category queries can
 * filter by book and type; CategoryTable builds on it.
 */
package com.dorvitix.jizhang.main.data.model.db;

/**
 * A row of one book (accountsUUID) and type (0 out, 1 in).
 */
public abstract class BookRow extends BaseTable {
    private String accountsUUID;
    private int accountsType;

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
}
