/*
 * Checks login, the personal page, sync between two installs and the update offer against a local
 * HTTP server that runs as a separate process. startServer stores the server URL in the settings
 * the app reads, and stopServer runs after each test. sync taps the drawer icon and waits for its
 * loading dialog to close. switchInstall swaps the app's database session, so one test can act as
 * two installs that share settings and the signed-in user.
 */
package com.dorvitix.jizhang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.azhon.appupdate.manager.DownloadManager;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.model.db.DaoMaster;
import com.dorvitix.jizhang.main.data.model.db.DaoSession;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTableDao;
import com.dorvitix.jizhang.main.ui.activity.LoginActivity;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.activity.PersonalActivity;
import com.dorvitix.jizhang.main.ui.dialog.ConfirmDialog;
import com.dorvitix.jizhang.main.ui.dialog.HintDialog;
import com.dorvitix.jizhang.pref.SmartPref;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/**
 * Login, personal page, sync and update check against the cloud stand-in (stubs/server), compiled
 * once and started as its own process on a free loopback port.
 */
public class CloudTest extends AppTestBase {
    /**
     * Static so the compiled classes outlive the test instance, since JUnit creates a new instance
     * for each test method.
     */
    private static File sServerClasses;
    private Process mServer;
    /**
     * Holds whichever database session is not current; switchInstall exchanges it with the app's
     * session.
     */
    private DaoSession mOtherInstall;

