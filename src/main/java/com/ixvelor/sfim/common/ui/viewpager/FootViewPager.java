/*
 * A ViewPager whose touch paging can be switched off. While scanScroll is false, both touch
 * methods return false before ViewPager sees the event, so drags go to other views and pages do
 * not move by touch.
 */
package com.ixvelor.sfim.common.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FootViewPager extends ViewPager {
	private boolean scanScroll = true;

	public FootViewPager(Context context) {
		super(context);
	}

	public FootViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit means super is not called at all while scrolling is disabled.
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}



}
