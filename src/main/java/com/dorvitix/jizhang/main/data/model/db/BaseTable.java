package com.dorvitix.jizhang.main.data.model.db;

/**
 * Columns of every table: the local key, and the UUID that sync merges rows by.
 */
public abstract class BaseTable {
    private Long id;
    private String UUID;

    /**
     * A new row gets its UUID before it is first stored.
     */
    void giveUUID() {
        if (UUID == null) {
            UUID = java.util.UUID.randomUUID().toString();
        }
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
}
