/*
 * Maps AccountsTable rows to the ACCOUNTS_TABLE SQLite table for greenDAO: the schema, the column
 * properties, and the binding and reading of a row's ten columns. bindValues and readEntity must
 * follow the same column order as createTable and the Properties ordinals, since each addresses
 * columns by position.
 */
package com.dorvitix.jizhang.main.data.model.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AccountsTableDao extends BaseDao<AccountsTable> {
    public static final String TABLENAME = "ACCOUNTS_TABLE";

    public static class Properties {
        /**
         * The first argument is the column's position, the one readEntity adds to offset; Id maps
         * to the _id column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public static final Property AccountsUUID = new Property(2, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        public static final Property AccountsType = new Property(3, int.class, "accountsType", false, "ACCOUNTS_TYPE");
        public static final Property MainName = new Property(4, String.class, "mainName", false, "MAIN_NAME");
        public static final Property SubName = new Property(5, String.class, "subName", false, "SUB_NAME");
        public static final Property Price = new Property(6, double.class, "price", false, "PRICE");
        public static final Property AccountsTs = new Property(7, long.class, "accountsTs", false, "ACCOUNTS_TS");
        public static final Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public static final Property ChangeTs = new Property(9, long.class, "changeTs", false, "CHANGE_TS");
    }

    public AccountsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // UUID is UNIQUE, so no two rows share one, and insertOrReplace with an existing UUID
        // replaces that row. ifNotExists lets this run on a database that already has the table.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ACCOUNTS_TABLE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"UUID\" TEXT UNIQUE, \"ACCOUNTS_UUID\" TEXT, \"ACCOUNTS_TYPE\" INTEGER NOT NULL, \"MAIN_NAME\" TEXT, \"SUB_NAME\" TEXT, \"PRICE\" REAL NOT NULL, \"ACCOUNTS_TS\" INTEGER NOT NULL, \"REMARK\" TEXT, \"CHANGE_TS\" INTEGER NOT NULL)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AccountsTable e) {
        // Earlier bindings are cleared first, because null fields are skipped and would otherwise
        // keep the previous row's value.
        stmt.clearBindings();
        // A null id stays unbound, so SQLite's AUTOINCREMENT assigns the next key on insert.
        if (e.getId() != null) stmt.bindLong(1, e.getId());
        if (e.getUUID() != null) stmt.bindString(2, e.getUUID());
        if (e.getAccountsUUID() != null) stmt.bindString(3, e.getAccountsUUID());
        // Primitive fields are always bound, while object fields are bound only when non-null,
        // leaving SQL NULL.
        stmt.bindLong(4, e.getAccountsType());
        if (e.getMainName() != null) stmt.bindString(5, e.getMainName());
        if (e.getSubName() != null) stmt.bindString(6, e.getSubName());
        stmt.bindDouble(7, e.getPrice());
        stmt.bindLong(8, e.getAccountsTs());
        if (e.getRemark() != null) stmt.bindString(9, e.getRemark());
        stmt.bindLong(10, e.getChangeTs());
    }

    @Override
    public void readEntity(Cursor c, AccountsTable e, int offset) {
        // Positions are offset plus the column's ordinal; for example, offset 0 reads MAIN_NAME at
        // 4.
        e.setId(readKey(c, offset));
        e.setUUID(readString(c, offset + 1));
        e.setAccountsUUID(readString(c, offset + 2));
        e.setAccountsType(c.getInt(offset + 3));
        e.setMainName(readString(c, offset + 4));
        e.setSubName(readString(c, offset + 5));
        e.setPrice(c.getDouble(offset + 6));
        e.setAccountsTs(c.getLong(offset + 7));
        e.setRemark(readString(c, offset + 8));
        e.setChangeTs(c.getLong(offset + 9));
    }

    @Override
    protected AccountsTable newEntity() {
        return new AccountsTable();
    }
}
