package com.dorvitix.jizhang.events;

import com.dorvitix.jizhang.main.data.model.UserInfo;

/**
 * Posted on login (with the user) and on logout (userInfo null).
 */
public class LoginEvent {
    public UserInfo userInfo;

    public LoginEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin() {
        return userInfo != null;
    }

    public boolean isLogout() {
        return userInfo == null;
    }
}
