/*
 * Shows per-category totals for the current user accounts, either the out or the in kind chosen by
 * the argument, and pushes the total to the hosting MainActivity. Every load goes through
 * loadData, which starts a SimpleCategoryStatThread. Its start callback first paints any result
 * cached in CachePref for the same accounts id. Its done callback then replaces the list with the
 * fresh result on the UI thread. Category, accounts, user accounts and sync events all funnel into
 * loadData. Only one thread runs at a time: the field holding it is the guard, and it is cleared
 * only when a result arrives.
 */
package com.dorvitix.jizhang.main.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseFragment;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.events.ChangeCategoryTableEvent;
import com.dorvitix.jizhang.events.ChangeUserAccountsEvent;
import com.dorvitix.jizhang.events.SyncSuccessEvent;
import com.dorvitix.jizhang.main.data.model.SimpleCategoryStat;
import com.dorvitix.jizhang.main.data.thread.SimpleCategoryStatThread;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.activity.AccountsFlowActivity;
import com.dorvitix.jizhang.main.ui.activity.MainActivity;
import com.dorvitix.jizhang.pref.CachePref;
import com.dorvitix.jizhang.util.NonBlockTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.abslistview.CommonAdapter;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment => 简单统计
 */
public class SimpleCategoryStatFragment extends BaseFragment {

    /**
     * Type 0 selects the out statistics; any other value, not only 1, takes the in branch in
     * onTaskStarted.
     */
    public static final int TITLE_OUT_TYPE = 0;
    public static final int TITLE_IN_TYPE = 1;

    /**
     * Argument key under which newInstance stores the type that onCreate reads back.
     */
    private static final String CURR_ACCOUNTS_TYPE = "CURR_ACCOUNTS_TYPE";

    private CommonAdapter<SimpleCategoryStat> mAdapter;
    /**
     * The adapter is built on this very list, so update changes it in place and then notifies the
     * adapter.
     */
    private List<SimpleCategoryStat> mDataSet = new ArrayList<>();

    private View mRootView;
    private TextView emptyTip;
    private ListView mListView;
    private int mCurrAccountsType;
    /**
     * Non-null while a load runs. loadData uses it as the guard and onTaskDone clears it on the UI
     * thread; volatile keeps the value visible across threads.
     */
    private volatile SimpleCategoryStatThread mSimpleCategoryStatThread;

