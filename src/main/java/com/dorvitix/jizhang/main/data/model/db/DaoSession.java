/*
 * Builds one DAO per table over a shared database and registers each under its entity class, so
 * the session can route entity operations to the right DAO. Each DAO gets its own copy of the
 * master's config with an identity scope of the requested type. The getters hand out the same DAO
 * instances for the whole life of the session.
 */
package com.dorvitix.jizhang.main.data.model.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final UserAccountsTableDao userAccountsTableDao;
    private final MainCategoryTableDao mainCategoryTableDao;
    private final SubCategoryTableDao subCategoryTableDao;
    private final AccountsTableDao accountsTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs) {
        super(db);
        userAccountsTableDao = new UserAccountsTableDao(config(configs, UserAccountsTableDao.class, type), this);
        mainCategoryTableDao = new MainCategoryTableDao(config(configs, MainCategoryTableDao.class, type), this);
        subCategoryTableDao = new SubCategoryTableDao(config(configs, SubCategoryTableDao.class, type), this);
        accountsTableDao = new AccountsTableDao(config(configs, AccountsTableDao.class, type), this);
        // registerDao links each entity class to its DAO, which is how session-level insert,
        // update and delete of an entity find the matching DAO.
        registerDao(UserAccountsTable.class, userAccountsTableDao);
        registerDao(MainCategoryTable.class, mainCategoryTableDao);
        registerDao(SubCategoryTable.class, subCategoryTableDao);
        registerDao(AccountsTable.class, accountsTableDao);
    }

    /**
     * Clones the master's config so the identity scope set up here belongs to this session alone;
     * if daoClass was not registered in DaoMaster, get returns null and clone throws
     * NullPointerException.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = configs.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public UserAccountsTableDao getUserAccountsTableDao() {
        return userAccountsTableDao;
    }

    public MainCategoryTableDao getMainCategoryTableDao() {
        return mainCategoryTableDao;
    }

    public SubCategoryTableDao getSubCategoryTableDao() {
        return subCategoryTableDao;
    }

    public AccountsTableDao getAccountsTableDao() {
        return accountsTableDao;
    }
}
