/*
 * Checks the book management screen reached from the home screen: adding a named book with its
 * default categories, switching the current book while the home name and records follow, and the
 * choice lasting across a restart. mHome must be set by startHome before openBooks or
 * addBookAndSwitch, since both click its views; openBooks then waits until the list has rows.
 * books joins the row texts with spaces, and the current book carries the （当前） mark.
 */
package com.dorvitix.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.main.data.thread.CategoryManageThread;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.activity.ManageUserAccountsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class ManageUserAccountsTest extends AppTestBase {
    private MainActivity mHome;

    /** Opens the books from the drawer, or from the home title. */
    private ManageUserAccountsActivity openBooks(boolean fromDrawer) {
        if (fromDrawer) {
            click(mHome.findViewById(R.id.action_bar_left));
            click(mHome.findViewById(R.id.user_accounts));
        } else {
            click(mHome.findViewById(R.id.tv_user_accounts_name));
        }
        ManageUserAccountsActivity act = startedActivity(mHome, ManageUserAccountsActivity.class);
        // Waits for at least one row so that callers read a filled list.
        waitFor(() -> !books(act).isEmpty());
        return act;
    }

    private static String books(ManageUserAccountsActivity act) {
        ListView list = act.findViewById(R.id.list_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no convert view, so rows can be
            // read without the list laying them out.
            sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static void add(ManageUserAccountsActivity act, String name) {
        ((EditText) act.findViewById(R.id.et_name)).setText(name);
        click(act.findViewById(R.id.btn_add));
    }

    private static void tap(ManageUserAccountsActivity act, int position) {
        ((ListView) act.findViewById(R.id.list_view)).performItemClick(null, position, 0);
    }
    private void addBookAndSwitch() {
        ManageUserAccountsActivity act = openBooks(true);
        add(act, "旅行");
        waitFor(() -> books(act).equals("默认账本（当前） 旅行"));
        // Tapping row 1, the new book, switches to it and finishes the screen at once, after which
        // the home name follows.
        tap(act, 1);
        assertTrue(act.isFinishing());
        waitFor(() -> text(mHome, R.id.tv_user_accounts_name).equals("旅行"));
    }

    @Test
    public void addedBookIsListedWithDefaultCategories() {
        mHome = startHome();
        ManageUserAccountsActivity act = openBooks(true);
        // A blank name is refused with a toast and adds no book.
        add(act, " ");
        assertEquals("请输入账本名称", latestToast());
        add(act, "旅行");
        waitFor(() -> books(act).equals("默认账本（当前） 旅行"));
        // The new book is second in loadAll and starts with 6 expense and 4 income categories.
        UserAccountsTable trip = MyApp.getDaoSession().getUserAccountsTableDao().loadAll().get(1);
        assertEquals(6, CategoryManageThread.query(trip, 0).size());
        assertEquals(4, CategoryManageThread.query(trip, 1).size());
    }

    @Test
    public void switchingBookShowsItsNameAndRecords() {
        mHome = startHome();
        addRecord(0, "餐饮", "午餐", 20, System.currentTimeMillis());
        EventBus.getDefault().post(new ChangeAccountsTableEvent());
        waitFor(() -> pageNames(mHome, 0).equals("餐饮"));
        addBookAndSwitch();
        // After the switch both pages are empty, because the 餐饮 record belongs to the book it was
        // written under.
        waitFor(() -> pageNames(mHome, 0).isEmpty() && pageNames(mHome, 1).isEmpty());
        addRecord(0, "交通", "打车", 30, System.currentTimeMillis());
        EventBus.getDefault().post(new ChangeAccountsTableEvent());
        waitFor(() -> pageNames(mHome, 0).equals("交通"));
        // Opening from the home title shows the mark moved to 旅行; tapping row 0 switches back, and
        // the 餐饮 record returns.
        ManageUserAccountsActivity act = openBooks(false);
        assertEquals("默认账本 旅行（当前）", books(act));
        tap(act, 0);
        waitFor(() -> text(mHome, R.id.tv_user_accounts_name).equals("默认账本") && pageNames(mHome, 0).equals("餐饮"));
    }

    @Test
    public void chosenBookSurvivesRestart() {
        mHome = startHome();
        addBookAndSwitch();
        // Finishing the home screen and starting a new one shows the stored choice.
        mHome.finish();
        assertEquals("旅行", text(startHome(), R.id.tv_user_accounts_name));
    }
}
