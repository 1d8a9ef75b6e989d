/*
 * Registers the four table DAOs under one schema version and creates their tables plus the
 * DELETED_ROW log. OpenHelper calls createAllTables when the database file is new, and newSession
 * hands the registered configs to a DaoSession.
 */
package com.dorvitix.jizhang.main.data.model.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; OpenHelper overrides only onCreate.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserAccountsTableDao.class);
        registerDaoClass(MainCategoryTableDao.class);
        registerDaoClass(SubCategoryTableDao.class);
        registerDaoClass(AccountsTableDao.class);
    }

    public static void createAllTables(Database db, boolean ifNotExists) {
        UserAccountsTableDao.createTable(db, ifNotExists);
        MainCategoryTableDao.createTable(db, ifNotExists);
        SubCategoryTableDao.createTable(db, ifNotExists);
        AccountsTableDao.createTable(db, ifNotExists);
        // DELETED_ROW has no DAO of its own; BaseDao.delete writes to it with raw SQL, so it must
        // exist before any delete runs.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"DELETED_ROW\" (\"TABLE_NAME\" TEXT, \"UUID\" TEXT, \"CHANGE_TS\" INTEGER NOT NULL)");
    }

    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
