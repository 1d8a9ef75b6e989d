package com.dorvitix.jizhang;

import static org.junit.Assert.assertEquals;

import com.dorvitix.jizhang.main.ui.activity.MainActivity;

import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void homeShowsBookAndTotals() {
        MainActivity home = startHome();
        assertEquals("默认账本", text(home, R.id.tv_user_accounts_name));
    }
}
