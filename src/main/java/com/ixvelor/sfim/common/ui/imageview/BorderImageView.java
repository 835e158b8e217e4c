/*
 * Draws the image first, then a one-pixel stroked rectangle over the view's edges, so the border
 * sits on top of the image's outer pixels rather than outside them.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a one-pixel light grey border around it.
 */
public class BorderImageView extends ImageView {

    private final Paint borderPaint = new Paint();

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#E5E5E5"));
        borderPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A one-pixel stroke is centred on its line, so insetting by half a pixel keeps it
        // entirely within the view's edge pixels.
        canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, borderPaint);
    }
}
