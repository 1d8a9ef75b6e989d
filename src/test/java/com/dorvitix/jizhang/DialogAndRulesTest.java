/*
 * Checks under Robolectric that each app dialog shows its text and closes as expected, and that
 * two helper rules hold: amount formatting, and the calendar bounds of a day, month and year. The
 * dialog test opens every dialog on one home screen from startHome, except the loading dialog,
 * which gets its own activity controller so that destroying that activity can be checked. The time
 * checks build expected instants with a Calendar in Config.TIME_ZONE, so they compare like with
 * like against TimeUtils.
 */
package com.dorvitix.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitix.jizhang.main.data.model.TaskResult;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.main.ui.dialog.BaseDialog;
import com.dorvitix.jizhang.main.ui.dialog.ConfirmDialog;
import com.dorvitix.jizhang.main.ui.dialog.DeleteConfirmDialog;
import com.dorvitix.jizhang.main.ui.dialog.HintDialog;
import com.dorvitix.jizhang.main.ui.dialog.LoadingDialog;
import com.dorvitix.jizhang.main.ui.dialog.PermissionDeniedDialog;
import com.dorvitix.jizhang.util.TimeUtils;
import com.dorvitix.jizhang.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

public class DialogAndRulesTest extends AppTestBase {
    /**
     * Reads the R.id.message text view that the confirm, delete and hint dialogs are all asserted
     * to carry; the cast assumes that view is a TextView.
     */
    private static String message(BaseDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void eachDialogOpensWithItsContent() {
        MainActivity home = startHome();
        ConfirmDialog confirm = new ConfirmDialog(home, "确定？");
        confirm.show();
        assertEquals("确定？", message(confirm));
        click(confirm.getNegativeButton());
        assertFalse(confirm.isShowing());
        confirm.show();
        // The back key is checked in two steps: key-down leaves the dialog open, and only the
        // matching key-up dismisses it.
        confirm.onKey(confirm, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(confirm.isShowing());
        confirm.onKey(confirm, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(confirm.isShowing());

        DeleteConfirmDialog delete = new DeleteConfirmDialog(home, "午餐 ￥30");
        delete.show();
        assertEquals(home.getString(R.string.dialog_delete_confirm), message(delete));
        assertEquals("午餐 ￥30", ((TextView) delete.findViewById(R.id.text)).getText().toString());

        // With TaskResult(1, text), the result's text becomes the message and the negative button
        // is hidden, leaving only the positive one to close it.
        HintDialog failed = new HintDialog(home, new TaskResult(1, "账号不存在"), R.string.tip2login);
        failed.show();
        assertEquals("账号不存在", message(failed));
        assertEquals(View.GONE, failed.getNegativeButton().getVisibility());
        click(failed.getPositiveButton());
        assertFalse(failed.isShowing());
        // When the result's message is empty, the string given in its place, here 登录失败, is shown
        // instead.
        assertEquals("登录失败", message(new HintDialog(home, new TaskResult(1, ""), "登录失败")));

        PermissionDeniedDialog denied = new PermissionDeniedDialog(home, "录音");
        denied.show();
        // The permission name must be the single coloured span in the sentence, drawn in the green
        // colour resource.
        Spanned text = (Spanned) ((TextView) denied.findViewById(R.id.text)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("录音", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(home.getColor(R.color.green), spans[0].getForegroundColor());

        // A separate controller lets this activity be destroyed without touching the shared home
        // screen, and destroying it must take the loading dialog down too.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LoadingDialog loading = new LoadingDialog(controller.get());
        loading.setMessage("同步中");
        loading.show();
        assertTrue(((AnimationDrawable) ((ImageView) loading.findViewById(R.id.loading_icon)).getDrawable()).isRunning());
        assertEquals("同步中", ((TextView) loading.findViewById(R.id.tv_loading_tip)).getText().toString());
        controller.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void doubleToStringKeepsAtMostTwoDecimals() {
        assertEquals("12.5", Utils.doubleToString(12.5));
        assertEquals("30", Utils.doubleToString(30));
        // 0.1 + 0.2 is 0.30000000000000004 in double arithmetic; it must print as 0.3, so the
        // value is rounded to two places and trailing zeros are dropped, as 30 prints with no
        // decimal point.
        assertEquals("0.3", Utils.doubleToString(0.1 + 0.2));
        // 10 / 3.0 is 3.333…, cut to two places as 3.33.
        assertEquals("3.33", Utils.doubleToString(10 / 3.0));
        assertEquals("0", Utils.doubleToString(0));
    }

    @Test
    public void dayMonthAndYearBoundsMeetWithoutGaps() {
        // clear() before set() zeroes seconds and milliseconds, so every expected bound is an
        // exact instant.
        Calendar c = Calendar.getInstance(Config.TIME_ZONE);
        c.clear();
        // 29 February exists because 2024 is a leap year, so the month end and the day end both
        // cross into March here.
        c.set(2024, Calendar.FEBRUARY, 29, 13, 45);
        long ts = c.getTimeInMillis();
        c.set(2024, Calendar.FEBRUARY, 1, 0, 0);
        assertEquals(c.getTimeInMillis(), TimeUtils.getMonthStart(ts));
        c.set(2024, Calendar.MARCH, 1, 0, 0);
        // Each end bound is the next period's start minus one millisecond, so a period's end and
        // the next period's start meet with no gap or overlap.
        assertEquals(c.getTimeInMillis() - 1, TimeUtils.getMonthEndTime(ts));
        c.set(2024, Calendar.JANUARY, 1, 0, 0);
        assertEquals(c.getTimeInMillis(), TimeUtils.getYearStart(ts));
        c.set(2025, Calendar.JANUARY, 1, 0, 0);
        assertEquals(c.getTimeInMillis() - 1, TimeUtils.getYearEndTime(ts));
        c.set(2024, Calendar.FEBRUARY, 29, 0, 0);
        assertEquals(c.getTimeInMillis(), TimeUtils.getDayStart(ts));
        c.set(2024, Calendar.MARCH, 1, 0, 0);
        assertEquals(c.getTimeInMillis() - 1, TimeUtils.getDayEnd(ts));
        // Feeding the month end back in must give the same month start, which proves the end still
        // falls inside February.
        assertEquals(TimeUtils.getMonthStart(ts), TimeUtils.getMonthStart(TimeUtils.getMonthEndTime(ts)));
    }
}
