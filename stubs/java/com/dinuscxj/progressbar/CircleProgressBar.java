package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Stand-in for dinuscxj's CircleProgressBar: a ProgressBar drawn as a ring with the percent inside. */
public class CircleProgressBar extends ProgressBar {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library's own attributes in attrs, such as stroke width, colours and text size, are
     * ignored here, unlike the library's CircleProgressBar, which reads them; the ring is always
     * 4dp, gray under white.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * density);
        text.setColor(Color.WHITE);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - ring.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        int max = Math.max(getMax(), 1);
        ring.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setColor(Color.WHITE);
        canvas.drawArc(oval, -90, 360f * getProgress() / max, false, ring);
        String percent = getProgress() * 100 / max + "%";
        canvas.drawText(percent, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }
}
