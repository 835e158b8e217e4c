/*
 * Clips whatever the ImageView draws to a speech-bubble outline that is rebuilt on every draw: a
 * rounded rectangle plus a triangular arrow on the left or right edge. All sizes are fixed in dp
 * and turned into pixels once from the display density; setArrowLocation changes the side and asks
 * for a redraw.
 */
package com.ixvelor.sfim.session.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import evvirel.commons.ui.drawable.BubbleDrawable;

/**
 * Image view whose picture is cut to a chat bubble: rounded corners and a small arrow on the
 * sender's side (LEFT for received, RIGHT for sent messages).
 */
public class BubbleImageView extends ImageView {

    private BubbleDrawable.ArrowLocation arrowLocation = BubbleDrawable.ArrowLocation.LEFT;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float cornerRadius;
    private final float arrowWidth;
    private final float arrowHeight;
    private final float arrowTop;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Example: at density 2 the corner radius and arrow width are 12 px, and the arrow is 24
        // px tall and starts 24 px from the top.
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 6 * density;
        arrowWidth = 6 * density;
        arrowHeight = 12 * density;
        arrowTop = 12 * density;
    }

    public void setArrowLocation(BubbleDrawable.ArrowLocation location) {
        arrowLocation = location;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        buildPath(getWidth(), getHeight());
        // The canvas state is saved before clipping and restored after, so the clip does not reach
        // anything drawn later on the same canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** Rounded body beside the arrow; the arrow points out of the left or right edge. */
    private void buildPath(int width, int height) {
        path.reset();
        boolean right = arrowLocation == BubbleDrawable.ArrowLocation.RIGHT;
        // The body gives up arrowWidth on the arrow's side, and the arrow fills that strip.
        float bodyLeft = right ? 0 : arrowWidth;
        float bodyRight = right ? width - arrowWidth : width;
        rect.set(bodyLeft, 0, bodyRight, height);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Keeps the arrow inside the view: it starts 12 dp down, moves up when the view is shorter
        // than 24 dp, and sits at 0 once the view is shorter than the arrow.
        float top = Math.min(arrowTop, Math.max(0, height - arrowHeight));
        if (right) {
            // The arrow's base starts 1 px inside the body so the triangle overlaps the rounded
            // rectangle at the join.
            path.moveTo(bodyRight - 1, top);
            path.lineTo(width, top + arrowHeight / 2);
            path.lineTo(bodyRight - 1, top + arrowHeight);
        } else {
            path.moveTo(bodyLeft + 1, top);
            path.lineTo(0, top + arrowHeight / 2);
            path.lineTo(bodyLeft + 1, top + arrowHeight);
        }
        path.close();
    }
}
