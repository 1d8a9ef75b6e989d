// Stand-in for the SmartSwipe library: base swipe consumer with a direction lock.
package com.billy.android.swipe.consumer;

import android.view.MotionEvent;
import com.billy.android.swipe.SmartSwipeWrapper;

public class SwipeConsumer {
    protected SmartSwipeWrapper wrapper;
    private boolean locked;

    public void onAttachToWrapper(SmartSwipeWrapper wrapper) { this.wrapper = wrapper; }

    /**
     * Consumes no touch in this stub; library consumers swipe the view.
     */
    public boolean onSwipeTouchEvent(MotionEvent ev, boolean intercepting) { return false; }

    public SwipeConsumer lockAllDirections() { locked = true; return this; }
    public SwipeConsumer unlockAllDirections() { locked = false; return this; }
    public boolean isAllDirectionsLocked() { return locked; }
}
