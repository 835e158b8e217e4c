/*
 * Measures itself at least one day tall, 24 hours of 60 minutes at MINUTE_DP dp each, plus
 * padding. It draws 25 grey lines from 00:00 to 24:00 with their hour labels. Children laid out on
 * top must use the same MINUTE_DP and density scale to line up with these lines.
 */
package com.ixvelor.sfim.meeting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The day view's page: 24 hour lines with their times at the left, MINUTE_DP dp per minute. The
 * meeting rows are added as children on top, positioned on the same scale.
 */
public class MeetingShareLinearLayout extends LinearLayout {

    /** Height of one minute in dp. */
    public static final float MINUTE_DP = 1f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MeetingShareLinearLayout(Context context) {
        this(context, null);
    }

    public MeetingShareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw without this, and the grid would not be drawn.
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private float hourHeight() {
        // 60 dp per hour in pixels; at density 2 that is 120 px, so a day is 2880 px plus padding.
        return 60 * MINUTE_DP * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dayHeight = Math.round(24 * hourHeight()) + getPaddingTop() + getPaddingBottom();
        // Only ever raises the height, so content taller than a day keeps its own measured height.
        if (getMeasuredHeight() < dayHeight) {
            setMeasuredDimension(getMeasuredWidth(), dayHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines start 60 dp in, leaving a strip on the left where the labels are drawn from 8 dp.
        float left = 60 * density;
        for (int hour = 0; hour <= 24; hour++) {
            float y = getPaddingTop() + hour * hourHeight();
            canvas.drawLine(left, y, getWidth(), y, linePaint);
            String label = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":00";
            // The baseline sits a third of the text size below the line, which roughly centres the
            // label on it.
            canvas.drawText(label, 8 * density, y + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
