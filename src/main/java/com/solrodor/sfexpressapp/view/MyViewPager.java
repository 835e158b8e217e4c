/*
 * Adds nothing to ViewPager; the two-argument constructor lets a layout inflate it with
 * attributes, and the one-argument constructor lets code create it.
 */
package com.solrodor.sfexpressapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The page pager of the document viewer: a plain ViewPager named by the viewer's layout.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
