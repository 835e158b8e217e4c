/*
 * Image view whose top two corners are rounded by clipping the canvas to a rounded rectangle
 * before the normal image drawing runs, leaving the bottom corners square.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopRadioImageView extends ImageView {
    /**
     * Path.addRoundRect reads these as x,y radius pairs clockwise from top-left, so only the top
     * corners get a radius of 6 raw pixels, not density-scaled.
     */
    private float[] corners = new float[] { 6, 6, 6, 6, 0, 0, 0, 0 };

    public TopRadioImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public TopRadioImageView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	Path path = new Path();
	int w = this.getWidth();
	int h = this.getHeight();
	RectF rect = new RectF(0, 0, w, h);
	path.addRoundRect(rect, corners, Path.Direction.CW);
	canvas.clipPath(path);
	super.onDraw(canvas);
    }

}
