/*
 * Paints a rounded outline behind the text, one density pixel wide, in whatever the text colour
 * currently is.
 */
package com.ixvelor.sfim.common.ui.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text in an oval (pill-shaped) outline drawn in the current text colour.
 */
public class OvalTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public OvalTextView(Context context) {
        this(context, null);
    }

    public OvalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the outline is not clipped at the view's edges.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(getCurrentTextColor());
        // A corner radius of half the height gives fully round ends when the view is wider than it
        // is tall.
        float r = rect.height() / 2;
        canvas.drawRoundRect(rect, r, r, paint);
        // Drawn after the outline, so the text sits on top of it.
        super.onDraw(canvas);
    }
}
