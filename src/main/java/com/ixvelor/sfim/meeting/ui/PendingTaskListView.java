/*
 * Ignores the height the parent offers and measures the list with an AT_MOST limit of 240 dp. A
 * short list therefore takes only the height of its rows, while a longer one stops at the limit
 * and scrolls.
 */
package com.ixvelor.sfim.meeting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scrolling page, at most MAX_HEIGHT_DP high; longer lists scroll within it.
 */
public class PendingTaskListView extends ListView {

    private static final int MAX_HEIGHT_DP = 240;

    public PendingTaskListView(Context context) {
        super(context);
    }

    public PendingTaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 the limit is 720 px.
        int max = Math.round(MAX_HEIGHT_DP * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
    }
}
