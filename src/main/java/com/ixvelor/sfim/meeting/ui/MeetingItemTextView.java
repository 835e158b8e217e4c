/*
 * Draws the TextView as usual, then draws a 3 dp bar over it down the full height of the left edge
 * in the edge colour.
 */
package com.ixvelor.sfim.meeting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A meeting block in the day view: text on a coloured background with a coloured bar on its
 * left edge.
 */
public class MeetingItemTextView extends TextView {

    private final Paint edgePaint = new Paint();
    private final int edgeWidth;

    public MeetingItemTextView(Context context) {
        super(context);
        edgeWidth = Math.round(3 * context.getResources().getDisplayMetrics().density);
        // Colour 0 is fully transparent, so no bar shows until setEdgeColor is called.
        edgePaint.setColor(0);
    }

    public void setEdgeColor(int color) {
        edgePaint.setColor(color);
        // invalidate makes onDraw run again with the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, edgeWidth, getHeight(), edgePaint);
    }
}
