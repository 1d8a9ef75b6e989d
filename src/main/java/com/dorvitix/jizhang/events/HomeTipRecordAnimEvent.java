/*
 * An event carrying one flag, gone, set when it is built.
 */
package com.dorvitix.jizhang.events;

public class HomeTipRecordAnimEvent {
    public boolean gone;

    public HomeTipRecordAnimEvent(boolean gone) {
        this.gone = gone;
    }
}
