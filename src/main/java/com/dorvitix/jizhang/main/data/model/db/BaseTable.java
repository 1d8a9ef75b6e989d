package com.dorvitix.jizhang.main.data.model.db;

/**
 * Columns of every table: the local key, the UUID that sync merges rows by, and the time of the
 * row's last stored change, by which sync keeps the newer version (0 for a default row, which any
 * real change beats).
 */
public abstract class BaseTable {
    private Long id;
    private String UUID;
    private long changeTs;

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

    public long getChangeTs() {
        return changeTs;
    }

    public void setChangeTs(long changeTs) {
        this.changeTs = changeTs;
    }
}
