/*
 * An event with a nickname and a sync time text; syncData posts it with nickName null.
 */
package com.dorvitix.jizhang.events;

public class UserInfoChangeEvent {
    public String nickName;
    public String syncDate;

    public UserInfoChangeEvent(String nickName, String syncDate) {
        this.nickName = nickName;
        this.syncDate = syncDate;
    }
}