    public static SimpleCategoryStatFragment newInstance(int currAccountsType) {
        SimpleCategoryStatFragment fragment = new SimpleCategoryStatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CURR_ACCOUNTS_TYPE, currAccountsType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeCategoryTableEvent event) {
        // Only event types 1 and 2 trigger a reload; other category table changes are ignored.
        if (event.EVENT_TYPE == 1 ||
                event.EVENT_TYPE == 2) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeAccountsTableEvent unused) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeUserAccounts(ChangeUserAccountsEvent event) {
        // Only type 2 reloads; other ChangeUserAccountsEvent types leave the list as is.
        if (event.type == 2) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(SyncSuccessEvent event) {
        // When the sync changed the user accounts, a non-null first element in the pair returned
        // by refreshSyncedUserAccounts cancels the second runnable. loadData therefore runs only
        // when that refresh returns a null first element.
        if (event.userAccountsChanged) {
            // 先刷新账本，失败则不重新加载
            new NonBlockTask(new NonBlockTask.CanCancelUiRunnable() {
                @Override
                public void run() {
                    if (MyAppUtils.refreshSyncedUserAccounts(MyApp.getCurrUserAccounts()).first != null) {
                        cancelUiRunnable();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, SyncDataLock.class).start();
        } else {
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the type stays 0, the out statistics.
            mCurrAccountsType = getArguments().getInt(CURR_ACCOUNTS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple_category_stat, container, false);
        initView(v);
        // The first load starts before registering with EventBus, so events are only received from
        // here on; any event arriving during this load is dropped by the guard in loadData.
        loadData();
        EventBus.getDefault().register(this);
        return v;
    }

    private void initView(View view) {
        mListView = view.findViewById(R.id.list_view);

        emptyTip = view.findViewById(R.id.list_empty_view);
        // This tip becomes the list's empty view only after the first result arrives, in
        // onTaskDone.
        emptyTip.setText(Html.fromHtml("<font color=\"#000000\"><strong>本月</strong></font><font color=\"#A1A1A1\">暂无数据<br/>点击下方“+”记一笔吧</font>"));

        mAdapter = new CommonAdapter<SimpleCategoryStat>(getContext(), mDataSet, R.layout.list_view_category_statistics) {
            @Override
            public void convert(ViewHolder viewHolder, SimpleCategoryStat item) {
                ImageView icon = viewHolder.getView(R.id.icon);
                // An item whose icon id is not found in the resources falls back to category_more
                // instead of failing the row.
                try {
                    icon.setImageResource(item.icon);
                } catch (Resources.NotFoundException e) {
                    icon.setImageResource(R.drawable.category_more);
                }
                ((TextView) viewHolder.getView(R.id.name)).setText(item.getDisplayName());
                ((TextView) viewHolder.getView(R.id.price)).setText("￥" + Utils.doubleToString(item.price));
                ((ProgressBar) viewHolder.getView(R.id.progress)).setProgress(item.getProgress());
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isFastClick()) {
                    return;
                }
                // Positions count the 10dp header added below, so the header count is subtracted:
                // a tap on the first data row arrives as position 1 and reads item 0.
                final SimpleCategoryStat item = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (item == null) {
                    return;
                }
                final Intent intent = new Intent(getContext(), AccountsFlowActivity.class);
                // The item's mainCategory goes to AccountsFlowActivity as Gson JSON under
                // EXTRA_DATA.
                intent.putExtra("EXTRA_DATA", new Gson().toJson(item.mainCategory));
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Spacer views 10dp high sit above and below the rows; the header is why onItemClick
        // subtracts getHeaderViewsCount.
        View header = new View(mActivity);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(0, 0);
        headerParams.height = Utils.dip2px(mActivity, 10);
        header.setLayoutParams(headerParams);
        mListView.addHeaderView(header);

        View footer = new View(mActivity);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(0, 0);
        footerParams.height = Utils.dip2px(mActivity, 10);
        footer.setLayoutParams(footerParams);
        mListView.addFooterView(footer);
    }

    private void loadData() {
        // A request made while a thread is running is dropped, not queued. For example, a sync
        // event arriving during the first load gets no load of its own and sees only that load's
        // result.
        if (mSimpleCategoryStatThread != null) {
            return;
        }
        mSimpleCategoryStatThread = new SimpleCategoryStatThread(
                getContext(),
                new SimpleCategoryStatThread.CallBack() {
                    @Override
                    public void onTaskStarted() {
                        // Before the fresh result arrives, the last cached statistics are shown,
                        // but only when they were saved for the current user accounts id; an empty
                        // or missing cache shows nothing.
                        if (mCurrAccountsType == TITLE_OUT_TYPE) {
                            String json = CachePref.getSPUtils().getString("simple_out_category_stat",
                                    "");
                            if (!TextUtils.isEmpty(json)) {
                                CachePref.CacheModelSimpleOutCategoryStat simpleOutCategoryStat = new Gson()
                                        .fromJson(json, CachePref.CacheModelSimpleOutCategoryStat.class);
                                if (simpleOutCategoryStat.userAccountsId == MyApp.getCurrUserAccounts().getId()) {
                                    update(simpleOutCategoryStat.totalPrice, simpleOutCategoryStat.categoryList);
                                }
                            }
                        } else {
                            String json = CachePref.getSPUtils().getString("simple_in_category_stat", "");
                            if (!TextUtils.isEmpty(json)) {
                                CachePref.CacheModelSimpleInCategoryStat simpleInCategoryStat = new Gson()
                                        .fromJson(json, CachePref.CacheModelSimpleInCategoryStat.class);
                                if (simpleInCategoryStat.userAccountsId == MyApp.getCurrUserAccounts().getId()) {
                                    update(simpleInCategoryStat.totalPrice, simpleInCategoryStat.categoryList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onTaskDone(final double totalPrice, final List<SimpleCategoryStat> categoryList,
                                           final Calendar hasDataCalendar) {
                        // The result is applied on the UI thread, where the guard is cleared first
                        // so any loadData called afterwards starts a new thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSimpleCategoryStatThread = null;
                                update(totalPrice, categoryList, hasDataCalendar);
                                // Set once, on the first result, so the empty tip does not flash
                                // while the first load is running.
                                if (mListView.getEmptyView() == null) {
                                    mListView.setEmptyView(emptyTip);
                                }
                            }
                        });
                    }

                    private void update(double totalPrice, List<SimpleCategoryStat> categoryList, Calendar hasDataCalendar) {
                        update(totalPrice, categoryList);
                        // A null hasDataCalendar leaves the month display unchanged. Both update
                        // methods cast the host to MainActivity, so the fragment needs that host.
                        if (hasDataCalendar != null) {
                            ((MainActivity) mActivity).updateMonthUI(hasDataCalendar);
                        }
                    }

                    private void update(double totalPrice, List<SimpleCategoryStat> categoryList) {
                        // Once the activity is finishing no UI is touched, for both the cached and
                        // the fresh result.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        ((MainActivity) mActivity).updatePriceUI(mCurrAccountsType, totalPrice);

                        mDataSet.clear();
                        mDataSet.addAll(categoryList);
                        mAdapter.notifyDataSetChanged();
                    }
                },
                MyApp.getCurrUserAccounts(),
                mCurrAccountsType);
        mSimpleCategoryStatThread.start();
    }
}
