/*
 * Robolectric tests for the statistics screen: each test adds expense or income records through
 * helpers such as addRecord, opens the screen from the home screen's stat button, and checks the
 * total text, pie and bar data, category list and pickers against sums it works out itself.
 * openStats fills mRecords, and sums and total turn that list into the expected per-category map
 * and formatted total for an inclusive time range. openIn2030 instead fixes the screen's clock by
 * setting its mNowTs field before the activity is set up, so the month lists are known exactly.
 * choose, pickDate and openCustomDialog drive popups and date dialogs, idling the main looper
 * after each tap so the screen's reaction has run.
 */
package com.dorvitix.jizhang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.main.data.model.CategoryStat;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.ui.activity.CategoryFlowActivity;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.activity.StatisticsActivity;
import com.dorvitix.jizhang.util.TimeUtils;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.unlimitedclassify.Data;
import com.dorvitix.jizhang.util.unlimitedclassify.Node;
import com.dorvitix.jizhang.util.unlimitedclassify.TreeHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieEntry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsTest extends AppTestBase {
    private static final long HOUR = 3600000L;
    /**
     * Only records added here count toward expected values; the income record in
     * typeSwitchShowsIncome is left out on purpose so the expense sums stay unchanged.
     */
    private final List<AccountsTable> mRecords = new ArrayList<>();
    private final long mNow = System.currentTimeMillis();
    private final long mMonthStart = TimeUtils.getMonthStart(mNow);
    private final long mMonthEnd = TimeUtils.getMonthEndTime(mNow);
    /**
     * One January 1st minus 40 days lands in the previous November (31 days back to 1 December, 9
     * more to 22 November), which the custom-range label check relies on.
     */
    private final long mLastYear = TimeUtils.getYearStart(mNow) - 40 * 24 * HOUR;

    // Records this month, in another month of this year (the previous one; in January this one)
    // and in last November; then the home's stat button.
    private StatisticsActivity openStats() {
        MainActivity home = startHome();
        // Keeps this record inside the current year so year mode counts it: in May it lands at 1
        // April 01:00, while in January it falls back to this month two hours after its start.
        long otherMonth = cal(mNow).get(Calendar.MONTH) == 0 ? mMonthStart + 2 * HOUR : TimeUtils.getMonthStart(mMonthStart - 1) + HOUR;
        mRecords.add(addRecord(0, "餐饮", "午餐", 30, mMonthStart + HOUR));
        mRecords.add(addRecord(0, "餐饮", "晚餐", 12.5, mMonthStart + HOUR));
        mRecords.add(addRecord(0, "交通", "打车", 20, mMonthStart + HOUR));
        mRecords.add(addRecord(0, "购物", "衣服", 100, otherMonth));
        mRecords.add(addRecord(0, "娱乐", null, 50, mLastYear));
        click(home.findViewById(R.id.stat));
        StatisticsActivity stats = startedActivity(home, StatisticsActivity.class);
        // Returns only once the price view shows text, so callers start from a screen whose totals
        // are filled in.
        waitFor(() -> !text(stats, R.id.price).isEmpty());
        return stats;
    }

    // Records of 2029-09 and 2029-11 (or none); the screen opened from home as if now were
    // 2030-03-31 (mNowTs is the screen's now).
    private static StatisticsActivity openIn2030(boolean withRecords) throws Exception {
        MainActivity home = startHome();
        if (withRecords) {
            addRecord(0, "交通", null, 8, ts(2029, Calendar.SEPTEMBER, 10));
            addRecord(0, "娱乐", null, 50, ts(2029, Calendar.NOVEMBER, 10));
        }
        click(home.findViewById(R.id.stat));
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class, shadowOf(home).getNextStartedActivity());
        // Reflection on the not-yet-created activity replaces mNowTs before setup() runs the
        // lifecycle, so onCreate already sees 2030-03-31 as now.
        Field field = StatisticsActivity.class.getDeclaredField("mNowTs");
        field.setAccessible(true);
        field.setLong(controller.get(), ts(2030, Calendar.MARCH, 31));
        StatisticsActivity stats = controller.setup().get();
        waitFor(() -> !text(stats, R.id.price).isEmpty());
        return stats;
    }

    /**
     * Noon keeps the timestamp clear of day boundaries in Config.TIME_ZONE; month is the 0-based
     * Calendar constant, and seconds and milliseconds keep the current clock's values.
     */
    private static long ts(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(Config.TIME_ZONE);
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }

    private static Calendar cal(long ts) {
        Calendar calendar = Calendar.getInstance(Config.TIME_ZONE);
        calendar.setTimeInMillis(ts);
        return calendar;
    }

    /**
     * Calendar months are 0-based, hence the +1: a timestamp in March 2030 gives "2030年03月", the
     * screen's label format.
     */
    private static String month(long ts) {
        return String.format("%d年%02d月", cal(ts).get(Calendar.YEAR), cal(ts).get(Calendar.MONTH) + 1);
    }

    /**
     * Both ends are inclusive and records are summed by main category only; for this month outside
     * January the result is {餐饮=42.5, 交通=20}.
     */
    private Map<String, Double> sums(long start, long end) {
        Map<String, Double> sums = new HashMap<>();
        for (AccountsTable r : mRecords) {
            if (r.getAccountsTs() >= start && r.getAccountsTs() <= end) sums.merge(r.getMainName(), r.getPrice(), Double::sum);
        }
        return sums;
    }

    /**
     * Formats the sum with the app's own Utils.doubleToString so it compares equal to the screen
     * text, as in the "50" expected for the 50.0 record.
     */
    private static String total(Map<String, Double> sums) {
        return Utils.doubleToString(sums.values().stream().mapToDouble(d -> d).sum());
    }

    // Opens the anchor's popup, returns its labels and taps the item at position (if >= 0).
    private static List<String> choose(View anchor, int position) {
        click(anchor);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // A negative position only reads the labels without tapping, as the 2030 tests do.
        if (position >= 0) list.performItemClick(null, position, position);
        // Lets work posted by the item click run before the caller reads the screen.
        shadowOf(getMainLooper()).idle();
        return labels;
    }

    @SuppressWarnings("unchecked")
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Node<CategoryStat>) list.getAdapter().getItem(i)).getNodeLabel().getDisplayName().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void monthModeShowsThisMonthsCategoriesAndPie() {
        StatisticsActivity stats = openStats();
        // Outside January this is 餐饮 42.5 and 交通 20, so the expected price text is for 62.5.
        Map<String, Double> expected = sums(mMonthStart, mMonthEnd);
        assertEquals(total(expected), text(stats, R.id.price));
        Map<String, Double> pie = new HashMap<>();
        // Pie values are floats; the amounts used are exact in float, so the map comparison with
        // doubles holds.
        for (PieEntry e : ((PieChart) stats.findViewById(R.id.chart_pie)).getData().getDataSet().getValues()) {
            pie.put(e.getLabel(), (double) e.getValue());
        }
        assertEquals(expected, pie);
        // The list starts collapsed, one row per main category.
        assertEquals(expected.size(), ((ListView) stats.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(month(mNow), text(stats, R.id.select_date_tv));
    }

    @Test
    public void monthPickerListsFirstRecordsMonthToNowNewestFirst() {
        StatisticsActivity stats = openStats();
        List<String> expected = new ArrayList<>();
        // Steps back one month from this month while still at or after last November's start; in
        // March this yields five labels, 03月 down to the previous year's 11月.
        for (Calendar c = cal(mMonthStart); c.getTimeInMillis() >= TimeUtils.getMonthStart(mLastYear); c.add(Calendar.MONTH, -1)) {
            expected.add(month(c.getTimeInMillis()));
        }
        // The last position is the oldest month, last November, whose only record is the 50 one.
        assertEquals(expected, choose(stats.findViewById(R.id.select_date_layout), expected.size() - 1));
        waitFor(() -> text(stats, R.id.price).equals("50"));
        assertEquals(month(mLastYear), text(stats, R.id.select_date_tv));
    }

    @Test
    public void yearModeShowsYearTotalAndMonthBars() {
        StatisticsActivity stats = openStats();
        // Position 1 of the date-type popup switches to year mode.
        choose(stats.findViewById(R.id.select_date_type_layout), 1);
        BarChart bar = stats.findViewById(R.id.chart_bar);
        BarDataSet set = (BarDataSet) bar.getData().getDataSetByIndex(0);
        waitFor(() -> set.getEntryCount() == 12);
        double[] months = new double[12];
        for (AccountsTable r : mRecords) {
            // Last November's record is before the year start and so drops out of every bar and
            // the year total.
            if (r.getAccountsTs() >= TimeUtils.getYearStart(mNow)) months[cal(r.getAccountsTs()).get(Calendar.MONTH)] += r.getPrice();
        }
        for (int i = 0; i < 12; i++) {
            assertEquals(i, set.getValues().get(i).getX(), 0);
            assertEquals(months[i], set.getValues().get(i).getY(), 0.001);
        }
        assertEquals(Utils.doubleToString(Arrays.stream(months).sum()), text(stats, R.id.price));
        click(stats.findViewById(R.id.chart_type));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.chart_pie).getVisibility());
        // Position 1 in the year picker is the previous year, holding only the 50 record.
        choose(stats.findViewById(R.id.select_date_layout), 1);
        waitFor(() -> text(stats, R.id.price).equals("50"));
    }

    private static Dialog openCustomDialog(StatisticsActivity stats) {
        choose(stats.findViewById(R.id.select_date_type_layout), 2);
        // Waits until no dialog is showing before tapping the date layout, so the dialog returned
        // is the one that tap opens.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(stats.findViewById(R.id.select_date_layout));
        return ShadowDialog.getLatestDialog();
    }

    private static void pickDate(StatisticsActivity stats, Dialog dialog, int fieldId, long ts) {
        click(dialog.findViewById(fieldId));
        // Runs the pending transaction so the DialogFragment tagged "time" exists before its
        // DatePickerDialog is looked up.
        stats.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) stats.getFragmentManager().findFragmentByTag("time")).getDialog();
        picker.updateDate(cal(ts).get(Calendar.YEAR), cal(ts).get(Calendar.MONTH), cal(ts).get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void customRangeRefusesStartAfterEndThenShowsItsTotal() {
        StatisticsActivity stats = openStats();
        Dialog dialog = openCustomDialog(stats);
        String date = text(stats, R.id.select_date_tv);
        // Only the end moves, to last November, leaving the start at its default, which the screen
        // rejects as later than the end.
        pickDate(stats, dialog, R.id.end_day, mLastYear);
        click(dialog.findViewById(R.id.btn_right));
        assertEquals("开始时间不能大于结束时间", latestToast());
        assertTrue(dialog.isShowing());
        assertEquals(date, text(stats, R.id.select_date_tv));
        // A refused range keeps the dialog open and leaves the label and this month's total
        // untouched.
        assertEquals(total(sums(mMonthStart, mMonthEnd)), text(stats, R.id.price));
        pickDate(stats, dialog, R.id.start_day, mLastYear);
        pickDate(stats, dialog, R.id.end_day, mNow);
        click(dialog.findViewById(R.id.btn_right));
        // The range spans all five records, 212.5 in total, since it runs from the start of last
        // November's day to the end of today.
        String expected = total(sums(TimeUtils.getDayStart(mLastYear), TimeUtils.getDayEnd(mNow)));
        waitFor(() -> text(stats, R.id.price).equals(expected));
        assertTrue(text(stats, R.id.select_date_tv).startsWith(String.format("11月%02d日-", cal(mLastYear).get(Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void typeSwitchShowsIncome() {
        StatisticsActivity stats = openStats();
        // Added after the screen opened, so the 1000 can only show if switching type reloads from
        // storage.
        addRecord(1, "工资", null, 1000, mMonthStart + HOUR);
        // Position 1 of the accounts-type popup switches to income; only the income record then
        // counts.
        choose(stats.findViewById(R.id.select_accounts_type_layout), 1);
        waitFor(() -> text(stats, R.id.price).equals("1000"));
        assertEquals("总收入：", text(stats, R.id.price_type));
    }

    @Test
    public void expandCollapseAndSubRowOpensCategoryFlow() {
        StatisticsActivity stats = openStats();
        ListView list = stats.findViewById(R.id.list_view);
        int main = row(list, "餐饮");
        // getChildAt uses the adapter position as the child index, which holds while every row is
        // on screen.
        click(list.getChildAt(main).findViewById(R.id.more_rl));
        // Expanded sub-categories follow their main row directly, in the order they were added.
        assertEquals(main + 1, row(list, "午餐"));
        assertEquals(main + 2, row(list, "晚餐"));
        click(list.getChildAt(main).findViewById(R.id.more_rl));
        assertEquals(-1, row(list, "午餐"));
        click(list.getChildAt(main).findViewById(R.id.more_rl));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(null, main + 1, main + 1);
        Intent intent = shadowOf(stats).getNextStartedActivity();
        assertEquals(CategoryFlowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mMonthStart, intent.getLongExtra("EXTRA_START_TS", 0));
        assertEquals(mMonthEnd, intent.getLongExtra("EXTRA_END_TS", 0));
        assertEquals(0, intent.getIntExtra("EXTRA_ACCOUNTS_TYPE", -1));
        // Category type 1 marks a sub-category row, passed along with both names and this month's
        // range.
        assertEquals(1, intent.getIntExtra("EXTRA_CATEGORY_TYPE", -1));
        assertEquals("餐饮", intent.getStringExtra("EXTRA_MAIN_CATEGORY_NAME"));
        assertEquals("午餐", intent.getStringExtra("EXTRA_SUB_CATEGORY_NAME"));
    }

    @Test
    public void accountsChangeReloads() {
        StatisticsActivity stats = openStats();
        mRecords.add(addRecord(0, "医疗", null, 7, mMonthStart + HOUR));
        EventBus.getDefault().post(new ChangeAccountsTableEvent());
        // Outside January the reloaded total is 62.5 + 7 = 69.5.
        waitFor(() -> text(stats, R.id.price).equals(total(sums(mMonthStart, mMonthEnd))));
        // A second screen, built with no intent, is opened and destroyed to check that destroying
        // it unregisters it from EventBus.
        ActivityController<StatisticsActivity> closed = Robolectric.buildActivity(StatisticsActivity.class).setup();
        waitFor(() -> !text(closed.get(), R.id.price).isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(closed.destroy().get()));
    }

    @Test
    public void emptyMonthFallsBackAndPickerRunsFromFirstRecordToNow() throws Exception {
        StatisticsActivity stats = openIn2030(true);
        // March 2030 has no records, so the screen falls back to 2029-11, the latest month with
        // records, and shows its 50.
        assertEquals("2029年11月", text(stats, R.id.select_date_tv));
        assertEquals("50", text(stats, R.id.price));
        // The picker covers every month from the first record's month to the fixed now, seven
        // labels including months with no records.
        assertEquals(Arrays.asList("2030年03月", "2030年02月", "2030年01月", "2029年12月", "2029年11月", "2029年10月", "2029年09月"),
                choose(stats.findViewById(R.id.select_date_layout), -1));
    }

    @Test
    public void noRecordsListsOnlyThisMonth() throws Exception {
        StatisticsActivity stats = openIn2030(false);
        assertEquals("0", text(stats, R.id.price));
        // With nothing to chart, the whole chart area is hidden and the total reads "0".
        assertEquals(View.GONE, stats.findViewById(R.id.chart_layout).getVisibility());
        assertEquals(Arrays.asList("2030年03月"), choose(stats.findViewById(R.id.select_date_layout), -1));
    }

    @Test
    public void treeListsEachRootThenItsChildren() throws Exception {
        // The second Data argument matches the parent's first argument, 0 on roots, as the
        // asserted parents show; the input is deliberately out of order.
        List<Data<String>> data = Arrays.asList(new Data<>(11, 2, "b1"), new Data<>(1, 0, "a"), new Data<>(2, 0, "b"), new Data<>(12, 1, "a1"));
        List<Node<String>> nodes = TreeHelper.convertDataSetToNodes(data, false);
        // The output puts each root right before its children: a, a1, b, b1.
        assertEquals("a1", nodes.get(1).getNodeLabel());
        assertEquals("b", nodes.get(3).getParent().getNodeLabel());
        assertEquals(Arrays.asList(nodes.get(3)), nodes.get(2).getChildren());
        assertTrue(nodes.get(2).isRoot());
    }
}
