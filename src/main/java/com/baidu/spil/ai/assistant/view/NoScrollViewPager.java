/*
 * A ViewPager whose swipe paging is off until setCanScroll(true) is called. While it is off, both
 * touch hooks return false without calling the pager, so touches are neither intercepted nor
 * consumed by it.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description：可以设置禁止滚动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Starts false, so a newly created pager ignores swipes.
     */
    private boolean scrollable = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable && super.onInterceptTouchEvent(event);
    }
}
