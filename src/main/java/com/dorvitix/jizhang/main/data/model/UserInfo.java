package com.dorvitix.jizhang.main.data.model;

/**
 * The signed-in user, as the cloud server returns it.
 */
public class UserInfo {
    private String id;
    private String nickname;
    private String head_img_url;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_img_url() {
        return head_img_url;
    }
}
