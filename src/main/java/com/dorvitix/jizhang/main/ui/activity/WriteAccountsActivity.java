package com.dorvitix.jizhang.main.ui.activity;

import com.dorvitix.jizhang.BaseActivity;

public class WriteAccountsActivity extends BaseActivity {
}
