/*
 * Builds one income or expense record and inserts it into the current book. The type buttons call
 * changeType, which clears the selection, loads that type's main-to-sub category map in the
 * background under SyncDataLock, and selects the first entries when the load returns. Popups from
 * showPopup change the main or sub selection, and the date dialog moves mDate. save checks the
 * amount and the main category, builds an AccountsTable, and inserts it under the same lock while
 * bumping a per-user counter. It then posts ChangeAccountsTableEvent and
 * HomeTipRecordAnimEvent(true) and closes. The background runnables touch only their own local map
 * or record; the fields are used on the main thread.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.Config;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.events.HomeTipRecordAnimEvent;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;
import com.dorvitix.jizhang.main.data.thread.CategoryManageThread;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.dialog.ActionListener;
import com.dorvitix.jizhang.main.ui.dialog.BaseDialogFragment;
import com.dorvitix.jizhang.main.ui.dialog.DatePickerDialog;
import com.dorvitix.jizhang.main.ui.widget.MyPopupWindow;
import com.dorvitix.jizhang.pref.SmartPref;
import com.dorvitix.jizhang.util.DateUtils;
import com.dorvitix.jizhang.util.NonBlockTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Writes one record of the current book: type, main and sub category, amount, date and remark.
 * EXTRA_PRICE and EXTRA_REMARK (voice entry) fill in the amount and the remark.
 */
