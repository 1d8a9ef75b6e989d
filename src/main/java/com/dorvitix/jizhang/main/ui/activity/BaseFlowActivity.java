/*
 * Shows one book's records in a ListView, with subclasses supplying the filter and the title.
 * onCreate calls readIntent first and then builds the layout and an adapter over mRecords. It then
 * queries the current book's records, lets addConditions narrow the query, and sorts newest first.
 * Results go into a local list and reach mRecords only in the second runnable given to
 * NonBlockTask under SyncDataLock. Subclasses use mRecords and mAdapter directly to change rows
 * and override onRecordLongClick to handle long-presses.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.model.db.AccountsTableDao;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.util.DateUtils;
import com.dorvitix.jizhang.util.NonBlockTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.abslistview.CommonAdapter;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the current book's records that a subclass filters, newest first; a row shows the
 * date, category, remark and amount.
 */
public abstract class BaseFlowActivity extends BaseActivity {
    /**
     * Backing list of mAdapter; it starts empty and is filled only after the query finishes.
     */
    protected final List<AccountsTable> mRecords = new ArrayList<>();
    protected CommonAdapter<AccountsTable> mAdapter;

    /**
     * Reads the filter from the intent; returns the title.
     */
    protected abstract String readIntent(Intent intent);

    /**
     * Called inside the background query after readIntent, so fields set there are already in
     * place. Add where clauses only, because the ordering is applied after this returns.
     */
    protected abstract void addConditions(QueryBuilder<AccountsTable> queryBuilder);

    /**
     * By default long-presses are not consumed.
     */
    protected boolean onRecordLongClick(AccountsTable record) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If verifyIntent fails, onCreate returns before readIntent, the layout or any query.
        if (!verifyIntent()) return;
        String title = readIntent(getIntent());
        setContentView(R.layout.activity_flow);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.action_bar_left).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        final ListView listView = findViewById(R.id.list_view);
        mAdapter = new CommonAdapter<AccountsTable>(this, mRecords, R.layout.list_item_accounts) {
            @Override
            public void convert(ViewHolder holder, AccountsTable item) {
                ((TextView) holder.getView(R.id.category)).setText(getCategoryName(item));
                ((TextView) holder.getView(R.id.date)).setText(DateUtils.getStringFromLong(item.getAccountsTs(), "yyyy-MM-dd ")
                        + (item.getRemark() == null ? "" : item.getRemark()));
                ((TextView) holder.getView(R.id.price)).setText("￥" + Utils.doubleToString(item.getPrice()));
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at this position is the record held in mRecords, so
                // subclasses can remove that same object.
                return onRecordLongClick(mAdapter.getItem(position));
            }
        });

        // The query writes into this separate list, so mRecords, which the adapter reads, changes
        // only in the completion runnable.
        final List<AccountsTable> records = new ArrayList<>();
        NonBlockTask.start(new Runnable() {
            @Override
            public void run() {
                QueryBuilder<AccountsTable> queryBuilder = MyApp.getDaoSession().getAccountsTableDao().queryBuilder()
                        .where(AccountsTableDao.Properties.AccountsUUID.eq(MyApp.getCurrUserAccounts().getUUID()));
                addConditions(queryBuilder);
                // Records that share an accountsTs are ordered by descending Id, so their order
                // stays the same between loads.
                records.addAll(queryBuilder.orderDesc(AccountsTableDao.Properties.AccountsTs, AccountsTableDao.Properties.Id).list());
            }
        }, new Runnable() {
            @Override
            public void run() {
                mRecords.addAll(records);
                mAdapter.notifyDataSetChanged();
            }
        }, SyncDataLock.class);
    }

    protected static String getCategoryName(AccountsTable record) {
        // Example: main "餐饮" with sub "午餐" gives "餐饮-午餐"; a null or empty sub gives just "餐饮".
        return TextUtils.isEmpty(record.getSubName()) ? record.getMainName() : record.getMainName() + "-" + record.getSubName();
    }
}
