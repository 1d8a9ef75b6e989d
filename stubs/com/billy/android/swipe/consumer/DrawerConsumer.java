// Stand-in for the SmartSwipe library: a small left drawer opened by edge drag or code, closed by scrim tap or code.
package com.billy.android.swipe.consumer;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.billy.android.swipe.SmartSwipeWrapper;

public class DrawerConsumer extends SwipeConsumer {
    private static final long ANIM_MS = 200;
    private View drawer;
    private View scrim;
    private int scrimColor;
    private int shadowColor;
    private boolean opened;
    private boolean tracking;
    private float downX, downY;

    @Override
    public void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        super.onAttachToWrapper(wrapper);
        install();
    }

    public DrawerConsumer setLeftDrawerView(View view) {
        if (drawer != null && drawer.getParent() != null) ((ViewGroup) drawer.getParent()).removeView(drawer);
        drawer = view;
        install();
        return this;
    }

    public DrawerConsumer setScrimColor(int color) {
        scrimColor = color;
        if (scrim != null) scrim.setBackgroundColor(color);
        return this;
    }

    /**
     * The shadow colour is only stored and never drawn in this stub, whereas the SmartSwipe
     * library paints the drawer's edge shadow with it.
     */
    public DrawerConsumer setShadowColor(int color) { shadowColor = color; return this; }

    public void smoothLeftOpen() {
        if (drawer == null || wrapper == null) return;
        opened = true;
        scrim.setVisibility(View.VISIBLE);
        drawer.setVisibility(View.VISIBLE);
        drawer.animate().cancel();
        drawer.setTranslationX(-drawer.getLayoutParams().width);
        drawer.animate().translationX(0).setDuration(ANIM_MS).start();
    }

    public void smoothClose() {
        opened = false;
        if (drawer == null || wrapper == null) return;
        scrim.setVisibility(View.GONE);
        drawer.animate().cancel();
        drawer.animate().translationX(-drawer.getLayoutParams().width).setDuration(ANIM_MS)
                .withEndAction(() -> { if (!opened) drawer.setVisibility(View.GONE); }).start();
    }

    public boolean isOpened() { return opened; }

    @Override
    public boolean onSwipeTouchEvent(MotionEvent ev, boolean intercepting) {
        // Once opened, this stub refuses every touch, so the drawer cannot be dragged shut as it
        // can in the library.
        if (isAllDirectionsLocked() || opened || drawer == null || wrapper == null) return tracking = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX < 24 * wrapper.getResources().getDisplayMetrics().density;
                return tracking && !intercepting;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Opens in one animated step once the drag passes the slop, unlike the library,
                // whose drawer follows the finger.
                if (tracking && dx > ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop()
                        && dx > Math.abs(ev.getY() - downY)) {
                    tracking = false;
                    smoothLeftOpen();
                    return true;
                }
                return tracking && !intercepting;
            default:
                return tracking = false;
        }
    }

    private void install() {
        if (wrapper == null || drawer == null) return;
        if (scrim == null) {
            scrim = new View(wrapper.getContext());
            scrim.setBackgroundColor(scrimColor);
            scrim.setOnClickListener(v -> smoothClose());
        }
        if (scrim.getParent() == null) wrapper.addView(scrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup.LayoutParams lp = drawer.getLayoutParams();
        if (drawer.getParent() != null) ((ViewGroup) drawer.getParent()).removeView(drawer);
        int width = lp != null && lp.width > 0 ? lp.width
                : wrapper.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        wrapper.addView(drawer, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        drawer.setClickable(true);
        scrim.setVisibility(opened ? View.VISIBLE : View.GONE);
        drawer.setVisibility(opened ? View.VISIBLE : View.GONE);
    }
}
