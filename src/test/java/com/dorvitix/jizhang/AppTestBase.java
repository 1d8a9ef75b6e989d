/*
 * Base class for Robolectric tests of the app. Before each test it resets static state that would
 * otherwise carry over from earlier tests. Its static helpers drive the UI: clicks, polling of the
 * main looper while worker threads finish, and readers that turn list rows, texts and toasts into
 * strings for assertions. Tests usually begin with startHome and then inspect the pages through
 * pageList, pageNames or pageRows, or follow a launched screen with startedActivity. addRecord
 * writes straight to the database without going through any screen.
 */
package com.dorvitix.jizhang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvitix.jizhang.main.data.model.CategoryManage;
import com.dorvitix.jizhang.main.data.model.SimpleCategoryStat;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.pref.CachePref;
import com.dorvitix.jizhang.pref.SmartPref;
import com.dorvitix.jizhang.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: a clean bus, clean settings, and helpers that wait for the
 * app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void resetStatics() throws Exception {
        // Clearing EventBus's cached default instance makes the next getDefault build a new bus,
        // so subscribers registered by earlier tests' activities receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // sLastClickTime is zeroed so every test starts from the same click history.
        Field click = Utils.class.getDeclaredField("sLastClickTime");
        click.setAccessible(true);
        click.set(null, 0L);
        // Both preference stores are cleared and the category layout type is set back to 0, so no
        // test sees another test's settings.
        SmartPref.getSPUtils().clear(true);
        CachePref.getSPUtils().clear(true);
        CategoryManage.layout_type = 0;
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real time because the loop really sleeps while worker
        // threads run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The looper is drained before each check, so callbacks posted from worker threads run
            // and can make the condition true.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Clicks after the fast-click window has passed.
     */
    public static void click(View view) {
        // The click handler runs synchronously, then idle runs whatever the handler posted to the
        // main looper.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String latestToast() {
        // Reads the message TextView inside the most recent toast's view; if no toast has been
        // shown yet, getLatestToast gives null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Starts the home screen and waits until both pages have loaded.
     */
    public static MainActivity startHome() {
        // setup takes the activity through create, start and resume. The wait then requires both
        // page lists to exist and to have an empty view set, which the tests treat as loaded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> pageList(activity, 0) != null && pageList(activity, 0).getEmptyView() != null
                && pageList(activity, 1) != null && pageList(activity, 1).getEmptyView() != null);
        return activity;
    }

    /**
     * The list of the home page 0 (out) or 1 (in), once its view exists.
     */
    public static ListView pageList(MainActivity home, int page) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their CURR_ACCOUNTS_TYPE argument, and a fragment whose view
            // is not yet created is skipped, so a null result means that page is not ready.
            if (fragment.getArguments().getInt("CURR_ACCOUNTS_TYPE") == page && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    /**
     * The category names of a home page's rows, space-separated.
     */
    public static String pageNames(MainActivity home, int page) {
        ListView list = pageList(home, page);
        StringBuilder names = new StringBuilder();
        // Header and footer rows are excluded by index, so only data rows are read and
        // getItemAtPosition yields the adapter's items.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.append(((SimpleCategoryStat) list.getItemAtPosition(i)).getDisplayName()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * The rows of a home page as "name price".
     */
    public static List<String> pageRows(MainActivity home, int page) {
        ListView list = pageList(home, page);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh with a null convertView, so the texts reflect the adapter's
            // current data rather than what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText());
        }
        return rows;
    }

    /**
     * The activity that the given one started last.
     */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each launched screen can be
        // picked up only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Stores a record in the current book.
     */
    public static AccountsTable addRecord(int type, String mainName, String subName, double price, long ts) {
        // The record gets a random UUID of its own and is tied to the current book by the book's
        // UUID. No screen is told about the insert; CategoryManageTest posts
        // ChangeAccountsTableEvent afterwards when home must show the record.
        AccountsTable record = new AccountsTable();
        record.setUUID(UUID.randomUUID().toString());
        record.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
        record.setAccountsType(type);
        record.setMainName(mainName);
        record.setSubName(subName);
        record.setPrice(price);
        record.setAccountsTs(ts);
        MyApp.getDaoSession().getAccountsTableDao().insert(record);
        return record;
    }
}
