/*
 * Maps USER_ACCOUNTS_TABLE rows, the account books, to UserAccountsTable entities with four
 * columns. createTable, bindValues and readEntity share one column order, and BaseDao adds key
 * handling, change stamping and delete logging.
 */
package com.dorvitix.jizhang.main.data.model.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserAccountsTableDao extends BaseDao<UserAccountsTable> {
    public static final String TABLENAME = "USER_ACCOUNTS_TABLE";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property ChangeTs = new Property(3, long.class, "changeTs", false, "CHANGE_TS");
    }

    public UserAccountsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Books have no ACCOUNTS_UUID or type columns; other tables point to a book by storing its
        // UUID, which is UNIQUE here.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_ACCOUNTS_TABLE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"UUID\" TEXT UNIQUE, \"NAME\" TEXT, \"CHANGE_TS\" INTEGER NOT NULL)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UserAccountsTable e) {
        // A null UUID or name leaves its slot NULL after clearing; CHANGE_TS is always bound
        // because it is a primitive long.
        stmt.clearBindings();
        if (e.getId() != null) stmt.bindLong(1, e.getId());
        if (e.getUUID() != null) stmt.bindString(2, e.getUUID());
        if (e.getName() != null) stmt.bindString(3, e.getName());
        stmt.bindLong(4, e.getChangeTs());
    }

    @Override
    public void readEntity(Cursor c, UserAccountsTable e, int offset) {
        // Reads from offset to offset + 3, in the same order as the Properties ordinals.
        e.setId(readKey(c, offset));
        e.setUUID(readString(c, offset + 1));
        e.setName(readString(c, offset + 2));
        e.setChangeTs(c.getLong(offset + 3));
    }

    @Override
    protected UserAccountsTable newEntity() {
        return new UserAccountsTable();
    }
}
