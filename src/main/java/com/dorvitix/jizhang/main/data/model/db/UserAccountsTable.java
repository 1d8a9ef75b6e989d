package com.dorvitix.jizhang.main.data.model.db;

/**
 * An account book.
 */
public class UserAccountsTable {
    private Long id;
    private String UUID;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
