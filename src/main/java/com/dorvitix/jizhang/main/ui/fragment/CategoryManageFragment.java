/*
 * Shows one account type's main categories and their sub categories as an expandable tree, and
 * lets the user add, rename and delete categories at both levels. loadData runs a
 * CategoryManageThread. On the UI thread, the main-to-sub map it returns is flattened into rows (a
 * main row, its sub rows, then an add row) and turned into nodes. The map is kept in mM2sData, and
 * the dialogs check names and counts against it. mAllNodeSet and mVisibleNodeSet feed the adapter,
 * and every edit changes the map and both node lists alongside a database write started through
 * LoadingActivityTask with SyncDataLock. The write helpers at the end post a
 * ChangeCategoryTableEvent on EventBus: 0 after a save, 1 after a delete and 2 after a rename.
 */
package com.dorvitix.jizhang.main.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseFragment;
import com.dorvitix.jizhang.Config;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.ChangeCategoryTableEvent;
import com.dorvitix.jizhang.main.data.model.CategoryManage;
import com.dorvitix.jizhang.main.data.model.db.MainCategoryTable;
import com.dorvitix.jizhang.main.data.model.db.SubCategoryTable;
import com.dorvitix.jizhang.main.data.thread.CategoryManageThread;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.dialog.ConfirmDialog;
import com.dorvitix.jizhang.main.ui.dialog.LoadingDialog;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.util.LoadingActivityTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.abslistview.CommonAdapter;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;
import com.dorvitix.jizhang.util.unlimitedclassify.Data;
import com.dorvitix.jizhang.util.unlimitedclassify.Node;
import com.dorvitix.jizhang.util.unlimitedclassify.TreeHelper;
import com.dorvitix.jizhang.util.unlimitedclassify.UnlimitedClassifyAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CategoryManageFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the accounts type; onCreate reads it back from
     * the same key.
     */
    private static final String CURR_ACCOUNTS_TYPE = "CURR_ACCOUNTS_TYPE";

    /**
     * Every node of the tree, roots and children alike, as built in loadData; each add and delete
     * edits this list and mVisibleNodeSet together so the two stay consistent.
     */
    private List<Node<CategoryManage>> mAllNodeSet = new ArrayList<>();
    /**
     * Rows currently shown; it is the list object handed to the adapter, so it is only ever
     * cleared, filled or trimmed in place, never reassigned.
     */
    private List<Node<CategoryManage>> mVisibleNodeSet = new ArrayList<>();

    private UnlimitedClassifyAdapter<CategoryManage> mAdapter;
    private ListView mListView;

    /**
     * Non-null only while a load is in flight; loadData checks it to avoid starting a second
     * thread, and the done callback sets it back to null.
     */
    private volatile CategoryManageThread mCategoryManageThread;
    /**
     * Accounts type taken from the arguments; it is passed to the load thread and stamped on every
     * new main and sub table, and stays 0 when no arguments were set.
     */
    private int mCurrAccountsType;

    /**
     * Main category to its sub categories in insertion order. It is null until the first load
     * finishes, and afterwards it is what dialogs check for duplicate names and count limits.
     */
    private LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> mM2sData;

    /**
     * Values stored in mManageType; changeManageUI replaces it, and new rows copy it into
     * layout_type so they match the rows already shown.
     */
    public static final int TITLE_OUT_TYPE = 0;
    public static final int TITLE_IN_TYPE = 1;
    private int mManageType = TITLE_OUT_TYPE;

    /**
     * Builds the fragment with the accounts type packed into its arguments bundle so onCreate can
     * restore it.
     */
    public static CategoryManageFragment newInstance(int currAccountsType) {
        CategoryManageFragment fragment = new CategoryManageFragment();
        Bundle args = new Bundle();
        args.putInt(CURR_ACCOUNTS_TYPE, currAccountsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrAccountsType = getArguments().getInt(CURR_ACCOUNTS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_manage, container, false);
        // initView must run before initData: loadData's callback calls
        // mAdapter.notifyDataSetChanged, so the adapter has to exist first.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        loadData();
    }

    private void initView(View rootView) {

        TreeHelper.init(R.drawable.dis_expand, R.drawable.expand, 0);

        mListView = rootView.findViewById(R.id.list_view);

        // The adapter picks a layout from the row label's LAYOUT_MODE: 0 is a main-category title,
        // 1 a sub-category row and 2 the add row; any other value falls back to the title layout.
        mAdapter = new UnlimitedClassifyAdapter<CategoryManage>(getContext(), mVisibleNodeSet, new CommonAdapter.CommonSupport<Node<CategoryManage>>() {
            @Override
            public int getLayoutId(int position, Node<CategoryManage> item) {
                if (item.getNodeLabel().LAYOUT_MODE == 1) {
                    return R.layout.list_item_category_manage_item_1;
                } else if (item.getNodeLabel().LAYOUT_MODE == 2) {
                    return R.layout.list_item_category_manage_item_2;
                } else if (item.getNodeLabel().LAYOUT_MODE == 0) {
                    return R.layout.list_item_category_manage_title;
                }
                return R.layout.list_item_category_manage_title;
            }

            @Override
            public int getItemViewType(int position, Node<CategoryManage> item) {
                // The view type is LAYOUT_MODE itself, so the mode must stay within 0 to 2 to fit
                // the view type count of 3 that the ListView is told about.
                return item.getNodeLabel().LAYOUT_MODE;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }
        }) {
            @Override
            public void convert(final ViewHolder holder, final Node<CategoryManage> node) {

                // The switch is on the layout resource picked by getLayoutId rather than on the
                // mode, so a row with an unknown mode is bound as a title.
                switch (holder.getLayoutResId()) {

                    case R.layout.list_item_category_manage_item_1: {
                        ImageView iconView = holder.getView(R.id.category_icon);
                        View delCategoryIcon = holder.getView(R.id.del_category_icon);
                        TextView nameTv = holder.getView(R.id.category_name);
                        View editIcon = holder.getView(R.id.edit_category_name);
                        // Listeners are set again on every bind because rows are recycled, and
                        // each click must act on the node bound now, not on one shown earlier.
                        editIcon.setOnClickListener(new MyOnClickListener() {
                            @Override
                            public void onMyClick(View v) {
                                // A sub row's label carries only subCategoryTable, so the main
                                // table comes from the parent node's label.
                                new EditSubCategoryDialog(getContext(), node.getParent().getNodeLabel().mainCategory, node.getNodeLabel().subCategoryTable).show();
                            }
                        });
                        delCategoryIcon.setOnClickListener(new MyOnClickListener() {
                            @Override
                            public void onMyClick(View v) {

                                final ConfirmDialog dialog = new ConfirmDialog(getContext(), "删除分类后会将记在该分类下的账单归到“未分类”下，确定删除？");
                                dialog.getPositiveButton().setOnClickListener(new MyOnClickListener() {
                                    @Override
                                    public void onMyClick(View v) {
                                        // The table is captured before the node lists are trimmed,
                                        // because the background runnable needs it after the node
                                        // is gone from both lists.
                                        final SubCategoryTable subCategoryTable = node.getNodeLabel().subCategoryTable;

                                        // The cache is trimmed first so later name checks in the
                                        // dialogs no longer see this sub category; rows are
                                        // matched by identity on subCategoryTable.
                                        mM2sData.get(node.getParent().getNodeLabel().mainCategory).remove(subCategoryTable);
                                        for (Iterator<Node<CategoryManage>> iterator = mAllNodeSet.iterator(); iterator.hasNext(); ) {
                                            Node<CategoryManage> next = iterator.next();
                                            if (!next.isRoot() && next.getNodeLabel().subCategoryTable == node.getNodeLabel().subCategoryTable) {
                                                // Each match is also detached from its parent's
                                                // child list, so the main node no longer holds it
                                                // when the rows are rebuilt.
                                                next.getParent().getChildren().remove(next);
                                                iterator.remove();
                                            }
                                        }
                                        for (Iterator<Node<CategoryManage>> iterator = mVisibleNodeSet.iterator(); iterator.hasNext(); ) {
                                            Node<CategoryManage> next = iterator.next();
                                            if (!next.isRoot() && next.getNodeLabel().subCategoryTable == node.getNodeLabel().subCategoryTable) {
                                                next.getParent().getChildren().remove(next);
                                                iterator.remove();
                                            }
                                        }
                                        // The cache and node lists are already updated at this
                                        // point; the first runnable deletes the row from the
                                        // database, and the second redraws the list and closes the
                                        // confirm dialog.
                                        LoadingActivityTask.start(mActivity, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        deleteSubCategory(subCategoryTable);
                                                    }
                                                },
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mAdapter.notifyDataSetChanged();
                                                        dialog.dismiss();
                                                    }
                                                }, SyncDataLock.class);
                                    }
                                });
                                dialog.show();
                            }
                        });
                        // Icon and name are read from the label on each bind, so renaming the
                        // table object and calling notifyDataSetChanged is enough to show the new
                        // name.
                        iconView.setImageResource(node.getNodeLabel().getCategoryIcon(getContext()));
                        nameTv.setText(node.getNodeLabel().getCategoryName());

                        // layout_type 0 hides the delete and edit controls and any other value
                        // shows them; both branches set both views so a recycled row never keeps
                        // the previous row's visibility.
                        if (node.getNodeLabel().layout_type == 0) {
                            delCategoryIcon.setVisibility(View.GONE);
                            editIcon.setVisibility(View.GONE);
                        } else {
                            delCategoryIcon.setVisibility(View.VISIBLE);
                            editIcon.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    // Add row: only its delete icon follows layout_type, and its add button opens
                    // the sub-category dialog.
                    case R.layout.list_item_category_manage_item_2: {

                        View delCategoryIcon = holder.getView(R.id.del_category_icon);

                        if (node.getNodeLabel().layout_type == 0) {
                            delCategoryIcon.setVisibility(View.GONE);
                        } else {
                            delCategoryIcon.setVisibility(View.VISIBLE);
                        }
                        holder.getView(R.id.add_category).setOnClickListener(new MyOnClickListener() {
                            @Override
                            public void onMyClick(View v) {
                                // The add row's parent is the main-category title node, which the
                                // dialog uses both for the main table and as the insertion point.
                                new AddSubCategoryDialog(getContext(), node.getParent()).show();
                            }
                        });
                        break;
                    }
                    case R.layout.list_item_category_manage_title: {
                        ImageView iconView = holder.getView(R.id.category_icon);
                        View delCategoryIcon = holder.getView(R.id.del_category_icon);
                        TextView titleTv = holder.getView(R.id.category_name);
                        View editIcon = holder.getView(R.id.edit_category_name);
                        //大图标
                        ImageView imageView = holder.getView(R.id.icon);
                        // The large icon comes from the node itself, while the small category icon
                        // below comes from the label.
                        imageView.setImageResource(node.getIcon());
                        editIcon.setOnClickListener(new MyOnClickListener() {
                            @Override
                            public void onMyClick(View v) {
                                new EditMainCategoryDialog(getContext(), node.getNodeLabel().mainCategory).show();
                            }
                        });
                        delCategoryIcon.setOnClickListener(new MyOnClickListener() {
                            @Override
                            public void onMyClick(View v) {
                                final ConfirmDialog dialog = new ConfirmDialog(getContext(), "删除分类后会将记在该分类下的账单归到“未分类”下，确定删除？");
                                dialog.getPositiveButton().setOnClickListener(new MyOnClickListener() {
                                    @Override
                                    public void onMyClick(View v) {
                                        // The last remaining main category cannot be deleted: with
                                        // one key left the handler shows a toast and returns
                                        // without dismissing the dialog.
                                        if (mM2sData.keySet().size() == 1){
                                            Utils.showToast(getContext(),"至少需要保留一个一级分类");
                                            return;
                                        }

                                        final MainCategoryTable mainCategoryTable = node.getNodeLabel().mainCategory;

                                        // The map entry goes first. Then both node lists drop the
                                        // main's root (after clearing its children) and every
                                        // non-root whose parent carries that main table.
                                        mM2sData.remove(node.getNodeLabel().mainCategory);
                                        for (Iterator<Node<CategoryManage>> iterator = mAllNodeSet.iterator(); iterator.hasNext(); ) {
                                            Node<CategoryManage> next = iterator.next();
                                            if (next.isRoot()) {
                                                if (next.getNodeLabel().mainCategory == mainCategoryTable) {
                                                    next.getChildren().clear();
                                                    iterator.remove();
                                                }
                                            } else if (next.getParent().getNodeLabel().mainCategory == mainCategoryTable) {
                                                iterator.remove();
                                            }
                                        }
                                        for (Iterator<Node<CategoryManage>> iterator = mVisibleNodeSet.iterator(); iterator.hasNext(); ) {
                                            Node<CategoryManage> next = iterator.next();
                                            if (next.isRoot()) {
                                                if (next.getNodeLabel().mainCategory == mainCategoryTable) {
                                                    next.getChildren().clear();
                                                    iterator.remove();
                                                }
                                            } else if (next.getParent().getNodeLabel().mainCategory == mainCategoryTable) {
                                                iterator.remove();
                                            }
                                        }
                                        // Same order as the sub delete: memory is already updated,
                                        // the first runnable deletes from the database, the second
                                        // refreshes and closes.
                                        LoadingActivityTask.start(mActivity, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        deleteMainCategory(mainCategoryTable);
                                                    }
                                                },
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mAdapter.notifyDataSetChanged();
                                                        dialog.dismiss();
                                                    }
                                                }, SyncDataLock.class);
                                    }
                                });
                                dialog.show();
                            }
                        });
                        iconView.setImageResource(node.getNodeLabel().getCategoryIcon(getContext()));
                        titleTv.setText(node.getNodeLabel().getCategoryName());
                        if (node.getNodeLabel().layout_type == 0) {
                            delCategoryIcon.setVisibility(View.GONE);
                            editIcon.setVisibility(View.GONE);
                        } else {
                            delCategoryIcon.setVisibility(View.VISIBLE);
                            editIcon.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only title rows (mode 0) expand or collapse on tap; taps on sub and add rows are
                // ignored here.
                if (mVisibleNodeSet.get(position).getNodeLabel().LAYOUT_MODE == 0) {
                    mAdapter.expandOrCollapse(mAllNodeSet, mVisibleNodeSet, position);
                }
            }
        });
    }

    private void loadData() {
        // A load already running is not restarted; the flag is cleared only inside the done
        // callback.
        if (mCategoryManageThread != null) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        // The thread receives the context, the callback, the current user accounts and the
        // accounts type; onTaskDone hands its result to the UI thread because it touches views and
        // shared lists.
        mCategoryManageThread = new CategoryManageThread(getContext(), new CategoryManageThread.CallBack() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(final LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> m2sData) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the finishing check, so a later loadData can
                        // start even when this result is thrown away.
                        mCategoryManageThread = null;
                        // If the activity is finishing, the result is dropped: the lists, cache
                        // and loading dialog are left as they are.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        // Example: mains A (subs a1, a2) and B (no subs) give six rows in order A,
                        // a1, a2, add-A, B, add-B, with A and B as the only roots.
                        List<Data<CategoryManage>> datas = new ArrayList<>();
                        for (MainCategoryTable mainCategoryTable : m2sData.keySet()) {
                            CategoryManage mainRow = new CategoryManage();
                            mainRow.mainCategory = mainCategoryTable;
                            mainRow.LAYOUT_MODE = 0;
                            // A top-level row gets 0 as its second id, and each sub and add row
                            // gets its main row's local_id, which ties it under that main row.
                            datas.add(new Data<>(mainRow.local_id, 0L, mainRow));
                            for (SubCategoryTable subCategoryTable : m2sData.get(mainCategoryTable)) {
                                CategoryManage subRow = new CategoryManage();
                                subRow.subCategoryTable = subCategoryTable;
                                subRow.LAYOUT_MODE = 1;
                                datas.add(new Data<>(subRow.local_id, mainRow.local_id, subRow));
                            }
                            CategoryManage addRow = new CategoryManage();
                            addRow.LAYOUT_MODE = 2;
                            datas.add(new Data<>(addRow.local_id, mainRow.local_id, addRow));
                        }
                        // The list is refilled in place rather than replaced, so the adapter keeps
                        // pointing at the same object.
                        mAllNodeSet.clear();
                        try {
                            // If conversion throws IllegalAccessException the exception is
                            // swallowed and mAllNodeSet stays empty, so the list shows nothing.
                            mAllNodeSet.addAll(TreeHelper.convertDataSetToNodes(datas, false));
                        } catch (IllegalAccessException e) {
                            // ignore
                        }

                        // Only root rows start visible, so after a load the list shows just the
                        // main categories until one is tapped.
                        mVisibleNodeSet.clear();
                        for (Node<CategoryManage> node : mAllNodeSet) {
                            if (node.isRoot()) {
                                mVisibleNodeSet.add(node);
                            }
                        }
                        loadingDialog.dismiss();
                        mAdapter.notifyDataSetChanged();
                        // The cache is assigned last; until then mM2sData keeps its previous
                        // value, which is null before the first load.
                        reloadCacheData(m2sData);
                    }
                });
            }
        }, MyApp.getCurrUserAccounts(), mCurrAccountsType);
        mCategoryManageThread.start();
    }


    /**
     * Returns the stored type unchanged if the view was never built. Otherwise it calls changeType
     * on the label of the first node in mAllNodeSet only, stores what it returns and redraws; with
     * an empty list the type is left as it was.
     */
    public int changeManageUI() {
        if (mAdapter == null) {
            return mManageType;
        }
        for (Iterator<Node<CategoryManage>> iterator = mAllNodeSet.iterator(); iterator.hasNext(); ) {
            Node<CategoryManage> next = iterator.next();
            mManageType = next.getNodeLabel().changeType();
            break;
        }
        mAdapter.notifyDataSetChanged();
        return mManageType;
    }

    /**
     * Returns the last type set by changeManageUI, TITLE_OUT_TYPE until then.
     */
    public int getManageType() {
        return mManageType;
    }

    /**
     * Opens the dialog for adding a top-level category; its confirm button does nothing until the
     * first load has filled mM2sData.
     */
    public void showAddMainCategoryDialog() {
        new AddMainCategoryDialog(getContext()).show();
    }

    /**
     * Checks run in this order: cache loaded, name not empty, at most 6 characters, not
     * blacklisted, main-category limit not reached, name not already taken; only then is the table
     * built and saved.
     */
    private class AddMainCategoryDialog extends Dialog implements View.OnClickListener {
        public AddMainCategoryDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_add_category_2);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            initView();
        }

        private EditText mMainNameEt;

        private void initView() {
            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
            mMainNameEt = findViewById(R.id.main_name);
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            // Taps that Utils.isFastClick reports as too quick are dropped, which also keeps a
            // double tap on confirm from starting two saves.
            if (Utils.isFastClick()) {
                return;
            }
            // The soft keyboard is hidden before branching, so both cancel and confirm close it.
            Utils.hideSoftInput(mMainNameEt);
            int id = view.getId();
            if (id == R.id.btn_left) {
                dismiss();
            } else if (id == R.id.btn_right) {
                if (mM2sData == null) {
                    return;
                }
                final String mainName = mMainNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(mainName)) {
                    Utils.showToast(getContext(), "请输入分类名");
                    return;
                } else if (mainName.length() > 6) {
                    Utils.showToast(getContext(), "分类名不能超过6个字");
                    return;
                }
                for (String name : Config.CATEGORY_NAME_BLACKLIST) {
                    if (name.equals(mainName)) {
                        Utils.showToast(getContext(), "分类名不合法");
                        return;
                    }
                }
                // When the limit check reports true, the dialog just returns and stays open; any
                // message is left to that check.
                if (MyAppUtils.overMainCategoryLimitCount(mM2sData.keySet())) {
                    return;
                }
                // The duplicate test uses exact String.equals against every existing main name, so
                // it is case-sensitive.
                for (MainCategoryTable mainCategoryCache : mM2sData.keySet()) {
                    if (mainCategoryCache.getName().equals(mainName)) {
                        Utils.showToast(getContext(), "分类名已存在");
                        return;
                    }
                }
                // A new main category is tied to the current user's accounts UUID and the
                // fragment's accounts type, and gets the fixed icon name category_more and the
                // current time.
                final MainCategoryTable mainCategory = new MainCategoryTable();
                mainCategory.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
                mainCategory.setAccountsType(mCurrAccountsType);
                mainCategory.setIcon("category_more");
                mainCategory.setCreateTs(System.currentTimeMillis());
                mainCategory.setName(mainName);

                LoadingActivityTask.start(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                saveMainCategory(mainCategory);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // The cache is updated only in the second runnable, after the save
                                // in the first; until then a repeat attempt would not see the new
                                // name.
                                addMainToCacheData(mainCategory);
                                List<Data<CategoryManage>> datas = new ArrayList<>();
                                CategoryManage mainRow = new CategoryManage();
                                // New rows take the current mManageType so their edit and delete
                                // controls match the mode of the rows already shown.
                                mainRow.layout_type = mManageType;
                                mainRow.LAYOUT_MODE = 0;
                                mainRow.mainCategory = mainCategory;
                                // The structure mirrors loadData: a root main row followed by one
                                // add row as its child, with no sub rows yet.
                                datas.add(new Data<>(mainRow.local_id, 0L, mainRow));
                                CategoryManage addRow = new CategoryManage();
                                addRow.layout_type = mManageType;
                                addRow.LAYOUT_MODE = 2;
                                datas.add(new Data<>(addRow.local_id, mainRow.local_id, addRow));
                                mAdapter.addRootNode(mAllNodeSet, mVisibleNodeSet, datas, true);
                                dismiss();
                            }
                        }, SyncDataLock.class);
            }
        }
    }

    /**
     * Adds a sub category under the main-category title node it is given; validation mirrors the
     * main dialog but counts and duplicates are checked only within that main's list.
     */
    private class AddSubCategoryDialog extends Dialog implements View.OnClickListener {
        private EditText mSubNameEt;
        private Node<CategoryManage> mParentNode;
        private MainCategoryTable mMainCategoryTable;

        public AddSubCategoryDialog(Context context, Node<CategoryManage> parentNode) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_add_category);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            mParentNode = parentNode;
            // The main table is read from the parent label when the dialog is built, and all later
            // checks use this reference.
            mMainCategoryTable = parentNode.getNodeLabel().mainCategory;
            initView();
        }

        private void initView() {
            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
            ((TextView) findViewById(R.id.main_name)).setText(mMainCategoryTable.getName());
            mSubNameEt = findViewById(R.id.sub_name);
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (Utils.isFastClick()) {
                return;
            }
            Utils.hideSoftInput(mSubNameEt);
            int id = view.getId();
            if (id == R.id.btn_left) {
                dismiss();
            } else if (id == R.id.btn_right) {
                String subName = mSubNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(subName)) {
                    Utils.showToast(getContext(), "请输入分类名");
                    return;
                } else if (subName.length() > 6) {
                    Utils.showToast(getContext(), "分类名不能超过6个字");
                    return;
                }
                for (String name : Config.CATEGORY_NAME_BLACKLIST) {
                    if (name.equals(subName)) {
                        Utils.showToast(getContext(), "分类名不合法");
                        return;
                    }
                }
                List<SubCategoryTable> subCategoryTables = mM2sData.get(mMainCategoryTable);
                // If the main category is no longer in the cache, the confirm tap quietly does
                // nothing.
                if (subCategoryTables == null) {
                    return;
                }
                if (MyAppUtils.overSubCategoryLimitCount(subCategoryTables)) {
                    return;
                }
                for (SubCategoryTable subCategory : subCategoryTables) {
                    if (subCategory.getName().equals(subName)) {
                        Utils.showToast(getContext(), "分类名已存在");
                        return;
                    }
                }
                final SubCategoryTable subCategory = new SubCategoryTable();
                subCategory.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
                subCategory.setCreateTs(System.currentTimeMillis());
                subCategory.setIcon("category_more");
                subCategory.setAccountsType(mCurrAccountsType);
                // The sub category records its main category by name, which is why
                // renameMainCacheData has to rewrite this field on every sub.
                subCategory.setMainName(mMainCategoryTable.getName());
                subCategory.setName(subName);

                LoadingActivityTask.start(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                saveSubCategory(subCategory);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                addSubToCacheData(mMainCategoryTable, subCategory);
                                CategoryManage subRow = new CategoryManage();
                                subRow.subCategoryTable = subCategory;
                                subRow.layout_type = mManageType;
                                subRow.LAYOUT_MODE = 1;
                                // The index passed is that of the trailing add row: for children
                                // a1, a2 and add the size is 3, so 2 is passed.
                                mAdapter.addChildNode(mAllNodeSet, mVisibleNodeSet, mParentNode, mParentNode.getChildren().size() - 1, subRow.local_id, subRow);
                                dismiss();
                            }
                        }, SyncDataLock.class);
            }
        }
    }

    /**
     * Renames a sub category using the add-sub layout with a changed title; the field starts
     * filled with the current name.
     */
    private class EditSubCategoryDialog extends Dialog implements View.OnClickListener {
        private EditText mSubNameEt;
        private MainCategoryTable mMainCategoryTable;
        private SubCategoryTable mSubCategoryTable;
        private TextView mTitleTv;

        public EditSubCategoryDialog(Context context, MainCategoryTable mainCategoryTable, SubCategoryTable subCategoryTable) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_add_category);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            mMainCategoryTable = mainCategoryTable;
            mSubCategoryTable = subCategoryTable;
            initView();
        }

        private void initView() {
            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
            ((TextView) findViewById(R.id.main_name)).setText(mMainCategoryTable.getName());
            mSubNameEt = findViewById(R.id.sub_name);
            mSubNameEt.setText(mSubCategoryTable.getName());

            mTitleTv = findViewById(R.id.title);
            mTitleTv.setText("编辑二级分类");
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (Utils.isFastClick()) {
                return;
            }
            Utils.hideSoftInput(mSubNameEt);
            int id = view.getId();
            if (id == R.id.btn_left) {
                dismiss();
            } else if (id == R.id.btn_right) {
                final String subName = mSubNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(subName)) {
                    Utils.showToast(getContext(), "请输入分类名");
                    return;
                } else if (subName.length() > 6) {
                    Utils.showToast(getContext(), "分类名不能超过6个字");
                    return;
                }
                for (String name : Config.CATEGORY_NAME_BLACKLIST) {
                    if (name.equals(subName)) {
                        Utils.showToast(getContext(), "分类名不合法");
                        return;
                    }
                }
                // Submitting the unchanged name (after trimming) closes the dialog with no
                // database write.
                if (mSubCategoryTable.getName().equals(subName)) {
                    dismiss();
                    return;
                }
                // Uniqueness is checked only among the subs of the same main category; the subs of
                // other mains may share the name.
                List<SubCategoryTable> subCategoryTables = mM2sData.get(mMainCategoryTable);
                for (SubCategoryTable subCategoryTable : subCategoryTables) {
                    if (subCategoryTable.getName().equals(subName)) {
                        Utils.showToast(getContext(), "分类名已存在");
                        return;
                    }
                }
                LoadingActivityTask.start(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                updateSubCategoryName(mSubCategoryTable, subName);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // The rename mutates the same table object the row label holds, so
                                // a notifyDataSetChanged redraws it without rebuilding nodes.
                                renameSubCacheData(mSubCategoryTable, subName);
                                mAdapter.notifyDataSetChanged();
                                dismiss();
                            }
                        }, SyncDataLock.class);
            }
        }
    }

    /**
     * Renames a main category using the add-main layout with a changed title and the current name
     * prefilled.
     */
    private class EditMainCategoryDialog extends Dialog implements View.OnClickListener {
        private EditText mMainNameEt;
        private MainCategoryTable mMainCategory;
        private TextView mTitleTv;

        public EditMainCategoryDialog(Context context, MainCategoryTable mainCategory) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_add_category_2);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            mMainCategory = mainCategory;
            initView();
        }

        private void initView() {
            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
            mTitleTv = findViewById(R.id.title);
            mMainNameEt = findViewById(R.id.main_name);

            mTitleTv.setText("编辑一级分类");

            mMainNameEt.setText(mMainCategory.getName());
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (Utils.isFastClick()) {
                return;
            }
            Utils.hideSoftInput(mMainNameEt);
            int id = view.getId();
            if (id == R.id.btn_left) {
                dismiss();
            } else if (id == R.id.btn_right) {
                if (mM2sData == null) {
                    return;
                }
                final String mainName = mMainNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(mainName)) {
                    Utils.showToast(getContext(), "请输入分类名");
                    return;
                } else if (mainName.length() > 6) {
                    Utils.showToast(getContext(), "分类名不能超过6个字");
                    return;
                }
                for (String name : Config.CATEGORY_NAME_BLACKLIST) {
                    if (name.equals(mainName)) {
                        Utils.showToast(getContext(), "分类名不合法");
                        return;
                    }
                }
                // The unchanged name is handled first, so the duplicate loop below never matches
                // the category being edited.
                if (mMainCategory.getName().equals(mainName)) {
                    dismiss();
                    return;
                }
                for (MainCategoryTable mainCategoryTable : mM2sData.keySet()) {
                    if (mainCategoryTable.getName().equals(mainName)) {
                        Utils.showToast(getContext(), "分类名已存在");
                        return;
                    }
                }
                LoadingActivityTask.start(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                updateMainCategoryName(mMainCategory, mainName);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // The cache and every sub's recorded main name are updated after
                                // the database rename, then the list is redrawn.
                                renameMainCacheData(mMainCategory, mainName);
                                mAdapter.notifyDataSetChanged();
                                dismiss();
                            }
                        }, SyncDataLock.class);
            }
        }
    }

    /**
     * Keeps a reference to the map the load thread returned, which the dialogs and delete handlers
     * then change directly.
     */
    private void reloadCacheData(LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> m2sData) {
        mM2sData = m2sData;
    }

    private void addMainToCacheData(MainCategoryTable mainCategory) {
        // A new main category gets an empty list at once, so the add-sub dialog finds a non-null
        // list for it.
        mM2sData.put(mainCategory, new ArrayList<>());
    }

    private void addSubToCacheData(MainCategoryTable mainCategoryTable, SubCategoryTable subCategoryTable) {
        // The main category must already be a key here, or get returns null and add fails.
        mM2sData.get(mainCategoryTable).add(subCategoryTable);
    }

    /**
     * Besides the main table's own name, each sub under it has its stored main name rewritten to
     * match.
     */
    private void renameMainCacheData(MainCategoryTable mainCategoryTable, String mainName) {
        mainCategoryTable.setName(mainName);
        List<SubCategoryTable> subCategoryTables = mM2sData.get(mainCategoryTable);
        for (SubCategoryTable subCategoryTable : subCategoryTables) {
            subCategoryTable.setMainName(mainName);
        }
    }

    /**
     * Only the in-memory object changes; the database side was already handled by
     * updateSubCategoryName.
     */
    private void renameSubCacheData(SubCategoryTable subCategoryTable, String subName) {
        subCategoryTable.setName(subName);
    }

    /**
     * Logs the event, has the table update its stored name, then posts event code 2, the same code
     * the main rename uses.
     */
    private void updateSubCategoryName(SubCategoryTable subCategoryTable, String subName) {
        logEvent("UM_EVENT_RENAME_SUB_CATEGORY");
        subCategoryTable.updateSubCategoryName(subName);
        EventBus.getDefault().post(new ChangeCategoryTableEvent(2));
    }

    private void updateMainCategoryName(MainCategoryTable mainCategoryTable, String mainName) {
        logEvent("UM_EVENT_RENAME_MAIN_CATEGORY");
        mainCategoryTable.updateMainCategoryName(mainName);
        EventBus.getDefault().post(new ChangeCategoryTableEvent(2));
    }

    /**
     * Logs, saves the new main table and posts code 0; the sub save does the same with its own log
     * tag.
     */
    private void saveMainCategory(MainCategoryTable mainCategoryTable) {
        logEvent("UM_EVENT_ADD_MAIN_CATEGORY");
        mainCategoryTable.saveMainCategory();
        EventBus.getDefault().post(new ChangeCategoryTableEvent(0));
    }

    private void saveSubCategory(SubCategoryTable subCategoryTable) {
        logEvent("UM_EVENT_ADD_CATEGORY_ACTIVITY");
        subCategoryTable.saveSubCategory();
        EventBus.getDefault().post(new ChangeCategoryTableEvent(0));
    }

    /**
     * Logs, deletes the table and posts code 1; the cache and node lists were already trimmed by
     * the caller.
     */
    private void deleteMainCategory(MainCategoryTable mainCategoryTable) {
        logEvent("UM_EVENT_DEL_MAIN_CATEGORY");
        mainCategoryTable.delete();
        EventBus.getDefault().post(new ChangeCategoryTableEvent(1));
    }

    private void deleteSubCategory(SubCategoryTable subCategoryTable) {
        logEvent("UM_EVENT_DEL_SUB_CATEGORY");
        subCategoryTable.delete();
        EventBus.getDefault().post(new ChangeCategoryTableEvent(1));
    }
}
