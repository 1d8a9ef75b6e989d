/*
 * An event carrying a name and an int type, both set at construction.
 */
package com.dorvitix.jizhang.events;

public class ChangeUserAccountsEvent {
    public String name;
    public int type;

    public ChangeUserAccountsEvent(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
