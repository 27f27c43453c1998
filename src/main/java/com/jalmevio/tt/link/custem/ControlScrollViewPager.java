/*
 * Wraps ViewPager so that touch handling happens only while isScroll is true; when it is false
 * both touch methods return false at once, without calling the ViewPager code.
 */
package com.jalmevio.tt.link.custem;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. MainActivity changes pages only through its bottom
 * tabs, so swiping is off unless setScroll(true) is called; setCurrentItem works either way.
 */
public class ControlScrollViewPager extends ViewPager {

    private boolean isScroll = false;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scroll true 可以左右滑动，false 禁止滑动
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off the touch goes straight to the page's own views.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without the super call the pager never starts a drag, and returning false leaves the
        // event to the parent views.
        return isScroll && super.onTouchEvent(ev);
    }
}
