/*
 * Lists all account books and marks the current one; tapping a book makes it current, and a typed
 * name adds a new book. Both loading and adding run under SyncDataLock. loadBooks reads every book
 * ordered by Id through NonBlockTask. addBook creates the book and its categories through
 * LoadingActivityTask, then calls loadBooks again so the list includes it. Choosing a book sets it
 * in MyApp, posts ChangeUserAccountsEvent with its name and closes the screen.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.ChangeUserAccountsEvent;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTableDao;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.util.LoadingActivityTask;
import com.dorvitix.jizhang.util.NonBlockTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.abslistview.CommonAdapter;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The account books: the current one marked, a tap makes a book current, a name adds one.
 */
public class ManageUserAccountsActivity extends BaseActivity {
    /**
     * Backing list for mAdapter; each loadBooks replaces its whole contents.
     */
    private final List<UserAccountsTable> mBooks = new ArrayList<>();
    private CommonAdapter<UserAccountsTable> mAdapter;
    private EditText mNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_user_accounts);
        mNameEt = findViewById(R.id.et_name);
        ListView listView = findViewById(R.id.list_view);
        mAdapter = new CommonAdapter<UserAccountsTable>(this, mBooks, R.layout.list_item_popup) {
            @Override
            public void convert(ViewHolder holder, UserAccountsTable book) {
                // Ids are compared with equals because getId returns an object. convert runs again
                // for each visible row on redraw, so the mark follows MyApp.getCurrUserAccounts at
                // that time.
                boolean curr = book.getId().equals(MyApp.getCurrUserAccounts().getId());
                ((TextView) holder.getView(R.id.text)).setText(curr ? book.getName() + "（当前）" : book.getName());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserAccountsTable book = mBooks.get(position);
                // The current book is set before the event is posted, so it is already in place
                // when ChangeUserAccountsEvent goes out.
                MyApp.setCurrUserAccounts(book);
                EventBus.getDefault().post(new ChangeUserAccountsEvent(book.getName(), 2));
                finish();
            }
        });
        findViewById(R.id.action_bar_left).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                addBook(mNameEt.getText().toString().trim());
            }
        });
        loadBooks();
    }

    private void addBook(final String name) {
        // The caller trims the name, so a name of only spaces is rejected with a toast.
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(this, "请输入账本名称");
            return;
        }
        Utils.hideSoftInput(mNameEt);
        LoadingActivityTask.start(this, new Runnable() {
            @Override
            public void run() {
                // addUserAccounts returns the new book, which is passed with this activity to
                // MyAppUtils.initCategory. Both steps run inside the lock, before the list is
                // reloaded.
                MyAppUtils.initCategory(MyApp.addUserAccounts(name), ManageUserAccountsActivity.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Clearing the field and reloading happen only after the book is stored, so the
                // reload includes it.
                mNameEt.setText("");
                loadBooks();
            }
        }, SyncDataLock.class);
    }

    private void loadBooks() {
        // The query fills a local list, and mBooks is cleared and refilled in the completion
        // runnable. Repeated loads therefore never duplicate rows, and the adapter's list changes
        // in one step.
        final List<UserAccountsTable> books = new ArrayList<>();
        NonBlockTask.start(new Runnable() {
            @Override
            public void run() {
                books.addAll(MyApp.getDaoSession().getUserAccountsTableDao().queryBuilder()
                        .orderAsc(UserAccountsTableDao.Properties.Id).list());
            }
        }, new Runnable() {
            @Override
            public void run() {
                mBooks.clear();
                mBooks.addAll(books);
                mAdapter.notifyDataSetChanged();
            }
        }, SyncDataLock.class);
    }
}