    private String startServer(String versionCode) throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port. The socket is closed at once so the server
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port;
        // The URL is stored even when no server will start, so every case points the app at this
        // port.
        SmartPref.put("KEY_SERVER_URL", url);
        // With no process started, the app's connections to the port are refused;
        // loginWithServerStoppedShowsHint relies on this.
        if (versionCode == null) {
            return url; // nothing listens there
        }
        if (sServerClasses == null) {
            File classes = Files.createTempDirectory("cloud-server").toFile();
            // Needs the system compiler, so tests must run on a JDK. An exit code of 0 means
            // success, and the source path is relative to the directory the tests run in.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    "-d", classes.getPath(), "stubs/server/CloudServer.java"));
            sServerClasses = classes;
        }
        // Uses the same java binary as the test JVM and passes the port and version code as
        // arguments; inheritIO sends the server's output to the test console.
        mServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", sServerClasses.getPath(),
                "CloudServer", String.valueOf(port), versionCode).inheritIO().start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Retries the connection until the server accepts. Each failure checks both the 60 s
            // deadline and that the process is still alive, so a server that crashes fails the
            // test at once.
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return url;
            } catch (Exception e) {
                assertTrue("server did not start", System.currentTimeMillis() < end && mServer.isAlive());
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        if (mServer != null) {
            // waitFor makes sure the process has exited before the next test.
            // syncWithServerStoppedFails calls this mid-test, and the @After call then acts on a
            // process that has already exited.
            mServer.destroy();
            mServer.waitFor();
        }
    }

    private static LoginActivity openLogin(MainActivity home, String account) {
        click(home.findViewById(R.id.action_bar_left));
        click(home.findViewById(R.id.iv_head));
        LoginActivity login = startedActivity(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        click(login.findViewById(R.id.btn_login));
        return login;
    }

    private static MainActivity loginHome(String account) {
        MainActivity home = startHome();
        LoginActivity login = openLogin(home, account);
        // A successful login finishes the login screen; the drawer name confirms that home has
        // picked up the user.
        waitFor(login::isFinishing);
        waitFor(() -> text(home, R.id.tv_user_name).equals(account));
        return home;
    }

    /** Taps the drawer's sync icon and waits until the sync's loading dialog has gone. */
    private static void sync(MainActivity home) {
        click(home.findViewById(R.id.action_bar_left));
        click(home.findViewById(R.id.iv_sync));
        // Captured right after the click, so the wait follows the sync's own dialog and not one
        // shown later.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Makes the other install current: its own database, the same settings and signed-in user. */
    private void switchInstall() throws Exception {
        // The first call creates a second database file; later calls swap back and forth. Example:
        // the first call makes a new session B current and stores A; the second makes A current
        // and stores B.
        Field field = MyApp.class.getDeclaredField("sDaoSession");
        field.setAccessible(true);
        DaoSession current = MyApp.getDaoSession();
        field.set(null, mOtherInstall != null ? mOtherInstall
                : new DaoMaster(new DaoMaster.OpenHelper(MyApp.getApp(), "other.db").getWritableDb()).newSession());
        mOtherInstall = current;
    }

    private static MainCategoryTable outCategory(String name) {
        // unique returns null when nothing matches and fails when several rows match. There is no
        // type filter, so the name must be unique across both tabs.
        return MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder()
                .where(MainCategoryTableDao.Properties.Name.eq(name)).unique();
    }

    private static String outCategories() {
        StringBuilder names = new StringBuilder();
        for (MainCategoryTable main : MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder()
                .where(MainCategoryTableDao.Properties.AccountsType.eq(0)).orderAsc(MainCategoryTableDao.Properties.CreateTs).list()) {
            names.append(main.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void loginShowsUserInDrawerAndActivatesSync() throws Exception {
        startServer("1");
        MainActivity home = startHome();
        LoginActivity login = openLogin(home, " ");
        // A blank account is refused with a toast, and the login screen stays open for a second
        // try.
        assertEquals("请输入账号", latestToast());
        ((EditText) login.findViewById(R.id.et_account)).setText("u1001");
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        waitFor(() -> text(home, R.id.tv_user_name).equals("u1001"));
        // After login the sync icon accepts clicks, and the user's info is stored locally.
        assertTrue(home.findViewById(R.id.iv_sync).isClickable());
        assertTrue(SmartPref.getSPUtils().getBoolean("KEY_LOGGED_IN"));
        assertEquals("u1001", MyAppUtils.loadUserinfo().getNickname());
    }

    @Test
    public void editsAndDeletionsReachTheOtherInstall() throws Exception {
        startServer("1");
        MainActivity a = loginHome("u1001");
        // Two records totalling 349 (299 + 50) are synced up from install A.
        AccountsTable coat = addRecord(0, "购物", "衣服", 299, System.currentTimeMillis());
        addRecord(0, "医疗", null, 50, System.currentTimeMillis());
        sync(a);
        assertEquals("数据同步完成", latestToast());
        assertTrue(text(a, R.id.tv_recent_sync_date).startsWith("最近同步："));

        switchInstall(); // B: a fresh install of the same user, with its own default book
        MainActivity b = startHome();
        // B's first sync pulls A's records, and home shows their 349 total. B still has a single
        // book afterwards, not its own default book plus A's.
        sync(b);
        waitFor(() -> text(b, R.id.out_price).equals("￥349"));
        assertEquals(1, MyApp.getDaoSession().getUserAccountsTableDao().count());
        // B renames one category and deletes coat, then syncs both changes up.
        outCategory("医疗").updateMainCategoryName("看病");
        AccountsTableDao records = MyApp.getDaoSession().getAccountsTableDao();
        records.delete(records.queryBuilder().where(AccountsTableDao.Properties.UUID.eq(coat.getUUID())).unique());
        sync(b);

        switchInstall(); // A edits before it syncs
        // A renames a different category before pulling B's changes. After the sync A has both
        // renames, its remaining record sits under B's new name, and coat's deletion has arrived.
        outCategory("娱乐").updateMainCategoryName("休闲");
        sync(a);
        assertEquals("餐饮 交通 购物 居住 休闲 看病", outCategories());
        assertEquals("看病", MyApp.getDaoSession().getAccountsTableDao().loadAll().get(0).getMainName());
        assertEquals(1, MyApp.getDaoSession().getAccountsTableDao().count());

        switchInstall();
        // B then pulls A's rename, so both installs end with the same category list.
        sync(b);
        assertEquals("餐饮 交通 购物 居住 休闲 看病", outCategories());
    }

    @Test
    public void logoutReturnsDrawerToLogin() throws Exception {
        startServer("1");
        MainActivity home = loginHome("u1001");
        sync(home);
        click(home.findViewById(R.id.iv_head));
        // Once logged in, the head icon opens the personal page instead of login.
        PersonalActivity personal = startedActivity(home, PersonalActivity.class);
        assertEquals("u1001", text(personal, R.id.tv_nickname));
        click(personal.findViewById(R.id.btn_logout));
        // After logout the drawer shows the login prompt again and the sync icon no longer accepts
        // clicks.
        waitFor(() -> text(home, R.id.tv_user_name).equals("立即登录"));
        assertFalse(home.findViewById(R.id.iv_sync).isClickable());
        assertFalse(SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN"));

        // The next start redirects to login, which then opens a new home; another user has no sync time.
        // Android skips onStart after a finish in onCreate: create only.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).create().get();
        // A logged-out start finishes home during create and launches login, which launches a new
        // home after a successful login.
        assertTrue(restarted.isFinishing());
        LoginActivity login = startedActivity(restarted, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("u1002");
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        MainActivity again = startedActivity(login, MainActivity.class);
        // The old home must also show the new user, so the login reaches activities that were
        // already open.
        waitFor(() -> text(again, R.id.tv_user_name).equals("u1002") && text(home, R.id.tv_user_name).equals("u1002"));
        assertEquals("", text(home, R.id.tv_recent_sync_date));
    }

    @Test
    public void loginWithServerStoppedShowsHint() throws Exception {
        // No server listens, so login must fail with a hint dialog while the login screen stays
        // open and no login flag is stored.
        startServer(null);
        LoginActivity login = openLogin(startHome(), "u1001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.message).startsWith("无法连接服务器"));
        assertFalse(login.isFinishing());
        assertFalse(SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN"));
    }

    @Test
    public void syncWithServerStoppedFails() throws Exception {
        startServer("1");
        MainActivity home = loginHome("u1001");
        // The server is stopped after login, so only the sync fails; no sync date is shown or
        // stored under the user's key.
        stopServer();
        sync(home);
        waitFor(() -> latestToast().startsWith("同步失败"));
        assertEquals("", text(home, R.id.tv_recent_sync_date));
        assertFalse(SmartPref.getSPUtils().contains(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME")));
    }

    @Test
    public void newerVersionIsOfferedOnce() throws Exception {
        // The server reports version code 2. Home checks for an update on start and offers it in a
        // confirm dialog, and accepting starts downloading the apk from the server's URL.
        String url = startServer("2");
        MainActivity home = startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        click(dialog.getPositiveButton());
        assertEquals(url + "/jizhang.apk", DownloadManager.getInstance().getApkUrl());
        assertTrue(DownloadManager.getInstance().isDownloading());
        // A second check while the download is running shows no new dialog, so the latest dialog
        // is still the first one.
        MyAppUtils.checkAppUpdate(home, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
