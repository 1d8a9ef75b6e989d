package com.dorvitix.jizhang;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.dorvitix.jizhang.main.data.model.db.DaoMaster;
import com.dorvitix.jizhang.main.data.model.db.DaoSession;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTableDao;
import com.dorvitix.jizhang.pref.SmartPref;

import java.util.List;
import java.util.UUID;

public class MyApp extends Application {
    /**
     * Per-launch flags, reset by MainActivity: the update offer was shown, the reward ad before
     * the write screen was shown (home and write screen).
     */
    public static boolean isShowedAppUpdate;
    public static boolean isShowAccountingRewardAd;
    public static boolean isShowRecordActRewardAd;

    private static MyApp sApp;
    private static volatile DaoSession sDaoSession;
    private static volatile UserAccountsTable sCurrUserAccounts;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        sDaoSession = null;
        sCurrUserAccounts = null;
        Utils.init(this);
    }

    public static MyApp getApp() {
        return sApp;
    }

    public static synchronized void initGreenDao() {
        if (sDaoSession == null) {
            sDaoSession = new DaoMaster(new DaoMaster.OpenHelper(sApp, "jizhang.db").getWritableDb()).newSession();
        }
    }

    public static DaoSession getDaoSession() {
        initGreenDao();
        return sDaoSession;
    }

    public static DbUpUtils getDbUpUtils() {
        return new DbUpUtils();
    }

    public static class DbUpUtils {
        /**
         * Creates the tables that an older database lacks.
         */
        public void correct() {
            DaoMaster.createAllTables(getDaoSession().getDatabase(), true);
        }
    }

    /**
     * Selects the book chosen last, else the first one, creating a default book when there is
     * none. False when the database gives no book.
     */
    public static boolean preInitAccounts(Context context) {
        try {
            UserAccountsTableDao dao = getDaoSession().getUserAccountsTableDao();
            UserAccountsTable book = dao.load(SmartPref.getSPUtils().getLong("KEY_CURR_USER_ACCOUNTS_ID", -1));
            if (book == null) {
                List<UserAccountsTable> books = dao.queryBuilder().orderAsc(UserAccountsTableDao.Properties.Id).limit(1).list();
                if (books.isEmpty()) {
                    // The same default book on every install: a shared UUID and change time 0
                    // (insertOrReplace does not stamp), so sync joins it and any real change beats it.
                    book = new UserAccountsTable();
                    book.setUUID(MyAppUtils.defaultUUID("默认账本"));
                    book.setName("默认账本");
                    dao.insertOrReplace(book);
                } else {
                    book = books.get(0);
                }
            }
            setCurrUserAccounts(book);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static UserAccountsTable addUserAccounts(String name) {
        UserAccountsTable book = new UserAccountsTable();
        book.setUUID(UUID.randomUUID().toString());
        book.setName(name);
        getDaoSession().getUserAccountsTableDao().insert(book);
        return book;
    }

    public static UserAccountsTable getCurrUserAccounts() {
        return sCurrUserAccounts;
    }

    /**
     * Makes book the current one, also for later starts.
     */
    public static void setCurrUserAccounts(UserAccountsTable book) {
        sCurrUserAccounts = book;
        SmartPref.put("KEY_CURR_USER_ACCOUNTS_ID", book.getId());
    }
}
