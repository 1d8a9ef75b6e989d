/*
 * Maps MAIN_CATEGORY_TABLE rows to MainCategoryTable entities. createTable defines the eight
 * columns, bindValues fills an insert or update statement in that order, and readEntity reads a
 * cursor row back at the same positions. Key handling, change stamping and delete logging come
 * from BaseDao.
 */
package com.dorvitix.jizhang.main.data.model.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MainCategoryTableDao extends BaseDao<MainCategoryTable> {
    public static final String TABLENAME = "MAIN_CATEGORY_TABLE";

    public static class Properties {
        /**
         * Property ordinals match the column order in createTable, the bind slots minus one, and
         * the cursor offsets in readEntity; all four must change together.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public static final Property AccountsUUID = new Property(2, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        public static final Property AccountsType = new Property(3, int.class, "accountsType", false, "ACCOUNTS_TYPE");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public static final Property CreateTs = new Property(6, long.class, "createTs", false, "CREATE_TS");
        public static final Property ChangeTs = new Property(7, long.class, "changeTs", false, "CHANGE_TS");
    }

    public MainCategoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // UUID is UNIQUE, so inserting a second row with the same UUID fails with a constraint
        // error.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MAIN_CATEGORY_TABLE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"UUID\" TEXT UNIQUE, \"ACCOUNTS_UUID\" TEXT, \"ACCOUNTS_TYPE\" INTEGER NOT NULL, \"NAME\" TEXT, \"ICON\" TEXT, \"CREATE_TS\" INTEGER NOT NULL, \"CHANGE_TS\" INTEGER NOT NULL)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MainCategoryTable e) {
        // clearBindings leaves every skipped slot as NULL, so a null field is stored as NULL
        // instead of a value from an earlier use of the statement.
        stmt.clearBindings();
        // With no id, the _id slot stays NULL and SQLite assigns the next autoincrement key, which
        // updateKeyAfterInsert writes back to the entity.
        if (e.getId() != null) stmt.bindLong(1, e.getId());
        if (e.getUUID() != null) stmt.bindString(2, e.getUUID());
        if (e.getAccountsUUID() != null) stmt.bindString(3, e.getAccountsUUID());
        stmt.bindLong(4, e.getAccountsType());
        if (e.getName() != null) stmt.bindString(5, e.getName());
        if (e.getIcon() != null) stmt.bindString(6, e.getIcon());
        stmt.bindLong(7, e.getCreateTs());
        stmt.bindLong(8, e.getChangeTs());
    }

    @Override
    public void readEntity(Cursor c, MainCategoryTable e, int offset) {
        e.setId(readKey(c, offset));
        e.setUUID(readString(c, offset + 1));
        e.setAccountsUUID(readString(c, offset + 2));
        // The NOT NULL integer columns are read directly; nullable text goes through readString so
        // that NULL becomes null.
        e.setAccountsType(c.getInt(offset + 3));
        e.setName(readString(c, offset + 4));
        e.setIcon(readString(c, offset + 5));
        e.setCreateTs(c.getLong(offset + 6));
        e.setChangeTs(c.getLong(offset + 7));
    }

    @Override
    protected MainCategoryTable newEntity() {
        return new MainCategoryTable();
    }
}
