/*
 * Runs the home screen of a bookkeeping app. onCreate either sends a user who once logged in but
 * is now logged out to LoginActivity, or sets up the screen. Setup binds the views and a
 * SmartSwipe left drawer, then initData does database and ledger work under SyncDataLock before a
 * UI runnable fills a two-page ViewPager of out/in category stats, the user panel and a login/sync
 * tip banner. Clicks are routed by view id through onClick, and EventBus subscribers refresh the
 * drawer, ledger title and tip animation. Back first shows an exit interstitial, then normally
 * moves the task to the background instead of finishing.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.azhon.appupdate.manager.DownloadManager;
import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.consumer.DrawerConsumer;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.MyAppUtils;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.ChangeUserAccountsEvent;
import com.dorvitix.jizhang.events.HomeTipRecordAnimEvent;
import com.dorvitix.jizhang.events.LoginEvent;
import com.dorvitix.jizhang.events.UserInfoChangeEvent;
import com.dorvitix.jizhang.main.data.model.UserInfo;
import com.dorvitix.jizhang.main.data.model.db.UserAccountsTable;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.fragment.SimpleCategoryStatFragment;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.pref.SmartPref;
import com.dorvitix.jizhang.util.DateUtils;
import com.dorvitix.jizhang.util.LoadingActivityTask;
import com.dorvitix.jizhang.util.MyCallBack;
import com.dorvitix.jizhang.util.NonBlockTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.okhttp.OkHttpManager;
import com.qixinginc.module.smartad.ShowPopupListener;
import com.qixinginc.module.smartad.SmartAd;
import com.qixinginc.module.smartapp.app.QXPageUtils;
import com.qixinginc.module.smartapp.app.QXRemoveAdsUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the shared click listener for the tab buttons, drawer head and person row, ledger title,
 * tip banner views and sync icon; onClick tells them apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private final static boolean DEBUG = false;
    /**
     * These two indices serve at once as ViewPager positions, indices into mFragmentEntries and
     * the tags stored on the tab buttons.
     */
    public static final int PAGE_INDEX_OUT = 0;
    public static final int PAGE_INDEX_IN = 1;
    public static final String FROM_LOGIN = "FROM_LOGIN";
    private long mNowTs = System.currentTimeMillis();
    private ViewPager mViewPager;
    /**
     * Starts at -1 so the first setCurrentPage call, with page 0, is not skipped by its equality
     * guard.
     */
    private int mCurrentPageIndex = -1;
    private int mDefaultPage = PAGE_INDEX_OUT;
    private FragmentStatePagerAdapter mPageAdapter;
    private ArrayList<FragmentEntry> mFragmentEntries;

    /**
     * Set once the exit popup has been requested, so a second back press skips it; onStart clears
     * it and reloads the popup.
     */
    private boolean showedExitAd;

    /**
     * Keeps the tab buttons and the ViewPager in step; a swipe reaches here through
     * onPageSelected, and the guard returns early when the requested page is already the current
     * one.
     */
    private void setCurrentPage(int pageIndex) {
        if (mCurrentPageIndex == pageIndex)
            return;

        // Exactly one tab ends up selected: for pageIndex 1, tab_btn_in is selected and
        // tab_btn_out is cleared.
        for (int i = 0; i < mFragmentEntries.size(); i++) {
            FragmentEntry entry = mFragmentEntries.get(i);
            if (i == pageIndex) {
                entry.tabButton.setSelected(true);
            } else {
                entry.tabButton.setSelected(false);
            }
        }

        mViewPager.setCurrentItem(pageIndex);
        mCurrentPageIndex = pageIndex;
    }

    /**
     * The layout must be set before initView looks views up, and initView must run before
     * initData, because initData's UI runnable uses the bound views, mFragmentEntries and
     * mPageAdapter.
     */
    private void preInit() {
        this.setContentView(R.layout.activity_main);
        initView();
        initData();
        getAd().loadPopup("ad_interstitial_exit_app");
        getAd().loadBanner("ad_banner_home", findViewById(R.id.ads_container));
    }

    private void initData() {
        // Takes a cancellable runnable and a UI runnable; syncData passes the same
        // SyncDataLock.class, so this setup and a data sync share that lock.
        NonBlockTask.start(new NonBlockTask.CanCancelUiRunnable() {
                               @Override
                               public void run() {
                                   MyApp.initGreenDao();
                                   MyApp.getDbUpUtils().correct();
                                   boolean success = MyApp.preInitAccounts(MainActivity.this);
                                   // On failure the UI runnable is cancelled, so initVpData never
                                   // reads a missing ledger, and the user is sent to the login
                                   // page while this activity finishes.
                                   if (!success) {
                                       cancelUiRunnable();
                                       LogUtils.dTag("app", "preInitAccounts失败,跳转了登录页");
                                       startActivityByAlphaAnim(new Intent(MainActivity.this, LoginActivity.class));
                                       forceFinish(false);
                                       return;
                                   }
                                   // Category setup and the health check both use the current
                                   // ledger, which exists only after preInitAccounts succeeds.
                                   MyAppUtils.initCategory(MyApp.getCurrUserAccounts(), MainActivity.this);
                                   MyAppUtils.dataHealthCheck(MyApp.getCurrUserAccounts(), MainActivity.this);
                               }
                           },
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs only when the step above was not cancelled; initVpData reads the
                        // current ledger's name.
                        initVpData();
                        initUserInfo();
                        refreshTipView();
                        updateApp();
                    }
                }, SyncDataLock.class);
    }

    private ObjectAnimator tipRecordAnimator; // 提示记账动画

    /**
     * Shows the bouncing "record one" hint unless KEY_HOME_TIP_RECORD_ANIM was set to false by
     * onTipRecordAnim; a missing key counts as true. The animator is built once and reused.
     */
    private void refreshTipRecord() {
        if (!SmartPref.getSPUtils().getBoolean("KEY_HOME_TIP_RECORD_ANIM", true))
            return;
        if (tipRecordAnimator == null) {
            // Moves the hint from 0 up to -30 and back to 0 on translationY. Each cycle lasts 1500
            // ms with an overshoot, and a repeat count of -1 (ValueAnimator.INFINITE) makes it
            // loop until cancelled.
            tipRecordAnimator = ObjectAnimator.ofFloat(mTvTip2Record, "translationY", 0f, -30, 0);
            tipRecordAnimator.setInterpolator(new OvershootInterpolator());
            tipRecordAnimator.setRepeatCount(-1);
            tipRecordAnimator.setDuration(1500);
        }
        mTvTip2Record.setVisibility(View.VISIBLE);
        tipRecordAnimator.start();
    }

    private void updateApp() {
        // The update check runs on the OkHttpManager fixed pool, not on the calling thread.
        OkHttpManager.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                MyAppUtils.checkAppUpdate(MainActivity.this, true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KEY_LOGGED_IN records that the user has ever logged in, and KEY_IS_LOGIN records the
        // current state. A user who never logged in stays on this screen as a guest.
        boolean hasLoggedIn = SmartPref.getSPUtils().getBoolean("KEY_LOGGED_IN");
        boolean isLogin = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN");
        // 登录过APP && 此时未登录,跳转到登录页
        if (hasLoggedIn && !isLogin) {
            LogUtils.dTag("app", "登录过APP && 此时未登录,跳转到登录页");
            startActivityByAlphaAnim(new Intent(this, LoginActivity.class));
            forceFinish(false);
            // Returning here skips preInit and the EventBus registration, so a redirected instance
            // never subscribes to events.
            return;
        }
        preInit();
        // Resets three static MyApp flags to false each time this activity is created.
        initAppFlag();
        // Registration comes after preInit because every subscriber writes to views bound in
        // initView.
        EventBus.getDefault().register(this);
    }

    private void initAppFlag() {
        MyApp.isShowedAppUpdate = false;
        MyApp.isShowAccountingRewardAd = false;
        MyApp.isShowRecordActRewardAd = false;
    }

    private SmartSwipeWrapper wrap;

    private ScrollView mMenuView;
    private DrawerConsumer mConsumer;
    private TextView mTvTip2Record; // 提示记一笔
    private ImageView mIvHead; // 头像
    private ImageView mIvSync;  // 同步云
    private TextView mTvUserName;  // 用户名字
    private TextView mTvRecentSyncDate; // 最近同步日期

    private TextView mTvUserAccountsName; // 帐本名称
    private View ll_login_tip;
    private TextView mtvTip;

    /**
     * Builds the left drawer by inflating menu_left and attaching it as the left drawer of a
     * DrawerConsumer that wraps R.id.main. Drawer children must be found through mMenuView, since
     * they are not in the activity layout.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mTvUserAccountsName = findViewById(R.id.tv_user_accounts_name);
        mTvUserAccountsName.setOnClickListener(this);
        ll_login_tip = findViewById(R.id.ll_login_tip);
        mtvTip = findViewById(R.id.tv_tip_action);
        mtvTip.setOnClickListener(this);
        findViewById(R.id.iv_close_login_tip).setOnClickListener(this);

        mMenuView = (ScrollView) inflater.inflate(R.layout.menu_left, null);
        wrap = SmartSwipe.wrap(findViewById(R.id.main));
        mConsumer = wrap.addConsumer(new DrawerConsumer());
        mConsumer.setLeftDrawerView(mMenuView);
        mConsumer.setScrimColor(0x2F000000);
        mConsumer.setShadowColor(0x80000000);
        mIvHead = mMenuView.findViewById(R.id.iv_head);
        mIvHead.setOnClickListener(this);
        mMenuView.findViewById(R.id.ll_person).setOnClickListener(this);
        mIvSync = mMenuView.findViewById(R.id.iv_sync);
        mIvSync.setOnClickListener(this);
        mTvUserName = mMenuView.findViewById(R.id.tv_user_name);
        mTvRecentSyncDate = mMenuView.findViewById(R.id.tv_recent_sync_date);

        mMenuView.findViewById(R.id.user_accounts).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                logEvent("UM_EVENT_S_MUA_A_MENU");
                startActivityByRightTransferAnim(new Intent(MainActivity.this, ManageUserAccountsActivity.class), true);
            }
        });

        mMenuView.findViewById(R.id.category).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        CategoryManageActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        mMenuView.findViewById(R.id.privacy_policy).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoPrivacyPolicyPage(MainActivity.this);
            }
        });

        mMenuView.findViewById(R.id.about).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoAboutPage(MainActivity.this);
            }
        });
        mMenuView.findViewById(R.id.feedback).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoFeedbackPage(MainActivity.this);
            }
        });
        mMenuView.findViewById(R.id.settings).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoSettingsPage(MainActivity.this);
            }
        });
        mActionBarLeft = findViewById(R.id.action_bar_left);
        // The action bar's left button opens the drawer; onKeyDown closes it again on back.
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                mConsumer.smoothLeftOpen();
            }
        });

        mOutMonthTv = findViewById(R.id.tv_out_month);
        mInMonthTv = findViewById(R.id.tv_in_month);
        mOutPriceTv = findViewById(R.id.out_price);
        mInPriceTv = findViewById(R.id.in_price);
        mViewPager = findViewById(R.id.pager);
        mTvTip2Record = findViewById(R.id.tv_tip2record);

        ImageView fastAccounting = findViewById(R.id.fast_accounting);
        fastAccounting.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // 点击记一笔
                logEvent("UM_EVENT_HOME_ACCOUNTS_BTN");
                // WriteAccountsActivity opens only from the onSuccess callback of
                // showAdRewardSaveAccount.
                MyAppUtils.showAdRewardSaveAccount(MainActivity.this, new MyCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        Intent intent = new Intent(MainActivity.this, WriteAccountsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });
            }
        });

        findViewById(R.id.flow).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(MainActivity.this, AccountsFlowActivity.class);
                startActivityByRightTransferAnim(intent, true);
            }
        });
        findViewById(R.id.stat).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
                startActivityByRightTransferAnim(intent, true);
            }
        });

        // The list is still empty here, so the adapter reports 0 pages until initVpData fills it
        // and calls notifyDataSetChanged.
        mFragmentEntries = new ArrayList<>();
        // getCount and getItem read mFragmentEntries at call time, so the adapter always reflects
        // the current list.
        mPageAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentEntries.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentEntries.get(position).fragment;
            }
        };
        mViewPager.setAdapter(mPageAdapter);
        // A swipe calls setCurrentPage through onPageSelected, so the highlighted tab follows the
        // visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshTipRecord();
        ViewModelProviders.of(this).get(SpeechViewModel.class).initSpeech(this, fastAccounting, wrap);
    }

    /**
     * With KEY_IS_LOGIN unset or false, refreshUserUi gets null and shows the guest panel.
     */
    private void initUserInfo() {
        boolean loginFlag = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN");
        if (!loginFlag) {
            refreshUserUi(null);
        } else {
            //读取用户保存的用户信息
            refreshUserUi(MyAppUtils.loadUserinfo());
        }
    }

    /**
     * Entries are added at PAGE_INDEX_OUT and then PAGE_INDEX_IN. add(index, ...) needs the list
     * size to equal the index, so this order must stay. The fragments' account types
     * TITLE_OUT_TYPE and TITLE_IN_TYPE line up with those same indices.
     */
    private void initVpData() {
        // Needs the current ledger created during initData's first step; its name becomes the
        // title text.
        UserAccountsTable currentUserAccounts = MyApp.getCurrUserAccounts();
        mTvUserAccountsName.setText(currentUserAccounts.getName());

        FragmentEntry entry = new FragmentEntry();
        entry.fragment = SimpleCategoryStatFragment.newInstance(SimpleCategoryStatFragment.TITLE_OUT_TYPE);
        entry.tabButton = findViewById(R.id.tab_btn_out);
        entry.tabButton.setOnClickListener(this);
        // The tag holds the page index that onClick reads back when this tab is tapped.
        entry.tabButton.setTag(PAGE_INDEX_OUT);
        mFragmentEntries.add(PAGE_INDEX_OUT, entry);

        entry = new FragmentEntry();
        entry.fragment = SimpleCategoryStatFragment.newInstance(SimpleCategoryStatFragment.TITLE_IN_TYPE);
        entry.tabButton = findViewById(R.id.tab_btn_in);
        entry.tabButton.setOnClickListener(this);
        entry.tabButton.setTag(PAGE_INDEX_IN);
        mFragmentEntries.add(PAGE_INDEX_IN, entry);

        // Tells the adapter the count went from 0 to 2, so the pager builds the pages.
        mPageAdapter.notifyDataSetChanged();

        // mDefaultPage is PAGE_INDEX_OUT and mCurrentPageIndex is still -1, so the guard lets this
        // first call through.
        this.setCurrentPage(mDefaultPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back only closes it and consumes the key, so onBackPressed and the
        // exit ad are not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK && mConsumer.isOpened()) {
            mConsumer.smoothClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs when the app returns after an exit popup: a fresh popup is loaded and the flag
        // cleared, so the next back press shows an ad again.
        if (showedExitAd) {
            getAd().loadPopup("ad_interstitial_exit_app");
            showedExitAd = false;
        }
        // Runs on every start, with the drawer's clear_ad view.
        QXRemoveAdsUtils.initRemoveAds(this, mMenuView.findViewById(R.id.clear_ad));
    }

    @Override
    public void onBackPressed() {
        LogUtils.dTag("onBackPressed", "showedExitAd:" + showedExitAd);
        if (!showedExitAd) {
            getAd().showPopup("ad_interstitial_exit_app",
                    new ShowPopupListener() {
                        @Override
                        public void onTaskDone(boolean result) {
                            LogUtils.dTag("onBackPressed", "onTaskDone:" + result);
                            backAction();
                        }
                    }
            );
            showedExitAd = true;
        } else {
            backAction();
        }
    }

    /**
     * When the "solve_last_time_crashed" preference is true, back finishes the activity normally.
     * Otherwise, including when the key is missing, the task moves to the background so this
     * activity stays alive, and SmartAd state is reset.
     */
    private void backAction() {
        boolean hasTry = SmartPref.getBoolean(MainActivity.this, "solve_last_time_crashed", false);
        if (hasTry) {
            super.onBackPressed();
        } else {
            // 退到后台而不结束页面
            moveTaskToBack(true);
            SmartAd.resetState();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Utils.isFastClick reports as too quick are dropped before any branch runs.
        if (Utils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.tab_btn_out:
            case R.id.tab_btn_in:
                // The tag is set in initVpData; the null check covers a tab that has no tag yet.
                Integer pageIndex = (Integer) v.getTag();
                if (pageIndex != null) {
                    setCurrentPage(pageIndex);
                }
                break;
            case R.id.iv_head:
            case R.id.ll_person:
                // Logged-in users open PersonalActivity; others get LoginActivity with
                // KEY_IS_MANUAL set to 1.
                if (SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN")) {
                    startActivityByRightTransferAnim(new Intent(this, PersonalActivity.class));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("KEY_IS_MANUAL", 1);
                    startActivityByAlphaAnim(intent);
                }
                break;
            case R.id.tv_user_accounts_name:
                logEvent("UM_EVENT_S_MUA_A_TITLE");
                startActivityByRightTransferAnim(new Intent(this, ManageUserAccountsActivity.class), true);
                break;
            case R.id.tv_tip_action:
                // refreshTipView writes either tip2login or tip2sync into this text, so comparing
                // with tip2login tells which action the banner offers.
                if (getString(R.string.tip2login).contentEquals(mtvTip.getText())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("KEY_IS_MANUAL", 1);
                    startActivityByAlphaAnim(intent);
                } else {
                    logEvent("UM_EVENT_SYNC");
                    requestVipPermission("ad_reward_sync_data",
                            new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                                @Override
                                public void onPermissionGranted() {
                                    syncData(false);
                                    ll_login_tip.setVisibility(View.GONE);
                                    // Storing the current time under KEY_USER_TIP2SYNC makes
                                    // refreshTipView keep the banner hidden for the rest of today.
                                    SmartPref.put(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"), System.currentTimeMillis());
                                }
                            });
                }
                break;
            case R.id.iv_close_login_tip:
                // Dismissing writes the current time under the key for whichever tip is shown;
                // refreshTipView's TimeUtils.isToday check then hides that tip until the next day.
                ll_login_tip.setVisibility(View.GONE);
                if (getString(R.string.tip2login).contentEquals(mtvTip.getText()))
                    SmartPref.put(SmartPref.userCombineKey("KEY_USER_TIP2LOGIN"), System.currentTimeMillis());
                else
                    SmartPref.put(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"), System.currentTimeMillis());
                break;

            // Same permission gate as the banner's sync action, but with the spinning icon.
            // refreshUserUi makes this icon unclickable while logged out.
            case R.id.iv_sync:
                logEvent("UM_EVENT_SYNC");
                requestVipPermission("ad_reward_sync_data",
                        new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                            @Override
                            public void onPermissionGranted() {
                                syncData(true);
                            }
                        });
                break;
            default:
                break;
        }
    }

    private ObjectAnimator rotateAnim;

    /**
     * Starts the icon rotation only on request, then runs the sync under SyncDataLock with the
     * loading text. Both the failure and success paths cancel rotateAnim and set it to null.
     */
    private void syncData(boolean showSyncAnim) {
        if (showSyncAnim) {
            rotateAnim = Utils.rotateAnim(mIvSync);
        }
        LoadingActivityTask.start(this,
                new NonBlockTask.CanCancelUiRunnable() {
                    @Override
                    public void run() {
                        MyAppUtils.syncData(true, new MyCallBack() {
                            @Override
                            public void onFail(String msg) {
                                // Cancelling the UI runnable keeps the "sync finished" toast from
                                // showing after a failure. Stopping the animation and the toast
                                // that tells why are posted to the main handler.
                                cancelUiRunnable();
                                OkHttpManager.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(msg);
                                        if (MainActivity.this.rotateAnim != null) {
                                            MainActivity.this.rotateAnim.cancel();
                                            MainActivity.this.rotateAnim = null;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Success path: runs only when onFail did not cancel the UI runnable.
                        if (MainActivity.this.rotateAnim != null) {
                            MainActivity.this.rotateAnim.cancel();
                            MainActivity.this.rotateAnim = null;
                        }
                        LogUtils.dTag("sync", "数据同步完成");
                        ToastUtils.showShort("数据同步完成");
                    }
                }, SyncDataLock.class, getString(R.string.tip2loading_sync));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLoginEvent(LoginEvent event) {
        if (event.isLogin()) {
            refreshUserUi(event.userInfo);
        }
        if (event.isLogout()) {
            mIvHead.setImageResource(R.drawable.default_face);
            mTvUserName.setText("立即登录");
            mTvRecentSyncDate.setVisibility(View.GONE);
            mIvSync.setImageResource(R.drawable.arrow);
            mIvSync.setClickable(false);
        }
        refreshTipView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUserInfoChange(UserInfoChangeEvent event) {
        if (!TextUtils.isEmpty(event.nickName))
            mTvUserName.setText(event.nickName);
        if (!TextUtils.isEmpty(event.syncDate))
            mTvRecentSyncDate.setText(getString(R.string.recent_date, event.syncDate));
    }

    /**
     * ThreadMode.MAIN delivers at once when posted from the main thread, unlike the MAIN_ORDERED
     * handlers, which are queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeUserAccounts(ChangeUserAccountsEvent event) {
        if (!TextUtils.isEmpty(event.name))
            mTvUserAccountsName.setText(event.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTipRecordAnim(HomeTipRecordAnimEvent event) {
        // Stops and drops the animator, hides the hint and saves false, so refreshTipRecord will
        // not start it on later launches.
        if (event.gone) {
            if (tipRecordAnimator != null) {
                tipRecordAnimator.cancel();
                tipRecordAnimator = null;
            }
            mTvTip2Record.setVisibility(View.GONE);
            SmartPref.put("KEY_HOME_TIP_RECORD_ANIM", false);
        }
    }

    /**
     * null gives the guest state: default face, "立即登录" label, hidden sync date and an unclickable
     * sync icon.
     */
    private void refreshUserUi(UserInfo userInfo) {
        if (null == userInfo) {
            mIvHead.setImageResource(R.drawable.default_face);
            mTvUserName.setText("立即登录");
            mTvRecentSyncDate.setVisibility(View.GONE);
            mIvSync.setImageResource(R.drawable.arrow);
            mIvSync.setClickable(false);
        } else {
            MyAppUtils.setUiHeadImg(this, mIvHead, userInfo.getHead_img_url());
            mTvUserName.setText(userInfo.getNickname());
            // 读取同步数据日期时间
            long syncDateTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"), Long.MIN_VALUE);
            if (syncDateTime != Long.MIN_VALUE) {
                String syncDate = DateUtils.getStringFromLong(syncDateTime, "MM-dd HH:mm");
                if (!TextUtils.isEmpty(syncDate))
                    mTvRecentSyncDate.setText(getString(R.string.recent_date, syncDate));
            } else {
                mTvRecentSyncDate.setText("");
            }
            mTvRecentSyncDate.setVisibility(View.VISIBLE);
            mIvSync.setImageResource(R.drawable.sync);
            mIvSync.setClickable(true);
        }
    }

    /**
     * Logged out: the login tip shows once KEY_USER_ADD_BOOK_COUNT is at least 6, unless
     * KEY_USER_TIP2LOGIN is from today. With a count of 5 it stays hidden; with 6 and no dismissal
     * today it shows.
     */
    private void refreshTipView() {
        boolean isLogin = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN", false);
        int bookCount = SmartPref.getSPUtils().getInt(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), 0);
        if (!isLogin) {
            if (bookCount >= 6) {
                long tip2LoginTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_TIP2LOGIN"), 0);
                if (TimeUtils.isToday(tip2LoginTime)) {
                    ll_login_tip.setVisibility(View.GONE);
                } else {
                    mtvTip.setText(R.string.tip2login);
                    ll_login_tip.setVisibility(View.VISIBLE);
                }
            } else {
                ll_login_tip.setVisibility(View.GONE);
            }
        } else {
            // 同步
            long lastSyncTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"));
            // 超过一周未同步
            if (bookCount >= 30 && System.currentTimeMillis() - lastSyncTime >= 604800000L) {
                long tip2SyncTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"), 0);
                if (TimeUtils.isToday(tip2SyncTime)) {
                    ll_login_tip.setVisibility(View.GONE);
                } else {
                    mtvTip.setText(R.string.tip2sync);
                    ll_login_tip.setVisibility(View.VISIBLE);
                }
            } else {
                ll_login_tip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The null check skips calls made before initView binds the header views. PAGE_INDEX_OUT sets
     * the expense total, and any other page value sets the income total, each prefixed with "￥".
     */
    public void updatePriceUI(final int page, final double sumPrice) {
        //更新标题栏金额
        if (mOutPriceTv == null) return;
        if (page == PAGE_INDEX_OUT) {
            this.mOutPriceTv.setText("￥" + Utils.doubleToString(sumPrice));
        } else {
            this.mInPriceTv.setText("￥" + Utils.doubleToString(sumPrice));
        }
    }

    public void updateMonthUI(Calendar calendar) {
        //更新标题栏月份
        int month = calendar.get(Calendar.MONTH) + 1;
        String tipMonth;
        int nowMonth = DateUtils.getNowMonth();
        // Only the month numbers are compared; when they match, "本" replaces the number in both
        // labels.
        if (month == nowMonth) {
            tipMonth = "本";
        } else {
            tipMonth = month + "";
        }
        mOutMonthTv.setText(getString(R.string.home_account_out, tipMonth));
        mInMonthTv.setText(getString(R.string.home_account_in, tipMonth));
    }

    private TextView mOutPriceTv;
    private TextView mInPriceTv;

    private TextView mOutMonthTv;
    private TextView mInMonthTv;

    private View mActionBarLeft;

    /**
     * Pairs a stats fragment with its tab button; an entry's position in mFragmentEntries is its
     * page index.
     */
    static class FragmentEntry {
        SimpleCategoryStatFragment fragment;
        View tabButton;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.dTag("activity_life", "MainActivity onDestroy");
        // DownloadManager.getInstance() may return null here, so release runs only on an existing
        // instance.
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null) {
            manager.release();
        }
        // Stops the looping hint animator so it no longer runs after the activity is destroyed.
        if (tipRecordAnimator != null) {
            tipRecordAnimator.cancel();
            tipRecordAnimator = null;
        }
    }
}
