/*
 * Helpers that sit between the screens, the local greenDAO database and the cloud server. Category
 * seeding, the orphan check and moveToUncategorized all select main categories through one builder
 * filtered by book UUID and type, and they link records and sub categories to mains by name.
 * syncData sends every local row plus the DELETED_ROW log as tab-separated lines, then applies the
 * server's newer rows in one transaction. checkAppUpdate and syncData block on OkHttp, and dialog
 * and image work is posted to OkHttpManager's main handler.
 */
package com.dorvitix.jizhang;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.azhon.appupdate.manager.DownloadManager;
import com.blankj.utilcode.util.LogUtils;
import com.dorvitix.jizhang.events.SyncSuccessEvent;
import com.dorvitix.jizhang.events.UserInfoChangeEvent;
import com.dorvitix.jizhang.main.data.model.UserInfo;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.BaseDao;
import com.dorvitix.jizhang.main.data.model.db.BaseTable;
import com.dorvitix.jizhang.main.data.model.db.DaoSession;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTableDao;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTableDao;
import com.dorvitix.jizhang.main.ui.dialog.ConfirmDialog;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.pref.SmartPref;
import com.dorvitix.jizhang.util.DateUtils;
import com.dorvitix.jizhang.util.MyCallBack;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.okhttp.OkHttpManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyAppUtils {
    /**
     * Each inner array is one main category followed by its sub categories: {"餐饮", "早餐", "午餐",
     * "晚餐"} gives the main 餐饮 with three subs, and {"娱乐"} gives a main with none.
     */
    private static final String[][] DEFAULT_OUT_CATEGORIES = {
            {"餐饮", "早餐", "午餐", "晚餐"}, {"交通", "公交", "打车"}, {"购物", "日用品", "衣服"},
            {"居住", "房租", "水电"}, {"娱乐"}, {"医疗"}};
    private static final String[][] DEFAULT_IN_CATEGORIES = {{"工资"}, {"奖金"}, {"理财"}, {"其他收入"}};

    /**
     * Gives the book the default out and in categories when it has none of that type. They are the
     * same rows on every install: UUIDs derived from book, type and names, creation times counted
     * from 0 (before any added category), and change time 0 (insertOrReplace does not stamp), so
     * sync joins them and any real change beats them.
     */
    public static void initCategory(UserAccountsTable userAccounts, Context context) {
        initCategory(userAccounts, 0, DEFAULT_OUT_CATEGORIES);
        initCategory(userAccounts, 1, DEFAULT_IN_CATEGORIES);
    }

    private static void initCategory(UserAccountsTable userAccounts, int accountsType, String[][] categories) {
        // The check is per type, so a book with even one main category of this type gets no
        // defaults, and a partly deleted set is not refilled.
        if (queryMainCategories(userAccounts.getUUID(), accountsType).count() > 0) {
            return;
        }
        // One counter runs over mains and subs in array order: 餐饮 0, 早餐 1, 午餐 2, 晚餐 3, 交通 4, so
        // creation order follows the array.
        long createTs = 0;
        DaoSession session = MyApp.getDaoSession();
        for (String[] names : categories) {
            MainCategoryTable main = newMainCategory(userAccounts.getUUID(), accountsType, names[0], createTs++);
            // The key names book, type and main, e.g. "<book UUID>/0/餐饮", so the same book gets
            // the same UUID on every device.
            main.setUUID(defaultUUID(userAccounts.getUUID() + "/" + accountsType + "/" + names[0]));
            session.getMainCategoryTableDao().insertOrReplace(main);
            for (int i = 1; i < names.length; i++) {
                SubCategoryTable sub = new SubCategoryTable();
                sub.setAccountsUUID(userAccounts.getUUID());
                sub.setAccountsType(accountsType);
                sub.setMainName(names[0]);
                sub.setName(names[i]);
                sub.setIcon("category_more");
                sub.setCreateTs(createTs++);
                // Keyed under the main's UUID, e.g. "<main UUID>/早餐", so equal sub names under
                // different mains get different UUIDs.
                sub.setUUID(defaultUUID(main.getUUID() + "/" + names[i]));
                session.getSubCategoryTableDao().insertOrReplace(sub);
            }
        }
    }

    /**
     * The UUID that a default row has on every install, derived from what the row is.
     */
    public static String defaultUUID(String key) {
        // A name-based (MD5, version 3) UUID: equal keys give equal UUIDs, and UTF-8 is fixed so
        // Chinese names hash alike whatever the device charset.
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static org.greenrobot.greendao.query.QueryBuilder<MainCategoryTable> queryMainCategories(String accountsUUID, int accountsType) {
        return MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder().where(
                MainCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                MainCategoryTableDao.Properties.AccountsType.eq(accountsType));
    }

    /**
     * Sets neither UUID nor change time; the caller supplies the UUID or saves through
     * saveMainCategory.
     */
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
        // Types 0 and 1 are checked apart, so a record only matches a main category of its own
        // type.
        for (int accountsType = 0; accountsType < 2; accountsType++) {
            Set<String> names = new HashSet<>();
            for (MainCategoryTable main : queryMainCategories(userAccounts.getUUID(), accountsType).list()) {
                names.add(main.getName());
            }
            List<AccountsTable> orphans = new ArrayList<>();
            for (AccountsTable record : MyApp.getDaoSession().getAccountsTableDao().queryBuilder().where(
                    AccountsTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()),
                    AccountsTableDao.Properties.AccountsType.eq(accountsType)).list()) {
                // Exact name match; a record with a null mainName is an orphan unless some main
                // category is named null.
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
        // Looks only in this book and type, so each book and type gets its own 未分类.
        if (queryMainCategories(accountsUUID, accountsType).where(
                MainCategoryTableDao.Properties.Name.eq(Config.UNCATEGORIZED)).count() == 0) {
            // Uses the current time as creation time, so it sorts after the defaults, which count
            // up from 0.
            newMainCategory(accountsUUID, accountsType, Config.UNCATEGORIZED, System.currentTimeMillis()).saveMainCategory();
        }
        for (AccountsTable record : records) {
            record.setMainName(Config.UNCATEGORIZED);
            // The old sub category belonged to the vanished main, so it is cleared.
            record.setSubName(null);
            session.getAccountsTableDao().update(record);
        }
    }

    /**
     * True, with a toast, when no more main categories may be added.
     */
    public static boolean overMainCategoryLimitCount(Set<MainCategoryTable> mainCategories) {
        // Using >= refuses an addition once the limit is reached: with 30 mains this returns true,
        // while with 29 the 30th may still be added.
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
        // Once the flag is set, later calls skip the ad and continue straight away.
        if (MyApp.isShowAccountingRewardAd) {
            callBack.onSuccess(null);
            return;
        }
        ((BaseActivity) activity).requestVipPermission("ad_reward_accounting",
                new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                    @Override
                    public void onPermissionGranted() {
                        // The flag is set before the callback, so a call made from within the
                        // callback skips the ad.
                        MyApp.isShowAccountingRewardAd = true;
                        callBack.onSuccess(null);
                    }
                });
    }

    /**
     * Index-parallel to the DAO array in syncData: index i picks both the DAO and the Gson class
     * for a line, and index 0, books, drives the book-change flag.
     */
    private static final Class<?>[] SYNC_CLASSES = {UserAccountsTable.class, MainCategoryTable.class,
            SubCategoryTable.class, AccountsTable.class};

    private static class AppVersion {
        int versionCode;
        String versionName;
        String url;
    }

    /**
     * Offers the server's newer version in a ConfirmDialog whose confirm hands the URL to the
     * downloader. Automatic checks offer it once per launch; silent when there is none or the
     * server cannot be reached. Runs the request on the caller's (worker) thread.
     */
    public static void checkAppUpdate(final Context context, boolean auto) {
        // Manual checks (auto false) always ask the server, even after an offer in this launch.
        if (auto && MyApp.isShowedAppUpdate) {
            return;
        }
        final AppVersion version;
        // A blocking call; try-with-resources closes the response on every path.
        try (Response response = OkHttpManager.getClient().newCall(new Request.Builder()
                .url(Config.getServerUrl() + "/version").build()).execute()) {
            version = new Gson().fromJson(response.body().string(), AppVersion.class);
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Gson returns null for an empty body, and an equal or lower version code offers
            // nothing.
            if (version == null || version.versionCode <= versionCode) {
                return;
            }
        } catch (Exception e) {
            LogUtils.dTag("update", "检查更新失败: " + e);
            return;
        }
        // Set only once a newer version was found, so a failed or up-to-date automatic check may
        // run again in the same launch.
        MyApp.isShowedAppUpdate = true;
        OkHttpManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(context, "发现新版本" + version.versionName + "，是否更新？");
                dialog.getPositiveButton().setOnClickListener(new MyOnClickListener() {
                    @Override
                    public void onMyClick(View v) {
                        DownloadManager.getInstance(context).setApkUrl(version.url).setApkName("jizhang.apk").download();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * The signed-in user that LoginActivity stored; null when none.
     */
    public static UserInfo loadUserinfo() {
        String json = SmartPref.getSPUtils().getString("KEY_USER_INFO", "");
        // An empty or missing KEY_USER_INFO gives null without any parse.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
    }

    /**
     * Shows default_face, replaced by the image at url once it has loaded.
     */
    public static void setUiHeadImg(final Activity activity, final ImageView imageView, final String url) {
        // Set first and synchronously, so the default also stays when the url is empty or loading
        // fails.
        imageView.setImageResource(R.drawable.default_face);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download runs on OkHttpManager's fixed pool, and only the view update goes back to
        // the main thread.
        OkHttpManager.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = OkHttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // decodeStream gives null for bytes that are no image, leaving the default in
                    // place.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap != null) {
                        OkHttpManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.dTag("head", "头像加载失败: " + e);
                }
            }
        });
    }

    /**
     * Sends every local book, category and record, and the deletions not yet sent, each with its
     * change time; the server keeps the newest version of each row and answers them all. A row
     * unknown here is inserted, and a known one whose version there is newer is replaced (keeping
     * its local id) or, for a deletion, deleted. Blocks: call it on a worker thread.
     */
    public static void syncData(boolean auto, MyCallBack callBack) {
        String userId = SmartPref.getSPUtils().getString("KEY_USER_ID", "");
        // Both the login flag and a non-empty user id are needed; otherwise onFail fires before
        // any database work.
        if (!SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN") || TextUtils.isEmpty(userId)) {
            callBack.onFail("未登录");
            return;
        }
        final DaoSession session = MyApp.getDaoSession();
        // The order is books, main categories, sub categories, records; localRows and SYNC_CLASSES
        // use the same indices.
        final BaseDao[] daos = {session.getUserAccountsTableDao(), session.getMainCategoryTableDao(),
                session.getSubCategoryTableDao(), session.getAccountsTableDao()};
        final Gson gson = new Gson();
        // One map per DAO, keyed by UUID, used to decide whether an incoming row is new or newer.
        final List<Map<String, BaseTable>> localRows = new ArrayList<>();
        // Lines "table<TAB>UUID<TAB>change time<TAB>row JSON", the JSON empty for a deletion.
        StringBuilder body = new StringBuilder();
        for (BaseDao dao : daos) {
            Map<String, BaseTable> rows = new HashMap<>();
            for (Object o : dao.loadAll()) {
                BaseTable row = (BaseTable) o;
                JsonObject json = gson.toJsonTree(row).getAsJsonObject();
                // The local id is left out because ids differ per device; rows are matched by
                // UUID, and each side keeps its own id.
                json.remove("id");
                rows.put(row.getUUID(), row);
                // Gson writes the JSON on one line, escaping tabs and newlines inside strings, so
                // the separators stay unambiguous.
                body.append(dao.getTablename()).append('\t').append(row.getUUID()).append('\t')
                        .append(row.getChangeTs()).append('\t').append(json).append('\n');
            }
            localRows.add(rows);
        }
        // This is the highest DELETED_ROW rowid read; only rows up to it are cleared after the
        // sync, so deletions logged in the meantime wait for the next sync.
        long lastDeletion = 0;
        try (Cursor cursor = session.getDatabase().rawQuery("SELECT rowid, TABLE_NAME, UUID, CHANGE_TS FROM DELETED_ROW", null)) {
            while (cursor.moveToNext()) {
                lastDeletion = Math.max(lastDeletion, cursor.getLong(0));
                body.append(cursor.getString(1)).append('\t').append(cursor.getString(2)).append('\t')
                        .append(cursor.getLong(3)).append("\t\n");
            }
        }
        final String answer;
        HttpUrl url = HttpUrl.get(Config.getServerUrl()).newBuilder().addPathSegment("sync")
                .addQueryParameter("user", userId).build();
        try (Response response = OkHttpManager.getClient().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("text/plain; charset=utf-8"), body.toString())).build()).execute()) {
            // On a failed status nothing local changes, and the deletion log is kept for the next
            // attempt.
            if (!response.isSuccessful()) {
                callBack.onFail("同步失败: HTTP " + response.code());
                return;
            }
            answer = response.body().string();
        } catch (IOException e) {
            callBack.onFail("同步失败: " + e.getMessage());
            return;
        }
        // Wrapped in an Object array because execSQL takes its bind arguments that way.
        final Object[] sentDeletions = {lastDeletion};
        final boolean[] booksChanged = {false};
        // All applied rows and the clearing of the deletion log commit together or not at all.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                for (String line : answer.split("\n")) {
                    // The limit of 4 keeps a deletion's empty last field: a line of table, UUID
                    // and 5, each followed by a tab, gives four parts with the last empty, while a
                    // split without a limit drops it and the length check would skip the line.
                    String[] parts = line.split("\t", 4);
                    for (int i = 0; i < daos.length; i++) {
                        // Lines with fewer than four parts or an unknown table name match no DAO
                        // and are ignored.
                        if (parts.length < 4 || !daos[i].getTablename().equals(parts[0])) {
                            continue;
                        }
                        BaseTable local = localRows.get(i).get(parts[1]);
                        // The local row wins ties: a local change time of 1000 against 1000 from
                        // the server keeps the local row, while 1001 replaces it.
                        if (local != null && Long.parseLong(parts[2]) <= local.getChangeTs()) {
                            continue;
                        }
                        if (!parts[3].isEmpty()) {
                            BaseTable row = (BaseTable) gson.fromJson(parts[3], SYNC_CLASSES[i]);
                            // A null id lets the insert take a new key, while the local id makes
                            // it overwrite the same row.
                            row.setId(local == null ? null : local.getId());
                            daos[i].insertOrReplace(row);
                        } else if (local != null) {
                            daos[i].deleteByKey(local.getId());
                        }
                        // Set for any newer book line, including a deletion of a book not held
                        // locally.
                        booksChanged[0] |= i == 0;
                    }
                }
                session.getDatabase().execSQL("DELETE FROM DELETED_ROW WHERE rowid <= ?", sentDeletions);
            }
        });
        long now = System.currentTimeMillis();
        SmartPref.put(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"), now);
        // Only the sync time is set here, formatted as month-day hour:minute.
        EventBus.getDefault().post(new UserInfoChangeEvent(null, DateUtils.getStringFromLong(now, "MM-dd HH:mm")));
        EventBus.getDefault().post(new SyncSuccessEvent(booksChanged[0]));
        callBack.onSuccess(null);
    }

    /**
     * Re-reads the book (by UUID) after a sync and makes it current; first is the error text, or
     * null with the book as second.
     */
    public static Pair<String, Object> refreshSyncedUserAccounts(UserAccountsTable userAccounts) {
        if (userAccounts == null) {
            return new Pair<>("没有当前账本", null);
        }
        // Looked up by UUID rather than reused, because the sync may have replaced the row with
        // the server's version.
        List<UserAccountsTable> books = MyApp.getDaoSession().getUserAccountsTableDao().queryBuilder()
                .where(UserAccountsTableDao.Properties.UUID.eq(userAccounts.getUUID())).limit(1).list();
        if (books.isEmpty()) {
            return new Pair<>("账本已不存在", null);
        }
        MyApp.setCurrUserAccounts(books.get(0));
        return new Pair<>(null, books.get(0));
    }
}
