package com.dorvitix.jizhang;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.widget.ImageView;

import com.dorvitix.jizhang.main.data.model.UserInfo;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.DaoSession;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTableDao;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.util.MyCallBack;
import com.dorvitix.jizhang.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyAppUtils {
    private static final String[][] DEFAULT_OUT_CATEGORIES = {
            {"餐饮", "早餐", "午餐", "晚餐"}, {"交通", "公交", "打车"}, {"购物", "日用品", "衣服"},
            {"居住", "房租", "水电"}, {"娱乐"}, {"医疗"}};
    private static final String[][] DEFAULT_IN_CATEGORIES = {{"工资"}, {"奖金"}, {"理财"}, {"其他收入"}};

    /**
     * Gives the book the default out and in categories when it has none of that type.
     */
    public static void initCategory(UserAccountsTable userAccounts, Context context) {
        initCategory(userAccounts, 0, DEFAULT_OUT_CATEGORIES);
        initCategory(userAccounts, 1, DEFAULT_IN_CATEGORIES);
    }

    private static void initCategory(UserAccountsTable userAccounts, int accountsType, String[][] categories) {
        if (queryMainCategories(userAccounts.getUUID(), accountsType).count() > 0) {
            return;
        }
        long createTs = System.currentTimeMillis();
        for (String[] names : categories) {
            newMainCategory(userAccounts.getUUID(), accountsType, names[0], createTs++).saveMainCategory();
            for (int i = 1; i < names.length; i++) {
                SubCategoryTable sub = new SubCategoryTable();
                sub.setAccountsUUID(userAccounts.getUUID());
                sub.setAccountsType(accountsType);
                sub.setMainName(names[0]);
                sub.setName(names[i]);
                sub.setIcon("category_more");
                sub.setCreateTs(createTs++);
                sub.saveSubCategory();
            }
        }
    }

    private static org.greenrobot.greendao.query.QueryBuilder<MainCategoryTable> queryMainCategories(String accountsUUID, int accountsType) {
        return MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder().where(
                MainCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                MainCategoryTableDao.Properties.AccountsType.eq(accountsType));
    }

    private static MainCategoryTable newMainCategory(String accountsUUID, int accountsType, String name, long createTs) {
        MainCategoryTable main = new MainCategoryTable();
        main.setAccountsUUID(accountsUUID);
        main.setAccountsType(accountsType);
        main.setName(name);
        main.setIcon("category_more");
        main.setCreateTs(createTs);
        return main;
    }

    /**
     * Moves the book's records whose main category no longer exists to "未分类".
     */
    public static void dataHealthCheck(UserAccountsTable userAccounts, Context context) {
        for (int accountsType = 0; accountsType < 2; accountsType++) {
            Set<String> names = new HashSet<>();
            for (MainCategoryTable main : queryMainCategories(userAccounts.getUUID(), accountsType).list()) {
                names.add(main.getName());
            }
            List<AccountsTable> orphans = new ArrayList<>();
            for (AccountsTable record : MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                    AccountsTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()),
                    AccountsTableDao.Properties.AccountsType.eq(accountsType)).list()) {
                if (!names.contains(record.getMainName())) {
                    orphans.add(record);
                }
            }
            moveToUncategorized(userAccounts.getUUID(), accountsType, orphans);
        }
    }

    /**
     * Files the records under the main category "未分类" of their book and type, creating it
     * when missing.
     */
    public static void moveToUncategorized(String accountsUUID, int accountsType, List<AccountsTable> records) {
        if (records.isEmpty()) {
            return;
        }
        DaoSession session = MyApp.getDaoSession();
        if (queryMainCategories(accountsUUID, accountsType).where(
                MainCategoryTableDao.Properties.Name.eq(Config.UNCATEGORIZED)).count() == 0) {
            newMainCategory(accountsUUID, accountsType, Config.UNCATEGORIZED, System.currentTimeMillis()).saveMainCategory();
        }
        for (AccountsTable record : records) {
            record.setMainName(Config.UNCATEGORIZED);
            record.setSubName(null);
        }
        session.getAccountsTableDao().updateInTx(records);
    }

    /**
     * True, with a toast, when no more main categories may be added.
     */
    public static boolean overMainCategoryLimitCount(Set<MainCategoryTable> mainCategories) {
        if (mainCategories.size() >= Config.MAIN_CATEGORY_LIMIT) {
            Utils.showToast(MyApp.getApp(), "一级分类最多" + Config.MAIN_CATEGORY_LIMIT + "个");
            return true;
        }
        return false;
    }

    /**
     * True, with a toast, when no more sub categories may be added to this main category.
     */
    public static boolean overSubCategoryLimitCount(List<SubCategoryTable> subCategories) {
        if (subCategories.size() >= Config.SUB_CATEGORY_LIMIT) {
            Utils.showToast(MyApp.getApp(), "二级分类最多" + Config.SUB_CATEGORY_LIMIT + "个");
            return true;
        }
        return false;
    }

    /**
     * The reward ad before recording, shown once per launch; then callBack.onSuccess.
     */
    public static void showAdRewardSaveAccount(Activity activity, final MyCallBack callBack) {
        if (MyApp.isShowAccountingRewardAd) {
            callBack.onSuccess(null);
            return;
        }
        ((BaseActivity) activity).requestVipPermission("ad_reward_accounting",
                new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                    @Override
                    public void onPermissionGranted() {
                        MyApp.isShowAccountingRewardAd = true;
                        callBack.onSuccess(null);
                    }
                });
    }

    public static void checkAppUpdate(Context context, boolean auto) {
    }

    public static UserInfo loadUserinfo() {
        return null;
    }

    public static void setUiHeadImg(Activity activity, ImageView imageView, String url) {
        imageView.setImageResource(R.drawable.default_face);
    }

    public static void syncData(boolean auto, MyCallBack callBack) {
        callBack.onFail("");
    }

    public static Pair<String, Object> refreshSyncedUserAccounts(UserAccountsTable userAccounts) {
        return new Pair<>(null, null);
    }
}
