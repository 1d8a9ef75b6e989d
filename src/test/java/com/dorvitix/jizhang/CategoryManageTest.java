/*
 * Drives the category management screen end to end. Tests open it from the home drawer and read
 * each tab's tree adapter as a space-separated string of names, with "+" for add rows. They act
 * through row buttons and dialogs, then compare those strings, often again after the screen is
 * closed and reopened to check that changes were stored. Tests that also check home start it
 * themselves first, because openManage reuses mHome.
 */
package com.dorvitix.jizhang;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.main.data.model.CategoryManage;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTableDao;
import com.dorvitix.jizhang.main.ui.activity.CategoryManageActivity;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.util.unlimitedclassify.Node;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class CategoryManageTest extends AppTestBase {
    /**
     * Kept so openManage can reopen the screen from the same home, and so tests can check home's
     * pages after category edits.
     */
    private MainActivity mHome;

    private CategoryManageActivity openManage() {
        if (mHome == null) mHome = startHome();
        // Opens the drawer, then taps its category entry, which starts the screen through an
        // intent that startedActivity picks up.
        click(mHome.findViewById(R.id.action_bar_left));
        click(mHome.findViewById(R.id.category));
        CategoryManageActivity act = startedActivity(mHome, CategoryManageActivity.class);
        // Both tabs must have rows before the screen is returned, because their lists fill after
        // the activity is set up.
        waitFor(() -> !rows(act, 0).isEmpty() && !rows(act, 1).isEmpty());
        return act;
    }

    private static ListView list(CategoryManageActivity act, int tab) {
        // The tab is chosen by the fragment's index in the fragment manager, not by an argument
        // value as in pageList.
        return act.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list_view);
    }

    /** The tab's rows: category names, "+" for an add row. */
    @SuppressWarnings("unchecked")
    private static String rows(CategoryManageActivity act, int tab) {
        ListAdapter adapter = list(act, tab).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is a tree Node whose label carries the row data; LAYOUT_MODE 2 marks an
            // add row. For example, an expanded category with two sub-categories reads as its
            // name, the two sub-category names and "+".
            CategoryManage row = ((Node<CategoryManage>) adapter.getItem(i)).getNodeLabel();
            sb.append(row.LAYOUT_MODE == 2 ? "+" : row.getCategoryName()).append(' ');
        }
        return sb.toString().trim();
    }

    private static View row(CategoryManageActivity act, int tab, String name, int offset) {
        // Finds the first row with that name and adds offset. Offset 1 reaches the row right after
        // it, such as the "+" that follows a newly added main category or a category's last
        // sub-category.
        int position = Arrays.asList(rows(act, tab).split(" ")).indexOf(name) + offset;
        // The row view is built fresh for that position, so clicking its buttons goes through the
        // adapter's bindings for that item.
        return list(act, tab).getAdapter().getView(position, null, list(act, tab));
    }

    private static void expand(CategoryManageActivity act, int tab, String name) {
        // A null view is enough: the list's item-click listener receives the position as it would
        // for a tap, and the tap toggles that category.
        list(act, tab).performItemClick(null, Arrays.asList(rows(act, tab).split(" ")).indexOf(name), 0);
    }

    private static void submit(int editId, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(editId)).setText(text);
        // The dialog is always found as the latest one shown; the field is filled first, then
        // btn_right is pressed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
    }

    /** Tab 0's rows after leaving and reopening the screen, with one category expanded. */
    private String rowsAfterReopen(CategoryManageActivity act, String expanded) {
        // Finishing first makes the reopened screen a new activity. Reopened categories start
        // collapsed, as the first test shows, so the named one is expanded to reveal its
        // sub-categories.
        act.finish();
        CategoryManageActivity again = openManage();
        expand(again, 0, expanded);
        return rows(again, 0);
    }

    private static void delete(CategoryManageActivity act, String name) {
        // The delete icon opens a dialog, and the second click presses its btn_right.
        click(row(act, 0, name, 0).findViewById(R.id.del_category_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
    }

    @Test
    public void drawerOpensBothTabsWithDefaultCategories() {
        CategoryManageActivity act = openManage();
        // With settings cleared by resetStatics, each tab shows its default categories, all
        // collapsed.
        assertEquals("餐饮 交通 购物 居住 娱乐 医疗", rows(act, 0));
        click(act.findViewById(R.id.tab_in));
        assertEquals("工资 奖金 理财 其他收入", rows(act, 1));
    }

    @Test
    public void manageButtonFlipsLabelAndRows() {
        CategoryManageActivity act = openManage();
        // Manage mode is per tab: switching tabs shows the other tab's default label and hidden
        // icons, and reopening the screen turns the mode off again.
        click(act.findViewById(R.id.manage));
        assertEquals("完成", text(act, R.id.manage));
        assertEquals(View.VISIBLE, row(act, 0, "餐饮", 0).findViewById(R.id.del_category_icon).getVisibility());
        click(act.findViewById(R.id.tab_in));
        assertEquals("管理", text(act, R.id.manage));
        assertEquals(View.GONE, row(act, 1, "工资", 0).findViewById(R.id.del_category_icon).getVisibility());
        click(act.findViewById(R.id.manage));
        act.finish();
        CategoryManageActivity again = openManage();
        assertEquals("管理", text(again, R.id.manage));
        assertEquals(View.GONE, row(again, 0, "餐饮", 0).findViewById(R.id.del_category_icon).getVisibility());
    }

    @Test
    public void addedMainAndSubCategoryStayAfterReopen() {
        CategoryManageActivity act = openManage();
        // A new main category is added last with an add row under it. Offset 1 reaches that add
        // row to create a sub-category, and after reopening both must still be there.
        click(act.findViewById(R.id.add_main_category));
        submit(R.id.main_name, "宠物");
        waitFor(() -> rows(act, 0).endsWith("医疗 宠物 +"));
        click(row(act, 0, "宠物", 1).findViewById(R.id.add_category));
        submit(R.id.sub_name, "猫粮");
        waitFor(() -> rows(act, 0).endsWith("宠物 猫粮 +"));
        assertEquals("餐饮 交通 购物 居住 娱乐 医疗 宠物 猫粮 +", rowsAfterReopen(act, "宠物"));
    }

    @Test
    public void renamedCategoriesStayAfterReopenAndCarryTheirRecords() {
        mHome = startHome();
        // The record is stamped with ts 1 and filed under the first default category and one of
        // its sub-categories. Renaming that category and then that sub-category must also rewrite
        // the stored record, which stored reads back.
        AccountsTable record = addRecord(0, "餐饮", "早餐", 5, 1);
        CategoryManageActivity act = openManage();
        click(act.findViewById(R.id.manage));
        click(row(act, 0, "餐饮", 0).findViewById(R.id.edit_category_name));
        submit(R.id.main_name, "吃饭");
        waitFor(() -> rows(act, 0).startsWith("吃饭 交通"));
        // After the rename, both expanding and the row lookup must use the new name.
        expand(act, 0, "吃饭");
        click(row(act, 0, "早餐", 0).findViewById(R.id.edit_category_name));
        submit(R.id.sub_name, "早点");
        waitFor(() -> rows(act, 0).startsWith("吃饭 早点 午餐"));
        assertEquals("吃饭 早点 午餐 晚餐 + 交通 购物 居住 娱乐 医疗", rowsAfterReopen(act, "吃饭"));
        assertEquals("吃饭/早点", stored(record));
    }

    @Test
    public void deletedCategoriesStayGoneAndTheirRecordsShowUnderUncategorized() {
        mHome = startHome();
        // The records are stamped with the current time, and the event makes home reload so its
        // out page lists both before the screen opens.
        addRecord(0, "交通", "打车", 12, System.currentTimeMillis());
        addRecord(0, "餐饮", "早餐", 5, System.currentTimeMillis());
        EventBus.getDefault().post(new ChangeAccountsTableEvent());
        waitFor(() -> pageNames(mHome, 0).equals("交通 餐饮"));
        CategoryManageActivity act = openManage();
        click(act.findViewById(R.id.manage));
        delete(act, "交通");
        // Deleting a main category removes it from the tree and moves its record to the
        // uncategorized group on home. The uncategorized entry only appears in the tree after
        // reopening, as the final assertion expects.
        waitFor(() -> rows(act, 0).equals("餐饮 购物 居住 娱乐 医疗") && pageNames(mHome, 0).equals("未分类 餐饮"));
        expand(act, 0, "餐饮");
        delete(act, "早餐");
        // Deleting the sub-category moves the second record as well, leaving home with the
        // uncategorized row alone.
        waitFor(() -> rows(act, 0).startsWith("餐饮 午餐 晚餐 + 购物") && pageNames(mHome, 0).equals("未分类"));
        assertEquals("餐饮 午餐 晚餐 + 购物 居住 娱乐 医疗 未分类", rowsAfterReopen(act, "餐饮"));
    }

    @Test
    public void nameChecksAnswerWithToasts() {
        CategoryManageActivity act = openManage();
        click(act.findViewById(R.id.add_main_category));
        // Each pair is an input and its expected toast: a name that trims to empty, a
        // seven-character name, the name used for uncategorized records, and a name that already
        // exists.
        String[][] cases = {{"  ", "请输入分类名"}, {"一二三四五六七", "分类名不能超过6个字"},
                {"未分类", "分类名不合法"}, {"餐饮", "分类名已存在"}};
        for (String[] c : cases) {
            // The dialog stays open after a refused name, so every case reuses the one opened
            // above.
            submit(R.id.main_name, c[0]);
            assertEquals(c[0], c[1], latestToast());
        }
        expand(act, 0, "餐饮");
        // Offset 1 from the last sub-category reaches the category's add row. A duplicate
        // sub-category name is refused in the same way, and the tree is left unchanged.
        click(row(act, 0, "晚餐", 1).findViewById(R.id.add_category));
        submit(R.id.sub_name, "午餐");
        assertEquals("分类名已存在", latestToast());
        assertEquals("餐饮 早餐 午餐 晚餐 + 交通 购物 居住 娱乐 医疗", rows(act, 0));
    }

    @Test
    public void limitAndLastMainCategoryAreRefused() {
        mHome = startHome();
        // Deletes every out category except one directly in the database, bypassing the UI.
        MyApp.getDaoSession().getMainCategoryTableDao().queryBuilder().where(MainCategoryTableDao.Properties.AccountsType.eq(0),
                MainCategoryTableDao.Properties.Name.notEq("餐饮")).buildDelete().executeDeleteWithoutDetachingEntities();
        // The in tab starts with four defaults, so adding from 4 up to MAIN_CATEGORY_LIMIT fills
        // that tab exactly to the limit.
        for (int i = 4; i < Config.MAIN_CATEGORY_LIMIT; i++) {
            MainCategoryTable main = new MainCategoryTable();
            main.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
            main.setAccountsType(1);
            main.setName("收入" + i);
            main.saveMainCategory();
        }
        CategoryManageActivity act = openManage();
        click(act.findViewById(R.id.manage));
        // Deleting the only out category is refused, and so is an in category beyond the limit;
        // reopening shows tab 0 unchanged.
        delete(act, "餐饮");
        assertEquals("至少需要保留一个一级分类", latestToast());
        click(act.findViewById(R.id.tab_in));
        click(act.findViewById(R.id.add_main_category));
        submit(R.id.main_name, "红包");
        assertEquals("一级分类最多30个", latestToast());
        act.finish();
        assertEquals("餐饮", rows(openManage(), 0));
    }

    private static String stored(AccountsTable record) {
        // detachAll drops greenDAO's cached entities, so load reads the row from the database
        // instead of handing back the in-memory object that the test already holds.
        MyApp.getDaoSession().getAccountsTableDao().detachAll();
        record = MyApp.getDaoSession().getAccountsTableDao().load(record.getId());
        return record.getMainName() + "/" + record.getSubName();
    }
}
