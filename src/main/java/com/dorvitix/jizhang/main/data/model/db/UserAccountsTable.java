/*
 * Holds an account book's display name on top of the key, UUID and change time that every table
 * shares.
 */
package com.dorvitix.jizhang.main.data.model.db;

/**
 * An account book.
 */
public class UserAccountsTable extends BaseTable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
