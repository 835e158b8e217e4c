package com.ixvelor.sfim.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Main content layout beside the slide menu. While interception is on (menu open) every touch
 * goes to the layout's own OnTouchListener instead of its children.
 */
public class MainLinearLayout extends LinearLayout {

    private boolean interceptTouchEvent;

    public MainLinearLayout(Context context) {
        super(context);
    }

    public MainLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch taken while interception is on is kept, so the listener also sees it end.
        return interceptTouchEvent || super.onTouchEvent(ev);
    }
}
