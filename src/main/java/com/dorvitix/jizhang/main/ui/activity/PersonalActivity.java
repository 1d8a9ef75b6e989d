/*
 * Shows the stored user's nickname and head image, and wires two buttons. Back closes the screen.
 * Logout clears the login flag, posts a LoginEvent carrying null, then closes the screen.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.MyAppUtils;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.LoginEvent;
import com.dorvitix.jizhang.main.data.model.UserInfo;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.pref.SmartPref;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user's nickname and head, and logout.
 */
public class PersonalActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        findViewById(R.id.action_bar_left).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        // When no user info is stored, the nickname and head views keep whatever the layout gives
        // them.
        UserInfo userInfo = MyAppUtils.loadUserinfo();
        if (userInfo != null) {
            ((TextView) findViewById(R.id.tv_nickname)).setText(userInfo.getNickname());
            MyAppUtils.setUiHeadImg(this, findViewById(R.id.iv_head), userInfo.getHead_img_url());
        }
        findViewById(R.id.btn_logout).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // With KEY_IS_LOGIN false, SmartPref.userCombineKey returns bare keys, so per-user
                // values such as the record counter fall back to the shared logged-out keys.
                SmartPref.put("KEY_IS_LOGIN", false);
                // The event is posted before finish, so subscribers learn of the logout while this
                // screen is still closing.
                EventBus.getDefault().post(new LoginEvent(null));
                finish();
            }
        });
    }
}
