// Stand-in for the SmartSwipe library: FrameLayout holding the wrapped view and feeding touches to its consumers.
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.billy.android.swipe.consumer.SwipeConsumer;
import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {
    private final List<SwipeConsumer> consumers = new ArrayList<>();

    public SmartSwipeWrapper(Context context) { super(context); }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        consumer.onAttachToWrapper(this);
        return consumer;
    }

    public List<SwipeConsumer> getAllConsumers() { return new ArrayList<>(consumers); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (SwipeConsumer c : consumers) if (c.onSwipeTouchEvent(ev, true)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        for (SwipeConsumer c : consumers) handled |= c.onSwipeTouchEvent(ev, false);
        return handled || super.onTouchEvent(ev);
    }
}
