/*
 * Drives the home screen under Robolectric and checks what it shows: the current book's name, the
 * expense and income pages with per-category totals, the month label and its fallback, tab and
 * swipe selection, the side drawer and what its entries start, the tip bar rules, the record hint
 * and the back-key exit. Data is put in place before startHome through addRecord and SmartPref
 * values. Later changes reach a running screen by posting ChangeAccountsTableEvent or
 * HomeTipRecordAnimEvent on the default EventBus, after which waitFor polls until the views match.
 */
package com.dorvitix.jizhang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.consumer.DrawerConsumer;
import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.events.HomeTipRecordAnimEvent;
import com.dorvitix.jizhang.main.ui.activity.CategoryManageActivity;
import com.dorvitix.jizhang.main.ui.activity.LoginActivity;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.activity.ManageUserAccountsActivity;
import com.dorvitix.jizhang.pref.SmartPref;
import com.qixinginc.module.smartapp.app.QXPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class HomeTest extends AppTestBase {
    @Test
    public void homeShowsBookCategoriesAndTotalsOfThisMonth() {
        // The database and accounts are prepared here because records are written before any home
        // screen has been started.
        MyApp.initGreenDao();
        MyApp.preInitAccounts(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        addRecord(0, "餐饮", "午餐", 30, now);
        addRecord(0, "交通", "打车", 12.5, now);
        addRecord(1, "工资", null, 100, now);
        MainActivity home = startHome();
        assertEquals("默认账本", text(home, R.id.tv_user_accounts_name));
        // Page 0 lists expense (type 0) categories and page 1 income, each row being the name and
        // its summed amount; the expense total is 30 + 12.5 = 42.5.
        assertEquals(Arrays.asList("餐饮 ￥30", "交通 ￥12.5"), pageRows(home, 0));
        assertEquals(Arrays.asList("工资 ￥100"), pageRows(home, 1));
        assertEquals("￥42.5", text(home, R.id.out_price));
        assertEquals("￥100", text(home, R.id.in_price));
        assertEquals("本月支出", text(home, R.id.tv_out_month));
        assertEquals("本月收入", text(home, R.id.tv_in_month));

        // After ChangeAccountsTableEvent, lunch 30 and dinner 20 merge into one 餐饮 row of 50, and
        // the total becomes 62.5.
        addRecord(0, "餐饮", "晚餐", 20, now);
        EventBus.getDefault().post(new ChangeAccountsTableEvent());
        waitFor(() -> text(home, R.id.out_price).equals("￥62.5"));
        assertEquals(Arrays.asList("餐饮 ￥50", "交通 ￥12.5"), pageRows(home, 0));

        // A screen recreated on rotation leaves the bus with its pages.
        List<Fragment> pages = home.getSupportFragmentManager().getFragments();
        // The fragments were captured before recreate so that the old instances can be checked
        // afterwards; idling the main looper lets the recreation finish.
        home.recreate();
        shadowOf(getMainLooper()).idle();
        assertFalse(EventBus.getDefault().isRegistered(home) || EventBus.getDefault().isRegistered(pages.get(0)));
    }

    @Test
    public void homeFallsBackToTheLatestMonthWithRecords() {
        MyApp.initGreenDao();
        MyApp.preInitAccounts(RuntimeEnvironment.getApplication());
        Calendar earlier = Calendar.getInstance(Config.TIME_ZONE);
        // Records two and three months back and none this month, so the screen must fall back to
        // the latest month with records, two months ago.
        earlier.add(Calendar.MONTH, -2);
        addRecord(0, "购物", "衣服", 80, earlier.getTimeInMillis());
        earlier.add(Calendar.MONTH, -1);
        addRecord(0, "餐饮", "午餐", 5, earlier.getTimeInMillis());
        MainActivity home = startHome();
        // Two months back as a 1-based month: get(MONTH) is 0-based, so adding 10 modulo 12 and
        // then 1 wraps −2; January (0) gives 11, November.
        int month = (Calendar.getInstance(Config.TIME_ZONE).get(Calendar.MONTH) + 10) % 12 + 1;
        assertEquals(month + "月支出", text(home, R.id.tv_out_month));
        assertEquals(month + "月收入", text(home, R.id.tv_in_month));
        // Only the 80 from that month counts; the 5 from the month before is left out, and income
        // is 0.
        assertEquals("￥80", text(home, R.id.out_price));
        assertEquals(Arrays.asList("购物 ￥80"), pageRows(home, 0));
        assertEquals("￥0", text(home, R.id.in_price));
    }

    @Test
    public void tabsAndSwipeSelectThePage() {
        MainActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(home.findViewById(R.id.tab_btn_out).isSelected());
        click(home.findViewById(R.id.tab_btn_in));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tab_btn_in).isSelected());
        // Setting the pager directly, as a swipe does, must move the tab selection too, so
        // selection follows the pager and not only tab clicks.
        pager.setCurrentItem(0);
        assertTrue(home.findViewById(R.id.tab_btn_out).isSelected());
        assertFalse(home.findViewById(R.id.tab_btn_in).isSelected());
    }

    @Test
    public void drawerOpensClosesAndStartsEachEntry() {
        MainActivity home = startHome();
        // The drawer is the first consumer of the swipe wrapper that is R.id.main's parent.
        SmartSwipeWrapper wrapper = (SmartSwipeWrapper) home.findViewById(R.id.main).getParent();
        DrawerConsumer drawer = (DrawerConsumer) wrapper.getAllConsumers().get(0);
        click(home.findViewById(R.id.action_bar_left));
        assertTrue(drawer.isOpened());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_person).getVisibility());
        // Back with the drawer open only closes the drawer and must not finish the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(drawer.isOpened());
        assertFalse(home.isFinishing());

        assertEquals("立即登录", text(home, R.id.tv_user_name));
        // While logged out the name reads 立即登录 and the sync icon cannot be clicked.
        assertFalse(home.findViewById(R.id.iv_sync).isClickable());
        // entries and targets are parallel arrays; each click must start the activity at the same
        // index, compared by the next started intent's class name.
        int[] entries = {R.id.user_accounts, R.id.category, R.id.iv_head, R.id.privacy_policy, R.id.about, R.id.feedback, R.id.settings};
        Class<?>[] targets = {ManageUserAccountsActivity.class, CategoryManageActivity.class, LoginActivity.class,
                QXPageActivity.class, QXPageActivity.class, QXPageActivity.class, QXPageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(home.findViewById(entries[i]));
            assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tipBarOffersLoginAfterSixRecordsUntilClosedForTheDay() {
        // The stored add count decides the tip: 5 keeps it hidden, and 6 shows the login tip on
        // the next start.
        SmartPref.put(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), 5);
        MainActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.ll_login_tip).getVisibility());

        SmartPref.put(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), 6);
        home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_login_tip).getVisibility());
        assertEquals(home.getString(R.string.tip2login), text(home, R.id.tv_tip_action));
        click(home.findViewById(R.id.tv_tip_action));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Closing the tip hides it, and it stays hidden on a fresh start the same day.
        click(home.findViewById(R.id.iv_close_login_tip));
        assertEquals(View.GONE, home.findViewById(R.id.ll_login_tip).getVisibility());
        home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.ll_login_tip).getVisibility());
    }

    @Test
    public void tipBarOffersSyncToLoggedInUsersAWeekAfterTheLastSync() {
        SmartPref.put("KEY_IS_LOGIN", true);
        SmartPref.put("KEY_USER_ID", "u1");
        SmartPref.put(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), 30);
        // Logged in with 30 adds, a sync one day (86400000 ms) ago keeps the tip hidden, while
        // eight days ago shows the sync tip.
        SmartPref.put(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"), System.currentTimeMillis() - 86400000L);
        MainActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.ll_login_tip).getVisibility());

        SmartPref.put(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"), System.currentTimeMillis() - 8 * 86400000L);
        home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_login_tip).getVisibility());
        assertEquals(home.getString(R.string.tip2sync), text(home, R.id.tv_tip_action));
    }

    @Test
    public void recordHintStopsAfterTheFirstSavedRecord() {
        MainActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_tip2record).getVisibility());
        // Posting the event with true hides the hint, and a new home screen no longer shows it.
        EventBus.getDefault().post(new HomeTipRecordAnimEvent(true));
        waitFor(() -> home.findViewById(R.id.tv_tip2record).getVisibility() == View.GONE);
        assertEquals(View.GONE, startHome().findViewById(R.id.tv_tip2record).getVisibility());
    }

    @Test
    public void backShowsTheExitAdThenMovesToBackground() {
        MainActivity home = startHome();
        // The wait accepts either outcome so that a wrong one fails the asserts below and not the
        // wait; the expected path moves the task to the background without finishing.
        home.onBackPressed();
        waitFor(() -> shadowOf(home).isTaskMovedToBack() || home.isFinishing());
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());

        // With solve_last_time_crashed set, back finishes the activity instead.
        SmartPref.put("solve_last_time_crashed", true);
        MainActivity second = startHome();
        second.onBackPressed();
        waitFor(second::isFinishing);
    }
}
