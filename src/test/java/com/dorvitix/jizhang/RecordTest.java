/*
 * Exercises recording: writing records through the write screen opened by +, refusing empty or
 * zero amounts, counting saves per user, and listing and deleting records in the flow screens.
 * openWrite clicks + and waits until the write screen has filled in a main category; save enters
 * an amount, clicks save and waits for the screen to finish; rows reads each flow row as its
 * category and price. Some tests write records directly with addRecord and post
 * ChangeAccountsTableEvent so that a running home screen reloads. The results are checked on the
 * home totals and pages with waitFor.
 */
package com.dorvitix.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.ui.activity.AccountsFlowActivity;
import com.dorvitix.jizhang.main.ui.activity.CategoryFlowActivity;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.activity.WriteAccountsActivity;
import com.dorvitix.jizhang.main.ui.dialog.DeleteConfirmDialog;
import com.dorvitix.jizhang.pref.SmartPref;
import com.dorvitix.jizhang.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RecordTest extends AppTestBase {
    static WriteAccountsActivity openWrite(MainActivity home) {
        click(home.findViewById(R.id.fast_accounting));
        // The click starts the activity later, so the test waits until an intent is queued before
        // taking it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        WriteAccountsActivity write = startedActivity(home, WriteAccountsActivity.class);
        waitFor(() -> !text(write, R.id.main_category).isEmpty());
        return write;
    }

    static void save(WriteAccountsActivity write, String price) {
        ((EditText) write.findViewById(R.id.price)).setText(price);
        click(write.findViewById(R.id.save));
        // Finishing is the sign that the record was accepted; a refused amount leaves the screen
        // open, as emptyOrZeroAmountIsRefused checks.
        waitFor(write::isFinishing);
    }

    /** "category price" of each row of a flow screen. */
    static List<String> rows(Activity flow) {
        ListView list = flow.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter; a record with a sub category shows it as
            // main-sub, e.g. 餐饮-午餐.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.category)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText());
        }
        return rows;
    }

    @Test
    public void plusWritesRecordsShownOnHomePages() {
        MainActivity home = startHome();
        WriteAccountsActivity write = openWrite(home);
        save(write, "30");
        waitFor(() -> "￥30".equals(text(home, R.id.out_price)));
        // The first saved record hides the record hint.
        assertEquals(View.GONE, home.findViewById(R.id.tv_tip2record).getVisibility());

        WriteAccountsActivity second = openWrite(home);
        click(second.findViewById(R.id.main_category));
        // The main category is picked from a popup list, and picking 交通 sets the sub category to
        // 公交.
        shadowOf((ListView) shadowOf(MyApp.getApp()).getLatestPopupWindow().getContentView()).clickFirstItemContainingText("交通");
        assertEquals("公交", text(second, R.id.sub_category));
        save(second, "12.5");
        waitFor(() -> "￥42.5".equals(text(home, R.id.out_price)));
        assertEquals("餐饮 交通", pageNames(home, 0));

        WriteAccountsActivity income = openWrite(home);
        // Switching to income changes the main category to 工资.
        click(income.findViewById(R.id.type_in));
        waitFor(() -> "工资".equals(text(income, R.id.main_category)));
        click(income.findViewById(R.id.date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 1 is February, shown as 2024-02-03.
        picker.updateDate(2024, 1, 3);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2024-02-03", text(income, R.id.date));
        ((EditText) income.findViewById(R.id.remark)).setText("二月");
        save(income, "5000");
        waitFor(() -> "￥5000".equals(text(home, R.id.in_price)));
        assertEquals("工资", pageNames(home, 1));
        // The single income record must keep the picked date and the remark.
        AccountsTable record = MyApp.getDaoSession().getAccountsTableDao().queryBuilder()
                .where(AccountsTableDao.Properties.AccountsType.eq(1)).unique();
        assertEquals("2024-02-03 二月", DateUtils.getStringFromLong(record.getAccountsTs(), "yyyy-MM-dd ") + record.getRemark());
    }

    @Test
    public void emptyOrZeroAmountIsRefused() {
        WriteAccountsActivity write = openWrite(startHome());
        // An empty string, 0 and a lone dot each give the same toast; the toast shadow is reset
        // first so each assert sees the toast from its own try.
        for (String price : new String[]{"", "0", "."}) {
            ShadowToast.reset();
            ((EditText) write.findViewById(R.id.price)).setText(price);
            click(write.findViewById(R.id.save));
            assertEquals("请输入金额", latestToast());
        }
        assertFalse(write.isFinishing());
        assertEquals(0, MyApp.getDaoSession().getAccountsTableDao().count());
    }

    @Test
    public void savesCountPerUserAndSixOfferLoginOnNextStart() {
        MainActivity home = startHome();
        // Six saves while logged out make the next start show the login tip.
        for (int i = 0; i < 6; i++) save(openWrite(home), "1");
        MainActivity again = startHome();
        waitFor(() -> again.findViewById(R.id.ll_login_tip).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.tip2login), text(again, R.id.tv_tip_action));

        // Once logged in, the count key gets the user id as a suffix, so this save counts 1 for u1
        // while the logged-out key stays at 6.
        SmartPref.put("KEY_IS_LOGIN", true);
        SmartPref.put("KEY_USER_ID", "u1");
        save(openWrite(again), "1");
        assertEquals(1, SmartPref.getSPUtils().getInt("KEY_USER_ADD_BOOK_COUNT_u1"));
        assertEquals(6, SmartPref.getSPUtils().getInt("KEY_USER_ADD_BOOK_COUNT"));
    }

    @Test
    public void flowListsNewestFirstAndHomeCategoryFilters() {
        MainActivity home = startHome();
        long now = System.currentTimeMillis();
        // Timestamps two seconds ago, one second ago and now; the flow lists them newest first,
        // and the income 7 appears there but not in the expense total 42.5.
        addRecord(0, "餐饮", "午餐", 30, now - 2000);
        addRecord(0, "交通", null, 12.5, now - 1000);
        addRecord(1, "餐饮", null, 7, now);
        EventBus.getDefault().post(new ChangeAccountsTableEvent());
        waitFor(() -> "￥42.5".equals(text(home, R.id.out_price)));

        click(home.findViewById(R.id.flow));
        AccountsFlowActivity flow = startedActivity(home, AccountsFlowActivity.class);
        waitFor(() -> rows(flow).size() == 3);
        assertEquals(List.of("餐饮 ￥7", "交通 ￥12.5", "餐饮-午餐 ￥30"), rows(flow));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Clicking the 餐饮 row on the expense page opens a flow limited to that category and type,
        // so the income 餐饮 7 is left out.
        shadowOf(pageList(home, 0)).clickFirstItemContainingText("餐饮");
        AccountsFlowActivity only = startedActivity(home, AccountsFlowActivity.class);
        waitFor(() -> !rows(only).isEmpty());
        assertEquals(List.of("餐饮-午餐 ￥30"), rows(only));
    }

    @Test
    public void confirmedDeleteLeavesFlowAndHome() {
        MainActivity home = startHome();
        long now = System.currentTimeMillis();
        addRecord(0, "餐饮", "午餐", 30, now - 1000);
        addRecord(0, "交通", null, 12.5, now);
        click(home.findViewById(R.id.flow));
        AccountsFlowActivity flow = startedActivity(home, AccountsFlowActivity.class);
        waitFor(() -> rows(flow).size() == 2);

        ListView list = flow.findViewById(R.id.list_view);
        // populateItems lays out the rows so that one can be found by its text and long-pressed.
        shadowOf(list).populateItems();
        // A long press opens the delete confirm showing the row; confirming removes it from the
        // flow and lowers the home total to 12.5.
        shadowOf(list).findItemContainingText("餐饮-午餐").performLongClick();
        DeleteConfirmDialog dialog = (DeleteConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().endsWith("餐饮-午餐 ￥30"));
        click(dialog.getPositiveButton());
        waitFor(() -> rows(flow).equals(List.of("交通 ￥12.5")));
        waitFor(() -> "￥12.5".equals(text(home, R.id.out_price)));
    }

    @Test
    public void categoryFlowListsOnlyThatRangeAndCategory() {
        startHome();
        // Timestamps are in milliseconds; the range 1000 to 5000 keeps 2000, 3000 and 2500, while
        // 9000 is outside, 交通 is another category and the type 1 record is income.
        addRecord(0, "餐饮", "午餐", 30, 2000);
        addRecord(0, "餐饮", "晚餐", 20, 3000);
        addRecord(0, "餐饮", "午餐", 10, 9000);
        addRecord(0, "交通", null, 5, 2500);
        addRecord(1, "餐饮", "午餐", 8, 2500);
        Intent intent = new Intent(MyApp.getApp(), CategoryFlowActivity.class)
                .putExtra("EXTRA_START_TS", 1000L).putExtra("EXTRA_END_TS", 5000L)
                .putExtra("EXTRA_ACCOUNTS_TYPE", 0).putExtra("EXTRA_MAIN_CATEGORY_NAME", "餐饮");
        // A copy of the intent carries category type 0, so the original can then be extended with
        // type 1 and a sub name; main lists 晚餐 20 at 3000 before 午餐 30 at 2000, newest first.
        CategoryFlowActivity main = Robolectric.buildActivity(CategoryFlowActivity.class, new Intent(intent).putExtra("EXTRA_CATEGORY_TYPE", 0)).setup().get();
        waitFor(() -> !rows(main).isEmpty());
        assertEquals(List.of("餐饮-晚餐 ￥20", "餐饮-午餐 ￥30"), rows(main));
        CategoryFlowActivity sub = Robolectric.buildActivity(CategoryFlowActivity.class, intent
                .putExtra("EXTRA_CATEGORY_TYPE", 1).putExtra("EXTRA_SUB_CATEGORY_NAME", "午餐")).setup().get();
        waitFor(() -> !rows(sub).isEmpty());
        assertEquals(List.of("餐饮-午餐 ￥30"), rows(sub));
    }
}