public class WriteAccountsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * -1 matches neither 0 (expense) nor 1 (income), so the first changeType(0) in onCreate gets
     * past its same-type check.
     */
    private int mAccountsType = -1;
    /**
     * Keeps the query's insertion order, so the first key is the first main category the query
     * returned, which changeType selects.
     */
    private LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> mM2sData = new LinkedHashMap<>();
    /**
     * Null while categories load, or when the type has none; save refuses to store a record in
     * that state.
     */
    private MainCategoryTable mMainCategory;
    /**
     * May stay null when the main category has no subs; the record then gets a null sub name.
     */
    private SubCategoryTable mSubCategory;
    /**
     * Only year, month and day are ever changed by the picker, so the saved time keeps the time of
     * day at which the screen opened.
     */
    private final Calendar mDate = Calendar.getInstance(Config.TIME_ZONE);

    private TextView mTvMainCategory;
    private TextView mTvSubCategory;
    private TextView mTvDate;
    private EditText mEtPrice;
    private EditText mEtRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a false verifyIntent, onCreate stops before any view is set or looked up.
        if (!verifyIntent()) return;
        setContentView(R.layout.activity_write_accounts);
        mTvMainCategory = findViewById(R.id.main_category);
        mTvSubCategory = findViewById(R.id.sub_category);
        mTvDate = findViewById(R.id.date);
        mEtPrice = findViewById(R.id.price);
        mEtRemark = findViewById(R.id.remark);
        // Without the voice extras getStringExtra gives null, which an EditText shows as empty.
        mEtPrice.setText(getIntent().getStringExtra("EXTRA_PRICE"));
        mEtRemark.setText(getIntent().getStringExtra("EXTRA_REMARK"));
        for (int id : new int[]{R.id.action_bar_left, R.id.save, R.id.type_out, R.id.type_in, R.id.main_category,
                R.id.sub_category, R.id.date}) {
            findViewById(id).setOnClickListener(this);
        }
        mTvDate.setText(DateUtils.getStringFromLong(mDate.getTimeInMillis(), "yyyy-MM-dd"));
        // Loads the expense categories on first show.
        changeType(0);
    }

    @Override
    public void onClick(View v) {
        // One 500 ms gate, shared with every other Utils.isFastClick caller: a tap on any of these
        // buttons soon after another taken tap is dropped.
        if (Utils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.action_bar_left:
                finish();
                break;
            case R.id.type_out:
                changeType(0);
                break;
            case R.id.type_in:
                changeType(1);
                break;
            case R.id.main_category:
                showPopup(mTvMainCategory, new ArrayList<>(mM2sData.keySet()));
                break;
            case R.id.sub_category:
                // Nothing opens while no main category is selected, including while the categories
                // are still loading.
                if (mM2sData.get(mMainCategory) != null) showPopup(mTvSubCategory, mM2sData.get(mMainCategory));
                break;
            case R.id.date:
                // The picker starts on mDate's day; month is zero-based in both Calendar and the
                // dialog.
                DatePickerDialog.newInstance(0, new ActionListener() {
                    @Override
                    public void onDoneClick(BaseDialogFragment dialog) {
                        Calendar calendar = ((DatePickerDialog) dialog).getSelectedDate();
                        mDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        mTvDate.setText(DateUtils.getStringFromLong(mDate.getTimeInMillis(), "yyyy-MM-dd"));
                    }

                    @Override
                    public void onCancelClick(BaseDialogFragment dialog) {
                    }
                }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "date");
                break;
            case R.id.save:
                save();
                break;
        }
    }

    /**
     * Loads the type's categories and selects the first main category and its first sub.
     */
    private void changeType(final int accountsType) {
        // Tapping the already selected type does nothing, so its loaded categories are not
        // reloaded.
        if (mAccountsType == accountsType) return;
        mAccountsType = accountsType;
        ((TextView) findViewById(R.id.type_out)).setTextColor(getColor(accountsType == 0 ? R.color.green : R.color.hint));
        ((TextView) findViewById(R.id.type_in)).setTextColor(getColor(accountsType == 1 ? R.color.green : R.color.hint));
        // The old type's map is dropped at once, so popups and save see no stale categories while
        // the new load runs.
        mM2sData = new LinkedHashMap<>();
        // Passing null clears both selections and both labels.
        selectMainCategory(null);
        // Each call fills its own local map, so a slower, older load never writes into the map of
        // a newer one.
        final LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> m2sData = new LinkedHashMap<>();
        NonBlockTask.start(new Runnable() {
            @Override
            public void run() {
                m2sData.putAll(CategoryManageThread.query(MyApp.getCurrUserAccounts(), accountsType));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A later switch of the type wins.
                if (mAccountsType != accountsType) return;
                mM2sData = m2sData;
                // An empty map leaves no category selected.
                selectMainCategory(m2sData.isEmpty() ? null : m2sData.keySet().iterator().next());
            }
        }, SyncDataLock.class);
    }

    /**
     * Main or sub categories under the anchor; a tap selects one.
     */
    private void showPopup(final TextView anchor, final List<?> categories) {
        // Items must be MainCategoryTable or SubCategoryTable; any other type fails the cast.
        final List<String> names = new ArrayList<>();
        for (Object category : categories) {
            names.add(category instanceof MainCategoryTable ? ((MainCategoryTable) category).getName() : ((SubCategoryTable) category).getName());
        }
        new MyPopupWindow<String>(this, names, anchor) {
            @Override
            public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The anchor tells which list was shown. A main pick resets the sub to the new
                // main's first sub, while a sub pick changes only the sub.
                if (anchor == mTvMainCategory) {
                    selectMainCategory((MainCategoryTable) categories.get(position));
                } else {
                    mSubCategory = (SubCategoryTable) categories.get(position);
                    anchor.setText(names.get(position));
                }
            }

            @Override
            public void popupConvert(ViewHolder viewHolder, String item) {
                ((TextView) viewHolder.getView(R.id.text)).setText(item);
            }
        }.show();
    }

    private void selectMainCategory(MainCategoryTable mainCategory) {
        mMainCategory = mainCategory;
        // A null main gets a null list from the map, so the sub is cleared too.
        List<SubCategoryTable> subs = mM2sData.get(mainCategory);
        mSubCategory = subs == null || subs.isEmpty() ? null : subs.get(0);
        mTvMainCategory.setText(mainCategory == null ? "" : mainCategory.getName());
        mTvSubCategory.setText(mSubCategory == null ? "" : mSubCategory.getName());
    }

    /**
     * An empty or zero amount is refused. The saved record counts towards the user's
     * KEY_USER_ADD_BOOK_COUNT and stops the home's "记一笔" hint.
     */
    private void save() {
        // Empty text, or text that is not a number, fails the parse and leaves 0.
        double price = 0;
        try {
            price = Double.parseDouble(mEtPrice.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        // The negated form also refuses NaN, which parseDouble accepts from "NaN", because NaN > 0
        // is false. Negative amounts are refused as well.
        if (!(price > 0)) {
            Utils.showToast(this, "请输入金额");
            return;
        }
        if (mMainCategory == null) {
            Utils.showToast(this, "请选择分类");
            return;
        }
        final AccountsTable record = new AccountsTable();
        // Each record gets a new random UUID.
        record.setUUID(UUID.randomUUID().toString());
        record.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
        record.setAccountsType(mAccountsType);
        record.setMainName(mMainCategory.getName());
        record.setSubName(mSubCategory == null ? null : mSubCategory.getName());
        record.setPrice(price);
        record.setAccountsTs(mDate.getTimeInMillis());
        record.setRemark(mEtRemark.getText().toString().trim());
        NonBlockTask.start(new Runnable() {
            @Override
            public void run() {
                MyApp.getDaoSession().getAccountsTableDao().insert(record);
                // The key carries the user id while logged in and is bare otherwise.
                String key = SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT");
                // The read and the write run inside SyncDataLock, so no other task holding that
                // lock can interleave its own increment.
                SmartPref.put(key, SmartPref.getSPUtils().getInt(key, 0) + 1);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Posted only after the insert returns, so subscribers that reload see the new
                // record.
                EventBus.getDefault().post(new ChangeAccountsTableEvent());
                EventBus.getDefault().post(new HomeTipRecordAnimEvent(true));
                finish();
            }
        }, SyncDataLock.class);
    }
}
