/*
 * Signs in by posting the typed account to the server's /login endpoint. On success it stores the
 * returned user in SmartPref, posts LoginEvent and closes. The request runs in LoadingActivityTask
 * under SyncDataLock with a "正在登录…" message. requestLogin turns every outcome, network errors and
 * non-success HTTP codes included, into a LoginResponse, so onLoginDone always receives one.
 * KEY_IS_MANUAL decides whether MainActivity is started before closing.
 */
package com.dorvitix.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorvitix.jizhang.BaseActivity;
import com.dorvitix.jizhang.Config;
import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.events.LoginEvent;
import com.dorvitix.jizhang.main.data.model.TaskResult;
import com.dorvitix.jizhang.main.data.model.UserInfo;
import com.dorvitix.jizhang.main.data.thread.lock.SyncDataLock;
import com.dorvitix.jizhang.main.ui.dialog.HintDialog;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.pref.SmartPref;
import com.dorvitix.jizhang.util.LoadingActivityTask;
import com.dorvitix.jizhang.util.Utils;
import com.dorvitix.jizhang.util.okhttp.OkHttpManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs in with an account through the cloud server. Opened from the drawer or tip bar
 * ("KEY_IS_MANUAL" = 1: back to the open home) or by the start redirect (then starts the home).
 */
public class LoginActivity extends BaseActivity {
    private EditText mEtAccount;

    /**
     * Mirrors the server's JSON body; onLoginDone accepts only code 0 with non-null data as
     * success.
     */
    private static class LoginResponse {
        int code;
        String desc;
        UserInfo data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEtAccount = findViewById(R.id.et_account);
        findViewById(R.id.action_bar_left).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String account = mEtAccount.getText().toString().trim();
        // The account was trimmed first, so input of only spaces counts as empty and shows a
        // toast.
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(this, "请输入账号");
            return;
        }
        Utils.hideSoftInput(mEtAccount);
        // A one-slot array lets the background runnable hand its result to the completion
        // runnable, because both anonymous classes can capture only final locals.
        final LoginResponse[] result = new LoginResponse[1];
        LoadingActivityTask.start(this, new Runnable() {
            @Override
            public void run() {
                result[0] = requestLogin(account);
            }
        }, new Runnable() {
            @Override
            public void run() {
                onLoginDone(result[0]);
            }
        }, SyncDataLock.class, "正在登录…");
    }

    private static LoginResponse requestLogin(String account) {
        Request request = new Request.Builder().url(Config.getServerUrl() + "/login")
                .post(new FormBody.Builder().add("account", account).build()).build();
        LoginResponse result;
        // try-with-resources closes the response on every path, including when parsing throws.
        try (Response response = OkHttpManager.getClient().newCall(request).execute()) {
            // A non-success status, or Gson returning null, leaves result null and falls through
            // to the block below.
            result = response.isSuccessful() ? new Gson().fromJson(response.body().string(), LoginResponse.class) : null;
            if (result == null) {
                result = new LoginResponse();
                // Example: an HTTP 500 gives code 500 and desc "登录失败: HTTP 500".
                result.code = response.code();
                result.desc = "登录失败: HTTP " + response.code();
            }
        } catch (Exception e) {
            result = new LoginResponse();
            result.code = -1;
            result.desc = "无法连接服务器: " + e.getMessage();
        }
        return result;
    }

    private void onLoginDone(LoginResponse result) {
        // On failure the code and desc are shown in a HintDialog, and the screen stays open for
        // another try.
        if (result.code != 0 || result.data == null) {
            new HintDialog(this, new TaskResult(result.code, result.desc), "登录失败").show();
            return;
        }
        // The user JSON, the id and both login flags are saved before LoginEvent is posted, so
        // they are already in SmartPref when it goes out.
        SmartPref.put("KEY_USER_INFO", new Gson().toJson(result.data));
        SmartPref.put("KEY_USER_ID", result.data.getId());
        SmartPref.put("KEY_LOGGED_IN", true);
        SmartPref.put("KEY_IS_LOGIN", true);
        EventBus.getDefault().post(new LoginEvent(result.data));
        // Any value other than 1, including a missing extra, starts MainActivity with the alpha
        // animation before this screen finishes.
        if (getIntent().getIntExtra("KEY_IS_MANUAL", 0) != 1) {
            startActivityByAlphaAnim(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
