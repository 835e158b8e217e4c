/*
 * Small read-only 3x3 dot grid showing which points a pattern uses. The grid is laid out lazily on
 * the first onDraw from the view size and a fixed dot size. Each dot is a filled oval coloured by
 * its state: grey for 0, blue for 1, red for 2. setPattern marks dots, showWrongPattern turns the
 * marked dots red for one second before clearing them all, and each change posts a redraw.
 */
package com.ixvelor.sfim.pattern.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.pattern.model.PatternPoint;

public class ThumbnailPasswordView extends View {

    private PatternPoint[][] points = new PatternPoint[3][3];
    private float viewWidth = 0;
    private float viewHeight = 0;
    private int itemSize;
    private boolean initialized = false;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThumbnailPasswordView(Context context) {
        super(context);
    }

    public ThumbnailPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailPasswordView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < points.length; i++)
            for (int j = 0; j < points[i].length; j++) {
                PatternPoint p = points[i][j];
                if (p.state == 1) {
                    paint.setColor(getResources().getColor(R.color.blue_50B0FF));
                } else if (p.state == 0) {
                    paint.setColor(getResources().getColor(R.color.gray_d8d8d8));
                } else if (p.state == 2) {
                    paint.setColor(getResources().getColor(R.color.red_fd545b));
                }
                canvas.drawOval(
                        new RectF(p.x, p.y, p.x + itemSize, p.y + itemSize),
                        paint);
            }
    }

    private void initPoints() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // E.g. a 60 by 60 view with itemSize 16 puts columns at x 0, 22 and 44 and rows at the
        // same y values, so the outer dots touch the edges and the middle one is centred.
        itemSize = getResources().getDimensionPixelOffset(R.dimen.thumnail_password_item_width);
        float width = itemSize / 2f;
        float right = itemSize;
        float bottom = itemSize;

        points[0][0] = new PatternPoint(0, 0);
        points[0][1] = new PatternPoint(viewWidth / 2f - width, 0);
        points[0][2] = new PatternPoint(viewWidth - right, 0);
        points[1][0] = new PatternPoint(0, viewHeight / 2f - width);
        points[1][1] = new PatternPoint(viewWidth / 2f - width, viewHeight / 2f
                - width);
        points[1][2] = new PatternPoint(viewWidth - right, viewHeight / 2f
                - width);
        points[2][0] = new PatternPoint(0, viewHeight - 0 - bottom);
        points[2][1] = new PatternPoint(viewWidth / 2f - width, viewHeight - 0
                - bottom);
        points[2][2] = new PatternPoint(viewWidth - right, viewHeight - 0
                - bottom);

        // Row-major numbering from 0 to 8 (top-left 0, centre 4, bottom-right 8) gives the single
        // digits setPattern looks for.
        int index = 0;
        for (PatternPoint[] row : points)
            for (PatternPoint column : row) {
                column.index = index;
                index++;
            }

        initialized = true;
    }

    public void resetPoints() {
        for (PatternPoint[] row : points)
            for (PatternPoint item : row) {
                item.state = 0;
            }
        postInvalidate();
    }

    public void showWrongPattern() {
        for (PatternPoint[] row : points)
            for (PatternPoint item : row) {
                if (item.state == 1) {
                    item.state = 2;
                }
            }
        postInvalidate();
        // resetPoints clears every dot, not only the red ones, so a setPattern call made within
        // that second is wiped as well.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPoints();
            }
        }, 1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!initialized)
            initPoints();
        drawPoints(canvas);
    }

    /**
     * Only membership counts, not order: each dot whose index digit appears anywhere in password
     * is marked, so "0148" and "8410" look the same. The grid must already have been built by the
     * first onDraw.
     */
    public void setPattern(String password) {
        for (PatternPoint[] row : points)
            for (PatternPoint item : row) {
                if (password.contains(String.valueOf(item.index))) {
                    item.state = 1;
                } else {
                    item.state = 0;
                }
            }
        postInvalidate();
    }

}
