package com.dorvitix.jizhang.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.main.data.model.CategoryManage;
import com.dorvitix.jizhang.main.ui.fragment.CategoryManageFragment;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;

/**
 * The 支出 and 收入 categories of the current book, one tab each, with the manage-mode toggle and
 * the add-main-category button of the tab shown.
 */
public class CategoryManageActivity extends BaseActivity {
    /**
     * The tabs' fragments as the pager holds them (restored ones too).
     */
    private final CategoryManageFragment[] mFragments = new CategoryManageFragment[2];
    private ViewPager mViewPager;
    private TextView mManageBtn;
    private TextView[] mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_manage);
        // The mode is static: a screen left in manage mode would reopen with its rows in that mode
        // under the label "管理".
        CategoryManage.layout_type = 0;
        mManageBtn = findViewById(R.id.manage);
        mTabs = new TextView[]{findViewById(R.id.tab_out), findViewById(R.id.tab_in)};
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return CategoryManageFragment.newInstance(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                mFragments[position] = (CategoryManageFragment) super.instantiateItem(container, position);
                return mFragments[position];
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both tabs' rows share the mode, but only the tab left behind was redrawn in it:
                // leave manage mode there, so the label and the rows of the new tab agree.
                if (CategoryManage.layout_type == 1) {
                    mFragments[1 - position].changeManageUI();
                }
                mManageBtn.setText("管理");
                selectTab(position);
            }
        });
        for (int i = 0; i < mTabs.length; i++) {
            final int position = i;
            mTabs[i].setOnClickListener(new MyOnClickListener() {
                @Override
                public void onMyClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        selectTab(0);
        findViewById(R.id.action_bar_left).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        mManageBtn.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                mManageBtn.setText(mFragments[mViewPager.getCurrentItem()].changeManageUI() == 1 ? "完成" : "管理");
            }
        });
        findViewById(R.id.add_main_category).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                mFragments[mViewPager.getCurrentItem()].showAddMainCategoryDialog();
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
