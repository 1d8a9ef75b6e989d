/*
 * Shows expense or income totals for a chosen month, year or custom day range, as a pie chart (or
 * a bar chart per month in by-year mode) above an expandable list of main and sub categories.
 * onCreate sets up the charts, views, listeners and initial selection, then loadData runs
 * QueryAccountsTsIntervalThread to find the span of recorded accounts, builds the month and year
 * choice lists from it, and only then starts a CategoryStatThread for the current range. Later
 * changes of date type, date, accounts type or custom range, and every ChangeAccountsTableEvent,
 * go through updateData, which starts a new CategoryStatThread unless one is still running. Each
 * result is handled on the UI thread by combineData, which rebuilds the tree rows and the chart
 * entries.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.Config;
import com.dorvitix.jizhang.MyApp;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.ChangeAccountsTableEvent;
import com.dorvitix.jizhang.main.data.model.CategoryChart;
import com.dorvitix.jizhang.main.data.model.CategoryStat;
import com.dorvitix.jizhang.main.data.model.MonthChart;
import com.dorvitix.jizhang.main.data.model.db.AccountsTable;
import com.dorvitix.jizhang.main.data.thread.CategoryStatThread;
import com.dorvitix.jizhang.main.data.thread.QueryAccountsTsIntervalThread;
import com.dorvitix.jizhang.main.ui.dialog.ActionListener;
import com.dorvitix.jizhang.main.ui.dialog.BaseDialogFragment;
import com.dorvitix.jizhang.main.ui.dialog.DatePickerDialog;
import com.dorvitix.jizhang.main.ui.dialog.LoadingDialog;
import com.dorvitix.jizhang.main.ui.widget.MonthValueFormatter;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.main.ui.widget.MyPopupWindow;
import com.dorvitix.jizhang.util.TimeUtils;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.abslistview.CommonAdapter;
import com.dorvitix.jizhang.util.abslistview.ViewHolder;
import com.dorvitix.jizhang.util.okhttp.OkHttpManager;
import com.dorvitix.jizhang.util.unlimitedclassify.Data;
import com.dorvitix.jizhang.util.unlimitedclassify.Node;
import com.dorvitix.jizhang.util.unlimitedclassify.TreeHelper;
import com.dorvitix.jizhang.util.unlimitedclassify.UnlimitedClassifyAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticsActivity extends BaseActivity {

    /**
     * Date-type codes kept in mCurrSelectDateType. The type popup also offers the literal 2, and
     * every date-type branch in this class handles that value through its final else as a custom
     * day range.
     */
    private static final int DATE_TYPE_MONTH = 0;
    private static final int DATE_TYPE_YEAR = 1;
    /**
     * Values compared with CategoryStat.LAYOUT_MODE. They pick the row layout and also serve
     * directly as adapter view types, which is why getViewTypeCount returns 2.
     */
    private static final int LIST_DATA_TYPE_TITLE = 0;
    private static final int LIST_DATA_TYPE_ITEM = 1;
    /**
     * Values for mCurrSelectChartType. Bars can only be chosen in by-year mode, because the other
     * modes hide the toggle and reset the type to PIE_CHART_TYPE.
     */
    private static final int PIE_CHART_TYPE = 0;
    private static final int BAR_CHART_TYPE = 1;
    /**
     * Captured once when the activity is created. The initial month and year, and the newest month
     * offered in the month list, read this value rather than the clock.
     */
    private long mNowTs = System.currentTimeMillis();
    /**
     * 当前选择的月份
     */
    private Calendar mCurrSelectMonth;
    /**
     * 当前选择的年份
     */
    private Calendar mCurrSelectYear;
    /**
     * 自定义日期的开始
     */
    private Calendar mCustomStartDay;
    /**
     * 自定义日期的结束
     */
    private Calendar mCustomEndDay;
    private TextView mTotalPriceTv;
    private TextView mPriceTypeTv;
    private View mSelectDateTypeLayout;
    private TextView mSelectDateTypeTv;
    private View mSelectDateLayout;
    private TextView mSelectDateTv;
    private TextView mSelectAccountsTypeTv;
    private View mActionBarLeft;
    private ListView mListView;
    private View mSelectAccountsTypeLayout;
    /**
     * Non-null while a statistics query is in flight. It is set back to null on the UI thread when
     * the result arrives, and updateData and loadData use that to avoid starting a second query.
     */
    private volatile CategoryStatThread mCategoryStatThread;
    private volatile QueryAccountsTsIntervalThread mQueryAccountsTsIntervalThread;
    /**
     * Every tree node from the last result. mVisibleNodeSet holds the rows the adapter shows,
     * which start as the roots and change through expandOrCollapse. Both lists are cleared and
     * refilled in place, never replaced, because the adapter was built on mVisibleNodeSet.
     */
    private List<Node<CategoryStat>> mAllNodeSet = new ArrayList<>();
    private List<Node<CategoryStat>> mVisibleNodeSet = new ArrayList<>();
    private UnlimitedClassifyAdapter<CategoryStat> mAdapter;
    private int mCurrSelectDateType = DATE_TYPE_MONTH;
    /**
     * Choices for the month and year popups, newest first. They are filled in loadData from the
     * earliest account time up to the later of the newest account time and mNowTs.
     */
    private List<Calendar> mMonthCalendarList = new ArrayList<>();
    private List<Calendar> mYearCalendarList = new ArrayList<>();
    /**
     * 0 means expense and 1 means income, as the labels in updateSelectAccountsTypeUI show. It
     * starts at 0 and is passed to each CategoryStatThread.
     */
    private int mCurrAccountsType;
    private TextView emptyView;
    private PieChart mPieChart;
    private BarChart mBarChart;
    /**
     * Backing lists given to the chart data sets in initBarChart and initPieChart. updateChartData
     * clears and refills them in place, so no new data set objects are made.
     */
    private List<PieEntry> mPieDataSet = new ArrayList<>();
    private List<BarEntry> mBarDataSet = new ArrayList<>();
    private View mChartLayout;
    private int mCurrSelectChartType = PIE_CHART_TYPE;
    private ScrollView mScrollView;
    private ImageView mChartTypeView;

    /**
     * 更新自定义日期
     */
    private void updateCustomDayCalendar(Calendar start, Calendar end, boolean isMonth) {
        // Fresh Calendar objects are made, so the later in-place set() calls from
        // EditCustomDayDialog never change the Calendar that was passed in, such as
        // mCurrSelectMonth or mCurrSelectYear.
        Calendar startDay = Calendar.getInstance();
        // Config.TIME_ZONE is set before the time, so the month and year boundaries are computed
        // against the same zone used for every other Calendar in this class.
        startDay.setTimeZone(Config.TIME_ZONE);
        // With isMonth, the start is TimeUtils.getMonthStart of start's time and the end is
        // TimeUtils.getMonthEndTime of end's time; otherwise the year versions are used. Every
        // caller passes one Calendar twice, so the custom range becomes the whole selected month
        // or year, and that is what the custom dialog opens with.
        if (isMonth) {
            startDay.setTimeInMillis(TimeUtils.getMonthStart(start.getTimeInMillis()));
        } else {
            startDay.setTimeInMillis(TimeUtils.getYearStart(start.getTimeInMillis()));
        }
        mCustomStartDay = startDay;
        Calendar endDay = Calendar.getInstance();
        endDay.setTimeZone(Config.TIME_ZONE);
        if (isMonth) {
            endDay.setTimeInMillis(TimeUtils.getMonthEndTime(end.getTimeInMillis()));
        } else {
            endDay.setTimeInMillis(TimeUtils.getYearEndTime(end.getTimeInMillis()));
        }
        mCustomEndDay = endDay;
    }

    /**
     * Any change to the accounts table reloads the current range. MAIN thread mode lets updateData
     * create dialogs and touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeAccountsTableEvent event) {
        updateData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When verifyIntent fails, nothing else is set up: there is no layout, no loading and no
        // EventBus registration.
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_statistics);
        showInterAd("ad_interstitial_home2statistic");
        // Order matters. initChart must come before initView, because initView calls
        // updateSelectDateTypeUI, which uses mChartTypeView and both charts. initView must come
        // before initListener and initData, which use the views found there.
        initScrollView();
        initChart();
        initView();
        initListener();
        initData();
        // loadData leaves mCategoryStatThread set until the first result arrives, so an early
        // event that reaches updateData does nothing instead of running a second query.
        loadData();
        EventBus.getDefault().register(this);
        getAd().loadBanner("ad_banner_statistics", findViewById(R.id.ads_container));
    }

    private void initScrollView() {
        mScrollView = findViewById(R.id.scroll_view);
    }

    private void initChart() {
        mChartTypeView = findViewById(R.id.chart_type);
        initPieChart();
        initBarChart();
        updateChartUI();
        mChartTypeView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Flips between the two chart types. The toggle is visible only in by-year mode.
                mCurrSelectChartType = (mCurrSelectChartType == PIE_CHART_TYPE) ? BAR_CHART_TYPE : PIE_CHART_TYPE;
                updateChartUI();
            }
        });
    }

    private void updateChartUI() {
        // The icon shows the type a tap switches to, not the current type. The hidden chart is
        // made INVISIBLE, not GONE, so it keeps its space in the layout.
        mChartTypeView.setImageResource((mCurrSelectChartType == PIE_CHART_TYPE) ? R.drawable.bar_chart : R.drawable.pie_chart);
        if (mCurrSelectChartType == PIE_CHART_TYPE) {
            mPieChart.setVisibility(View.VISIBLE);
            mBarChart.setVisibility(View.INVISIBLE);
        } else {
            mBarChart.setVisibility(View.VISIBLE);
            mPieChart.setVisibility(View.INVISIBLE);
        }
    }

    private void initBarChart() {
        mBarChart = findViewById(R.id.chart_bar);
        // GONE is brief: the updateChartUI call in initChart makes this chart INVISIBLE right
        // after.
        mBarChart.setVisibility(View.GONE);
        mBarChart.getDescription().setEnabled(false);
        mBarChart.setScaleEnabled(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawGridBackground(false);
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Labels come from MonthValueFormatter, one label slot per formatter entry. The bar x
        // values are the month indexes 0 to 11 produced in combineData.
        xAxis.setValueFormatter(new MonthValueFormatter());
        xAxis.setLabelCount(MonthValueFormatter.getLength(), false);
        YAxis yAxis = mBarChart.getAxisLeft();
        yAxis.setDrawGridLines(true);
        yAxis.setAxisMinimum(0f);
        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.getLegend().setEnabled(false);
        // Built once on the shared mBarDataSet list. updateChartData later passes new values
        // through setValues and then notifies the chart.
        BarDataSet barDataSet = new BarDataSet(mBarDataSet, "月份统计");
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.MATERIAL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }
        barDataSet.setColors(colors);
        barDataSet.setDrawValues(false);
        ArrayList<IBarDataSet> iBarDataSets = new ArrayList<>();
        iBarDataSets.add(barDataSet);
        mBarChart.setData(new BarData(iBarDataSets));
        mBarChart.setFitBars(true);
    }

    private void initPieChart() {
        mChartLayout = findViewById(R.id.chart_layout);
        // The whole chart area stays hidden until updateChartData receives at least one main
        // category.
        mChartLayout.setVisibility(View.GONE);
        mPieChart = findViewById(R.id.chart_pie);
        // Slices are drawn as each category's share of the total, not its amount, and the
        // PercentFormatter set below formats those values.
        mPieChart.setUsePercentValues(true);
        //这个是设置描述文字，不是饼状图里面的文字
        mPieChart.getDescription().setEnabled(false);

        mPieChart.setExtraOffsets(0, 12.5f, 0, 12.5f);

        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        //设置饼图是否是空心
        mPieChart.setDrawHoleEnabled(true);
        //设置饼图中心是否透明
        mPieChart.setHoleColor(Color.TRANSPARENT);
        mPieChart.setHoleRadius(45);
        mPieChart.setTransparentCircleRadius(45);

        mPieChart.setRotationAngle(-135);
        //设置饼图是否可以手动旋转
        mPieChart.setRotationEnabled(true);
        mPieChart.setHighlightPerTapEnabled(true);
        mPieChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without this, the surrounding ScrollView would take a drag on the pie as a
                // scroll, and rotating the pie would fail. Returning false still lets the chart
                // handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //告诉ScrollView不去拦截点击事件 - ScrollView的处理机制是，如果收到点击时间，如果不作处理，就将点击
                        //事件传给它的父控件并关闭处理自身事件的可能
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //自己的事件处理结束，让ScrollView去处理滑动事件等
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        mPieChart.getLegend().setEnabled(false);
        //设置饼状图里面的字体大小和颜色
        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(9f);

        PieDataSet pieDataSet = new PieDataSet(mPieDataSet, "分类统计");

        pieDataSet.setDrawIcons(false);

        //设置饼图每块的间距
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<>();

        // MPAndroidChart cycles through this list, so when there are more slices than colors, the
        // colors repeat.
        for (int c : ColorTemplate.MATERIAL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            if (c == Color.rgb(254, 247, 120)) {//去除黄色
                continue;
            }
            colors.add(c);
        }

        pieDataSet.setColors(colors);
        PieData data = new PieData(pieDataSet);
        data.setValueFormatter(new PercentFormatter(mPieChart));
        pieDataSet.setValueLinePart1Length(0.5f);
        pieDataSet.setValueLinePart2Length(0.5f);
        // Value labels sit outside their slices, joined to them by two-part lines of the lengths
        // set just above.
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        data.setValueTextSize(10f);
        data.setValueTextColor(Color.BLACK);
        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);
    }

    private void initData() {
        // Both selections start at mNowTs. The custom range starts as the whole current month
        // because the initial date type is by month.
        mCurrSelectMonth = Calendar.getInstance();
        mCurrSelectMonth.setTimeZone(Config.TIME_ZONE);
        mCurrSelectMonth.setTimeInMillis(mNowTs);


        mCurrSelectYear = Calendar.getInstance();
        mCurrSelectYear.setTimeZone(Config.TIME_ZONE);
        mCurrSelectYear.setTimeInMillis(mNowTs);

        updateCustomDayCalendar(mCurrSelectMonth, mCurrSelectMonth, true);

        updateSelectDateUI();
    }

    private void initListener() {
        mSelectDateTypeLayout.setOnClickListener(new MyOnClickListener(true) {
            @Override
            public void onMyClick(View v) {
                // Picking the type that is already active does nothing. Picking another type
                // updates the labels and reloads.
                final List<Integer> dateTypeList = Arrays.asList(DATE_TYPE_MONTH, DATE_TYPE_YEAR, 2);
                new MyPopupWindow<Integer>(StatisticsActivity.this, dateTypeList, mSelectDateTypeLayout) {
                    @Override
                    public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int dateType = dateTypeList.get(position);
                        if (mCurrSelectDateType == dateType) {
                            return;
                        }
                        mCurrSelectDateType = dateType;
                        // Switching to month or year resets the custom range to the whole selected
                        // month or year. Switching to custom keeps the current range, so custom
                        // mode opens on the range of the mode just left.
                        if (dateType == DATE_TYPE_MONTH) {//切换到按月统计，需要重新初始化自定义时间
                            updateCustomDayCalendar(mCurrSelectMonth, mCurrSelectMonth, true);
                        } else if (dateType == DATE_TYPE_YEAR) {//切换到按年统计，需要重新初始化自定义时间
                            updateCustomDayCalendar(mCurrSelectYear, mCurrSelectYear, false);
                        }
                        // updateSelectDateTypeUI may force the pie chart before the new data
                        // arrives. updateChartData only fills bars in by-year mode, so the two
                        // must stay consistent.
                        updateSelectDateTypeUI();
                        updateSelectDateUI();
                        updateData();
                    }

                    @Override
                    public void popupConvert(ViewHolder viewHolder, Integer item) {
                        TextView textView = viewHolder.getView(R.id.text);
                        if (item == DATE_TYPE_MONTH) {
                            textView.setText("按月");
                        } else if (item == DATE_TYPE_YEAR) {
                            textView.setText("按年");
                        } else {
                            textView.setText("自定义");
                        }
                    }
                }.show();
            }
        });
        mSelectAccountsTypeLayout.setOnClickListener(new MyOnClickListener(true) {
            @Override
            public void onMyClick(View v) {
                // 0 is expense and 1 is income. The new type takes effect through updateData,
                // which passes it to the next CategoryStatThread.
                final List<Integer> accountsTypeList = Arrays.asList(0, 1);
                new MyPopupWindow<Integer>(StatisticsActivity.this, accountsTypeList, mSelectAccountsTypeLayout) {
                    @Override
                    public void onPopupItemClick(AdapterView parent, View view, int position, long id) {
                        int accountsType = accountsTypeList.get(position);
                        if (mCurrAccountsType == accountsType) {
                            return;
                        }
                        mCurrAccountsType = accountsType;
                        updateSelectAccountsTypeUI();
                        updateData();
                    }

                    @Override
                    public void popupConvert(ViewHolder viewHolder, Integer item) {
                        TextView view = viewHolder.getView(R.id.text);
                        view.setText(item == 0 ? "支出" : "收入");
                    }
                }.show();
            }
        });
        mSelectDateLayout.setOnClickListener(new MyOnClickListener(true) {
            @Override
            public void onMyClick(View v) {
                // Month and year modes pick from the lists built in loadData. Custom mode opens
                // the range dialog instead.
                if (mCurrSelectDateType == DATE_TYPE_MONTH) {
                    new MyPopupWindow<Calendar>(StatisticsActivity.this, mMonthCalendarList, mSelectDateLayout) {
                        @Override
                        public void onPopupItemClick(AdapterView parent, View view, int position, long id) {
                            Calendar calendar = mMonthCalendarList.get(position);
                            // The pick is compared by YEAR and MONTH fields, not by time, because
                            // list entries keep the time of day from when they were built and
                            // would never match the selection exactly.
                            if (calendar.get(Calendar.YEAR) == mCurrSelectMonth.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == mCurrSelectMonth.get(Calendar.MONTH)) {
                                return;
                            }
                            // The list entry itself becomes the selection, not a copy.
                            // updateCustomDayCalendar builds its own Calendars from it.
                            mCurrSelectMonth = calendar;
                            updateCustomDayCalendar(mCurrSelectMonth, mCurrSelectMonth, true);
                            updateSelectDateUI();
                            updateData();
                        }

                        @Override
                        public void popupConvert(ViewHolder viewHolder, Calendar item) {
                            TextView textView = viewHolder.getView(R.id.text);
                            textView.setText(String.format("%d年%02d月", item.get(Calendar.YEAR), item.get(Calendar.MONTH) + 1));
                        }
                    }.show();
                } else if (mCurrSelectDateType == DATE_TYPE_YEAR) {
                    new MyPopupWindow<Calendar>(StatisticsActivity.this, mYearCalendarList, mSelectDateLayout) {
                        @Override
                        public void onPopupItemClick(AdapterView parent, View view, int position, long id) {
                            Calendar calendar = mYearCalendarList.get(position);
                            // Only YEAR is compared, for the same reason as the month check: the
                            // other fields of list entries hold arbitrary times.
                            if (calendar.get(Calendar.YEAR) == mCurrSelectYear.get(Calendar.YEAR)) {
                                return;
                            }
                            mCurrSelectYear = calendar;
                            updateCustomDayCalendar(mCurrSelectYear, mCurrSelectYear, false);
                            updateSelectDateUI();
                            updateData();
                        }

                        @Override
                        public void popupConvert(ViewHolder viewHolder, Calendar item) {
                            TextView textView = viewHolder.getView(R.id.text);
                            textView.setText(String.format("%d年", item.get(Calendar.YEAR)));
                        }
                    }.show();
                } else {
                    new EditCustomDayDialog(StatisticsActivity.this).show();
                }
            }
        });
    }

    /**
     * Month and custom modes hide the toggle and force the pie chart, since only by-year mode
     * fills bar data. Year mode shows the toggle and keeps whatever chart was last chosen.
     */
    private void updateSelectDateTypeUI() {
        if (mCurrSelectDateType == DATE_TYPE_MONTH) {
            mSelectDateTypeTv.setText("按月");
            mChartTypeView.setVisibility(View.INVISIBLE);
            mCurrSelectChartType = PIE_CHART_TYPE;
            updateChartUI();
        } else if (mCurrSelectDateType == DATE_TYPE_YEAR) {
            mSelectDateTypeTv.setText("按年");
            mChartTypeView.setVisibility(View.VISIBLE);
        } else {
            mSelectDateTypeTv.setText("自定义");
            mChartTypeView.setVisibility(View.INVISIBLE);
            mCurrSelectChartType = PIE_CHART_TYPE;
            updateChartUI();
        }
    }

    /**
     * The labels change at once. The empty-list text changes 150 ms later through the main
     * Handler, and the previously posted update is removed first, so after quick switches only the
     * latest text is applied.
     */
    private void updateSelectAccountsTypeUI() {
        mSelectAccountsTypeTv.setText(mCurrAccountsType == 0 ? "支出" : "收入");
        mPriceTypeTv.setText(mCurrAccountsType == 0 ? "总支出：" : "总收入：");
        OkHttpManager.getMainHandler().removeCallbacks(emptyTextRunnable);
        emptyTextRunnable = new Runnable() {
            @Override
            public void run() {
                emptyView.setText(mCurrAccountsType == 0 ? R.string.month_no_out_date : R.string.month_no_in_date);
            }
        };
        OkHttpManager.getMainHandler().postDelayed(emptyTextRunnable, 150);
    }

    private void updateSelectDateUI() {
        String dateString;
        // Custom ranges show only month and day, with no year. For example, a range from the 5th
        // of month 2 (0-based) to the 1st of month 3 shows as 03月05日-04月01日.
        if (mCurrSelectDateType == DATE_TYPE_MONTH) {
            dateString = String.format("%d年%02d月", mCurrSelectMonth.get(Calendar.YEAR), mCurrSelectMonth.get(Calendar.MONTH) + 1);
        } else if (mCurrSelectDateType == DATE_TYPE_YEAR) {
            dateString = String.format("%d年", mCurrSelectYear.get(Calendar.YEAR));
        } else {
            dateString = String.format("%02d月%02d日-%02d月%02d日", mCustomStartDay.get(Calendar.MONTH) + 1, mCustomStartDay.get(Calendar.DAY_OF_MONTH), mCustomEndDay.get(Calendar.MONTH) + 1, mCustomEndDay.get(Calendar.DAY_OF_MONTH));
        }
        mSelectDateTv.setText(dateString);
    }

    /**
     * The last posted empty-text update, kept so that updateSelectAccountsTypeUI can cancel it
     * before posting a new one.
     */
    private Runnable emptyTextRunnable;

    private void initView() {
        mActionBarLeft = findViewById(R.id.action_bar_left);
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        mTotalPriceTv = findViewById(R.id.price);
        mPriceTypeTv = findViewById(R.id.price_type);
        mSelectDateTypeLayout = findViewById(R.id.select_date_type_layout);
        mSelectDateTypeTv = findViewById(R.id.select_date_type_tv);
        mSelectDateLayout = findViewById(R.id.select_date_layout);
        mSelectDateTv = findViewById(R.id.select_date_tv);
        mSelectAccountsTypeLayout = findViewById(R.id.select_accounts_type_layout);
        mSelectAccountsTypeTv = findViewById(R.id.select_accounts_type_tv);
        updateSelectDateTypeUI();
        mListView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.list_empty_view);
        // The empty view replaces the list whenever mVisibleNodeSet has no rows.
        mListView.setEmptyView(emptyView);
        // TreeHelper is configured with these drawables before any nodes are made. Title rows show
        // node.getIcon() on their expand button.
        TreeHelper.init(R.drawable.dis_expand, R.drawable.expand, 0);
        mAdapter = new UnlimitedClassifyAdapter<CategoryStat>(this, mVisibleNodeSet, new CommonAdapter.CommonSupport<Node<CategoryStat>>() {
            @Override
            public int getLayoutId(int position, Node<CategoryStat> item) {
                // Unknown modes fall back to the title layout. getItemViewType still returns the
                // raw mode, so LAYOUT_MODE must be 0 or 1 to stay below getViewTypeCount.
                if (item.getNodeLabel().LAYOUT_MODE == LIST_DATA_TYPE_TITLE) {
                    return R.layout.list_item_category_stat_title;
                } else if (item.getNodeLabel().LAYOUT_MODE == LIST_DATA_TYPE_ITEM) {
                    return R.layout.list_item_category_stat_item;
                }
                return R.layout.list_item_category_stat_title;
            }

            @Override
            public int getItemViewType(int position, Node<CategoryStat> item) {
                return item.getNodeLabel().LAYOUT_MODE;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        }) {
            @Override
            public void convert(final ViewHolder holder, Node<CategoryStat> node) {
                ((ImageView)holder.getView(R.id.icon)).setImageResource(node.getNodeLabel().icon);
                ((TextView)holder.getView(R.id.name)).setText(node.getNodeLabel().getDisplayName());
                ((TextView)holder.getView(R.id.price)).setText("￥" + Utils.doubleToString(node.getNodeLabel().price));
                ((ProgressBar)holder.getView(R.id.progress)).setProgress(node.getNodeLabel().getProgress());
                // Only the title layout has the expand control. A tap on it expands or collapses
                // that node within mVisibleNodeSet, using mAllNodeSet as the full tree, at the
                // position the holder reports when clicked.
                if (holder.getLayoutResId() == R.layout.list_item_category_stat_title) {
                    ((ImageView)holder.getView(R.id.more)).setImageResource(node.getIcon());
                    holder.getView(R.id.more_rl).setOnClickListener(new MyOnClickListener(true) {
                        @Override
                        public void onMyClick(View v) {
                            mAdapter.expandOrCollapse(mAllNodeSet, mVisibleNodeSet, holder.getPosition());
                        }
                    });
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come too fast after the previous one are dropped.
                if (Utils.isFastClick()) {
                    return;
                }
                // Opens the flow list with the same range and accounts type that produced these
                // statistics. The main category name is always sent. Title rows send category type
                // 0; item rows send 1 plus the sub category name.
                Intent intent = new Intent(StatisticsActivity.this, CategoryFlowActivity.class);
                intent.putExtra("EXTRA_START_TS", getStartTs());
                intent.putExtra("EXTRA_END_TS", getEndTs());
                intent.putExtra("EXTRA_ACCOUNTS_TYPE", mCurrAccountsType);
                intent.putExtra("EXTRA_MAIN_CATEGORY_NAME", mVisibleNodeSet.get(position).getNodeLabel().mainCategory.getName());
                switch (mVisibleNodeSet.get(position).getNodeLabel().LAYOUT_MODE) {
                    case LIST_DATA_TYPE_TITLE:
                        intent.putExtra("EXTRA_CATEGORY_TYPE", 0);
                        break;
                    case LIST_DATA_TYPE_ITEM:
                        intent.putExtra("EXTRA_CATEGORY_TYPE", 1);
                        intent.putExtra("EXTRA_SUB_CATEGORY_NAME", mVisibleNodeSet.get(position).getNodeLabel().subCategory.getName());
                        break;
                    default:
                        break;
                }
                startActivityByRightTransferAnim(intent, true);
            }
        });
    }

    private void loadData() {
        // This runs only when neither thread exists. Both threads are created here, but the
        // statistics thread is started from the interval callback, after the month list exists.
        if (mCategoryStatThread == null || mQueryAccountsTsIntervalThread == null) {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            mQueryAccountsTsIntervalThread = new QueryAccountsTsIntervalThread(this, new QueryAccountsTsIntervalThread.CallBack() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskDone(final Long minAccountsTs, final Long maxAccountsTs) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is cleared before the finishing check so that the dismiss
                            // test in the statistics callback sees this step as done.
                            mQueryAccountsTsIntervalThread = null;
                            if (isFinishing()) {
                                return;
                            }
                            mMonthCalendarList.clear();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeZone(Config.TIME_ZONE);
                            calendar.setTimeInMillis(mNowTs);
                            int maxYear = calendar.get(Calendar.YEAR);
                            int maxMonth = calendar.get(Calendar.MONTH);
                            // Both limits default to the current month, so with no accounts
                            // (either bound null) each list holds only the current month or year.
                            // Otherwise the top is the later of the newest account and mNowTs, so
                            // future-dated accounts extend the range.
                            int minYear = maxYear;
                            int minMonth = maxMonth;
                            if (minAccountsTs != null && maxAccountsTs != null) {
                                calendar.setTimeInMillis(minAccountsTs);
                                minYear = calendar.get(Calendar.YEAR);
                                minMonth = calendar.get(Calendar.MONTH);
                                calendar.setTimeInMillis(Math.max(maxAccountsTs, mNowTs));
                                maxYear = calendar.get(Calendar.YEAR);
                                maxMonth = calendar.get(Calendar.MONTH);
                            }
                            // Years run newest first, and months within each year run from 11 down
                            // to 0, skipping months before minMonth in minYear and after maxMonth
                            // in maxYear; when the two years are equal, both limits apply. For
                            // example, with minYear Y-2 and minMonth 10 up to month 1 of year Y,
                            // this yields 2 + 12 + 2 = 16 months.
                            for (int year = maxYear; year >= minYear; year--) {
                                Calendar yearCalendar = Calendar.getInstance();
                                yearCalendar.setTimeZone(Config.TIME_ZONE);
                                // Only YEAR is set, and the other fields keep the current time.
                                // This class reads YEAR from these entries, and getStartTs and
                                // getEndTs pass their time to the TimeUtils year functions.
                                yearCalendar.set(Calendar.YEAR, year);

                                mYearCalendarList.add(yearCalendar);
                                for (int month = 11; month >= 0; month--) {
                                    if ((year == minYear && month < minMonth) || (year == maxYear && month > maxMonth)) {
                                        continue;
                                    }
                                    Calendar monthCalendar = Calendar.getInstance();
                                    monthCalendar.setTimeZone(Config.TIME_ZONE);
                                    // Day 1 first: today's day (e.g. the 31st) would roll a shorter month over.
                                    monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                                    monthCalendar.set(Calendar.YEAR, year);
                                    monthCalendar.set(Calendar.MONTH, month);
                                    mMonthCalendarList.add(monthCalendar);
                                }
                            }
                            // The statistics thread was built with getStartTs and getEndTs before
                            // these lists existed. It receives the date type and month list only
                            // now, just before it starts.
                            mCategoryStatThread.setCurrSelectDateType(mCurrSelectDateType);
                            mCategoryStatThread.setMonthCalendarList(mMonthCalendarList);
                            mCategoryStatThread.start();
                        }
                    });
                }
            }, MyApp.getCurrUserAccounts());

            mCategoryStatThread = new CategoryStatThread(this, new CategoryStatThread.CallBack() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskDone(final double totalPrice, final LinkedHashMap<CategoryStat, List<CategoryStat>> mainName2CategoryStatListMap, final List<AccountsTable> accountsTableList, final Calendar hasDataCalendar) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCategoryStatThread = null;
                            if (isFinishing()) {
                                return;
                            }
                            combineData(mainName2CategoryStatListMap, accountsTableList);
                            mTotalPriceTv.setText(Utils.doubleToString(totalPrice));
                            // A non-null hasDataCalendar replaces the selected month, and the
                            // custom range and date label are updated to match it.
                            if (hasDataCalendar != null) {
                                mCurrSelectMonth = hasDataCalendar;
                                updateCustomDayCalendar(mCurrSelectMonth, mCurrSelectMonth, true);
                                updateSelectDateUI();
                            }
                            // Both fields are null only once both steps have reported, so the
                            // shared loading dialog is dismissed here, after the second step.
                            if (mCategoryStatThread == null && mQueryAccountsTsIntervalThread == null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }, MyApp.getCurrUserAccounts(), mCurrAccountsType, getStartTs(), getEndTs());

            // Only the interval thread starts here. The statistics thread starts from its
            // callback.
            mQueryAccountsTsIntervalThread.start();
        }
    }

    private void updateData() {
        // A request made while a statistics query is running is dropped, not queued.
        if (mCategoryStatThread == null) {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            // The thread receives the accounts type and range from getStartTs and getEndTs at this
            // moment, so changes made after it starts do not affect its result.
            mCategoryStatThread = new CategoryStatThread(this, new CategoryStatThread.CallBack() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskDone(final double totalPrice, final LinkedHashMap<CategoryStat, List<CategoryStat>> mainName2CategoryStatListMap, final List<AccountsTable> accountsTableList, Calendar hasDataCalendar) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCategoryStatThread = null;
                            if (isFinishing()) {
                                return;
                            }
                            combineData(mainName2CategoryStatListMap, accountsTableList);
                            mTotalPriceTv.setText(Utils.doubleToString(totalPrice));
                            loadingDialog.dismiss();
                        }
                    });

                }
            }, MyApp.getCurrUserAccounts(), mCurrAccountsType, getStartTs(), getEndTs());

            mCategoryStatThread.start();
        }
    }

    /**
     * Month and year ranges are derived from the selected Calendar through TimeUtils. Custom
     * ranges pass the chosen start and end days through getDayStart and getDayEnd.
     */
    private long getStartTs() {
        if (mCurrSelectDateType == DATE_TYPE_MONTH) {
            return TimeUtils.getMonthStart(mCurrSelectMonth.getTimeInMillis());
        } else if (mCurrSelectDateType == DATE_TYPE_YEAR) {
            return TimeUtils.getYearStart(mCurrSelectYear.getTimeInMillis());
        } else {
            return TimeUtils.getDayStart(mCustomStartDay.getTimeInMillis());
        }
    }

    private long getEndTs() {
        if (mCurrSelectDateType == DATE_TYPE_MONTH) {
            return TimeUtils.getMonthEndTime(mCurrSelectMonth.getTimeInMillis());
        } else if (mCurrSelectDateType == DATE_TYPE_YEAR) {
            return TimeUtils.getYearEndTime(mCurrSelectYear.getTimeInMillis());
        } else {
            return TimeUtils.getDayEnd(mCustomEndDay.getTimeInMillis());
        }
    }

    /**
     * Builds a flat Data list for the tree and one pie entry per main category. Each main category
     * becomes a root with parent id 0, followed by its sub categories with the main category's
     * local_id as parent. Iteration follows the LinkedHashMap order, so rows and slices keep the
     * order the thread produced.
     */
    private void combineData(LinkedHashMap<CategoryStat, List<CategoryStat>> mainName2CategoryStatListMap, List<AccountsTable> accountsTables) {
        List<CategoryChart> categoryCharts = new ArrayList<>();
        List<Data<CategoryStat>> dataSet = new ArrayList<>();
        for (CategoryStat categoryStat : mainName2CategoryStatListMap.keySet()) {
            dataSet.add(new Data<>(categoryStat.local_id, 0L, categoryStat));
            for (CategoryStat subCategoryStat : mainName2CategoryStatListMap.get(categoryStat)) {
                dataSet.add(new Data<>(subCategoryStat.local_id, categoryStat.local_id, subCategoryStat));
            }
            categoryCharts.add(new CategoryChart(categoryStat.getDisplayName(), categoryStat.price));
        }
        // Bar totals: each index below MonthValueFormatter.getLength() starts at 0, then each
        // account's price is added to the month of its timestamp in Config.TIME_ZONE. For example,
        // accounts of 20 and 30.5 dated in March give index 2 a total of 50.5.
        Map<Integer, Double> month2Price = new HashMap<>();
        List<MonthChart> monthCharts = new ArrayList<>();
        for (int i = 0; i < MonthValueFormatter.getLength(); i++) {
            month2Price.put(i, 0d);
        }
        for (AccountsTable accountsTable : accountsTables) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(Config.TIME_ZONE);
            calendar.setTimeInMillis(accountsTable.getAccountsTs());
            int month = calendar.get(Calendar.MONTH);
            month2Price.put(month, month2Price.get(month) + accountsTable.getPrice());
        }
        for (Integer month : month2Price.keySet()) {
            monthCharts.add(new MonthChart(month, month2Price.get(month)));
        }
        updateListViewData(dataSet);
        updateChartData(categoryCharts, monthCharts);
    }

    private void updateListViewData(List<Data<CategoryStat>> dataSet) {
        // If conversion throws IllegalAccessException, the exception is caught and mAllNodeSet
        // stays empty, so the list shows its empty view.
        mAllNodeSet.clear();
        try {
            mAllNodeSet.addAll(TreeHelper.convertDataSetToNodes(dataSet, false));
        } catch (IllegalAccessException e) {
        }
        mVisibleNodeSet.clear();
        // Only root nodes are visible after a reload, so any group that was expanded comes back
        // collapsed.
        for (Node<CategoryStat> node : mAllNodeSet) {
            if (node.isRoot()) {
                mVisibleNodeSet.add(node);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateChartData(List<CategoryChart> categoryCharts, List<MonthChart> monthCharts) {
        // Bars are refreshed only in by-year mode. In other modes the bar chart keeps its old
        // values but is hidden, since those modes force the pie chart.
        if (mCurrSelectDateType == DATE_TYPE_YEAR) {
            mBarDataSet.clear();
            for (MonthChart monthChart : monthCharts) {
                mBarDataSet.add(new BarEntry(monthChart.month, monthChart.price));
            }
            ((BarDataSet)mBarChart.getData().getDataSetByIndex(0)).setValues(mBarDataSet);
            // The data object recomputes its bounds first, then the chart recomputes its axes, and
            // invalidate redraws.
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
        }
        mPieDataSet.clear();
        for (CategoryChart categoryChart : categoryCharts) {
            mPieDataSet.add(new PieEntry(categoryChart.price, categoryChart.name));
        }
        // The pie data set already reads mPieDataSet, so refilling the list and notifying the
        // chart is enough.
        mChartLayout.setVisibility(mPieDataSet.isEmpty() ? View.GONE : View.VISIBLE);
        mPieChart.notifyDataSetChanged();
        mPieChart.invalidate();
    }

    /**
     * Edits the custom day range. The current bounds are copied into the dialog's own Calendars,
     * the date pickers change only those copies, and they are written back to mCustomStartDay and
     * mCustomEndDay only when the right button confirms a changed range whose start is not after
     * its end.
     */
    private class EditCustomDayDialog extends Dialog implements View.OnClickListener {
        private Calendar mSelectCustomStartDay;
        private Calendar mSelectCustomEndDay;
        private TextView mStartDayTv;
        private TextView mEndDayTv;

        public EditCustomDayDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_custom_day);
            setCancelable(false);
            // A touch outside the dialog dismisses it without applying the edited range.
            setCanceledOnTouchOutside(true);
            initData();
            initView();
        }

        private void initData() {
            mSelectCustomStartDay = Calendar.getInstance();
            mSelectCustomStartDay.setTimeZone(Config.TIME_ZONE);
            // The bounds are copied by time, so picker edits leave the activity's range untouched
            // until it is confirmed.
            mSelectCustomStartDay.setTimeInMillis(mCustomStartDay.getTimeInMillis());
            mSelectCustomEndDay = Calendar.getInstance();
            mSelectCustomEndDay.setTimeZone(Config.TIME_ZONE);
            mSelectCustomEndDay.setTimeInMillis(mCustomEndDay.getTimeInMillis());
        }

        private void initView() {
            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
            mStartDayTv = findViewById(R.id.start_day);
            mEndDayTv = findViewById(R.id.end_day);
            mStartDayTv.setOnClickListener(this);
            mEndDayTv.setOnClickListener(this);
            updateCustomDateUI();
        }

        private void updateCustomDateUI() {
            mStartDayTv.setText(String.format("%d年%02d月%02d日", mSelectCustomStartDay.get(Calendar.YEAR), mSelectCustomStartDay.get(Calendar.MONTH) + 1, mSelectCustomStartDay.get(Calendar.DAY_OF_MONTH)));
            mEndDayTv.setText(String.format("%d年%02d月%02d日", mSelectCustomEndDay.get(Calendar.YEAR), mSelectCustomEndDay.get(Calendar.MONTH) + 1, mSelectCustomEndDay.get(Calendar.DAY_OF_MONTH)));
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (Utils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_left:
                    dismiss();
                    break;
                case R.id.btn_right:
                    // An unchanged range just closes the dialog. A start after the end shows a
                    // toast and keeps the dialog open.
                    if (mSelectCustomStartDay.getTimeInMillis() == mCustomStartDay.getTimeInMillis() && mSelectCustomEndDay.getTimeInMillis() == mCustomEndDay.getTimeInMillis()) {
                        dismiss();
                        break;
                    }
                    if (mSelectCustomStartDay.getTimeInMillis() > mSelectCustomEndDay.getTimeInMillis()) {
                        Utils.showToast(getContext(), "开始时间不能大于结束时间");
                        break;
                    }
                    // Only YEAR, MONTH and DAY_OF_MONTH are copied, so each bound keeps its
                    // previous time of day. getStartTs and getEndTs then pass these bounds through
                    // getDayStart and getDayEnd.
                    mCustomStartDay.set(Calendar.YEAR, mSelectCustomStartDay.get(Calendar.YEAR));
                    mCustomStartDay.set(Calendar.MONTH, mSelectCustomStartDay.get(Calendar.MONTH));
                    mCustomStartDay.set(Calendar.DAY_OF_MONTH, mSelectCustomStartDay.get(Calendar.DAY_OF_MONTH));

                    mCustomEndDay.set(Calendar.YEAR, mSelectCustomEndDay.get(Calendar.YEAR));
                    mCustomEndDay.set(Calendar.MONTH, mSelectCustomEndDay.get(Calendar.MONTH));
                    mCustomEndDay.set(Calendar.DAY_OF_MONTH, mSelectCustomEndDay.get(Calendar.DAY_OF_MONTH));
                    updateSelectDateUI();
                    updateData();
                    dismiss();
                    break;
                case R.id.end_day:
                    // Each picker opens on the dialog's current choice and writes only into the
                    // copy, then refreshes the two labels. Cancel leaves the copy unchanged.
                    DatePickerDialog.newInstance(0, new ActionListener() {
                        @Override
                        public void onDoneClick(BaseDialogFragment dialog) {
                            Calendar calendar = ((DatePickerDialog)dialog).getSelectedDate();
                            mSelectCustomEndDay.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                            mSelectCustomEndDay.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                            mSelectCustomEndDay.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                            updateCustomDateUI();
                        }

                        @Override
                        public void onCancelClick(BaseDialogFragment dialog) {

                        }
                    }, mSelectCustomEndDay.get(Calendar.YEAR), mSelectCustomEndDay.get(Calendar.MONTH), mSelectCustomEndDay.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "time");
                    break;
                case R.id.start_day:
                    DatePickerDialog.newInstance(0, new ActionListener() {
                        @Override
                        public void onDoneClick(BaseDialogFragment dialog) {
                            Calendar calendar = ((DatePickerDialog)dialog).getSelectedDate();
                            mSelectCustomStartDay.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                            mSelectCustomStartDay.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                            mSelectCustomStartDay.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                            updateCustomDateUI();
                        }

                        @Override
                        public void onCancelClick(BaseDialogFragment dialog) {

                        }
                    }, mSelectCustomStartDay.get(Calendar.YEAR), mSelectCustomStartDay.get(Calendar.MONTH), mSelectCustomStartDay.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "time");
                    break;
            }
        }
    }
}
