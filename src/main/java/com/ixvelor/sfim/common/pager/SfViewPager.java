/*
 * ViewPager whose paging can be switched off with setScrollble. While it is disabled, touch events
 * are consumed without moving pages, and scrollTo calls are dropped, including those ViewPager
 * makes itself.
 */
package com.ixvelor.sfim.common.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否能滚动
 */

public class SfViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public SfViewPager(Context context) {
        super(context);
    }

    public SfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims the event, so the touch is not passed on to parent views.
        if (scrollEnabled)
            return super.onTouchEvent(ev);
        else
            return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled)
            super.scrollTo(x, y);
    }
    
    public void setScrollble(boolean enable) {
        scrollEnabled = enable;
    }
}
