/*
 * ViewPager used by the photo viewers whose touch interception returns false instead of throwing
 * on IllegalArgumentException or ArrayIndexOutOfBoundsException.
 */
package com.solrodor.sfexpressapp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import evvirel.commons.util.Logger2;

/**
 * ViewPager that logs and swallows the exceptions thrown while intercepting
 * touch events instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger2.error(HackyViewPager.class, "hacky viewpager error1", e);
            // Returning false leaves the gesture with the child view; exceptions of any other type
            // still propagate.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error(HackyViewPager.class, "hacky viewpager error2", e);
            return false;
        }
    }

}
