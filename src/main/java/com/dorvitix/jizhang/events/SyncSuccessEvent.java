/*
 * Posted after each successful sync, telling whether any newer book line arrived.
 */
package com.dorvitix.jizhang.events;

public class SyncSuccessEvent {
    public boolean userAccountsChanged;

    public SyncSuccessEvent(boolean userAccountsChanged) {
        this.userAccountsChanged = userAccountsChanged;
    }
}
