/*
 * Turns a WebView into a nested-scrolling child, so vertical finger drags are offered to a
 * nested-scrolling parent before and after the WebView scrolls itself. onTouchEvent copies each
 * event and shifts it by the accumulated window offset. On a move it asks the parent to
 * pre-scroll, lets the WebView handle the adjusted event, then reports the leftover distance to
 * the parent. Every NestedScrollingChild method forwards to one NestedScrollingChildHelper built
 * in the constructor, which tracks the active parent between start and stop calls. lastY and
 * scrollOffsetY are per-gesture state, set again on each down.
 */
package com.baidu.duer.view.webview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedWebView extends WebView implements NestedScrollingChild {

    // NestedScrollingChild
    private final int[] scrollOffset = new int[2];
    /**
     * Reused output buffers for the helper: scrollConsumed receives how far the parent consumed in
     * a pre-scroll, and scrollOffset how far this view moved in its window. Only index 1, the
     * vertical value, is read.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * Built in the three-argument constructor before setNestedScrollingEnabled runs, because that
     * override and every other interface method dereference it.
     */
    private NestedScrollingChildHelper nestedScrollHelper;

    /**
     * Previous touch Y, corrected for window movement, so lastY - eventY is positive when the
     * finger moves up.
     */
    private int lastY;
    /**
     * Total vertical distance the view has moved in its window during the current gesture. It is
     * added to every event so the WebView sees coordinates as if the view had stayed put.
     */
    private int scrollOffsetY;

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        // Enabled here so that the helper looks for a parent when startNestedScroll is called.
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;

        // Works on a copy so that offsetLocation never alters the event owned by the caller.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            scrollOffsetY = 0;
        }

        // The raw Y is read before the offset is applied, so lastY tracks unshifted positions.
        int eventY = (int) event.getY();
        event.offsetLocation(0, scrollOffsetY);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ret = super.onTouchEvent(event);
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_DOWN:
                ret = super.onTouchEvent(event);
                lastY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastY 500 and eventY 480 give deltaY 20, meaning the finger moved up by
                // 20 pixels.
                int deltaY = lastY - eventY;
                // A nested scroll starts when the finger moves up, or when it moves down while the
                // page is already at its top. A parent can therefore take over a pull-down only
                // once the page cannot scroll further up.
                if (deltaY > 0) {
                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                } else if (getScrollY() == 0) {
                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                }
                // If the parent consumed 8 of deltaY 20 and moved the view by -8, then deltaY
                // becomes 12 and lastY becomes 480 + 8 = 488. The event is shifted by +8 and
                // scrollOffsetY drops by 8.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastY = eventY - scrollOffset[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    scrollOffsetY += scrollOffset[1];
                }

                ret = super.onTouchEvent(event);

                // The leftover deltaY goes to the parent as unconsumed distance. If the parent
                // moves the view again, the event, the running offset and lastY are all corrected
                // by that movement.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    scrollOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            default:
                break;
        }
        // Result of the WebView's own handling; actions not listed in the switch return false.
        return ret;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

}
