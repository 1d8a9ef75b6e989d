/*
 * An event carrying one int, EVENT_TYPE, fixed when it is built.
 */
package com.dorvitix.jizhang.events;

public class ChangeCategoryTableEvent {
    public int EVENT_TYPE;

    public ChangeCategoryTableEvent(int eventType) {
        EVENT_TYPE = eventType;
    }
}
