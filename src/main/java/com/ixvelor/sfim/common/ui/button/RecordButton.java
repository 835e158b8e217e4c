/*
 * A round, square-sized view that shows a record or play button: a filled circle, an icon picked
 * by the current RecordState, and a ring that becomes a progress arc during playback. init sets
 * defaults and decodes the first icon, onMeasure forces a square, and onDraw paints background,
 * icon and ring in that order, each step recomputing a centered circle from the canvas size minus
 * padding. setRecordState swaps the decoded icon and redraws, and setProgressValue redraws; the
 * other setters only store values for the next draw, and the icon drawable ids are read only when
 * the state next changes.
 */
package com.ixvelor.sfim.common.ui.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvelor.fslinker.R;

public class RecordButton extends View {

    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint backgroundPaint;

    /**
     * init sets these to 100 and 0; drawProgress turns their ratio into degrees, so 25 of 100
     * gives a 90-degree arc.
     */
    private long progressMax ;
    private long progressValue ;

    /**
     * These initial colors are overwritten in init, which sets custom border and progress colors.
     */
    private int colorBackGround = Color.WHITE;
    private int colorBorder = Color.GRAY;
    private int colorProgress = Color.RED;

    /**
     * init sets this to twice 2dp, but the ring is stroked at half of it; the full value is used
     * in the icon inset together with imgPadding. The stroke width is copied from it only once, in
     * init.
     */
    private int borderWidth;//边框
    private int imgPadding ;// 图片距边框的距离，默认16DP（在构造函数里面做了处理）

    private int drawableIdIdleRecord;
    private int drawableIdIdlePlay;
    private int drawableIdComplete;

    private RecordState state;

    /**
     * Only RECORD_IDLE and PLAY_IDLE have icons of their own; both progress states show the
     * complete icon, and only PLAY_PROGRESS draws a progress arc.
     */
    public enum RecordState {
        RECORD_IDLE, RECORD_PROGRESS, PLAY_IDLE, PLAY_PROGRESS ;
    }

    /**
     * Always measures a square: a bounded width (exact or at-most) sets both sides, otherwise a
     * bounded height does, and with both unspecified the view is 0 by 0. For example, width
     * AT_MOST 300 with height EXACTLY 200 gives 300 by 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = -1;
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else {
            height = -1;
        }

        int realWidth;
        int realHeight;
        if (width >= 0) {
            realWidth = width;
            realHeight = width;
        } else if (height >= 0) {
            realHeight = height;
            realWidth = height;

        } else {
            realWidth = 0;
            realHeight = 0;
        }
        setMeasuredDimension(realWidth, realHeight);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 2dp is 5.5 +
     * 0.5, which gives 6px.
     */
    private int dpToPx(int dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Fits a circle into the content area: the shorter side minus margin is the square's side,
     * which is centered and then shifted by the left and top padding. For example, a 200x100
     * canvas with no padding and margin 4 gives a 96x96 square at (52,2), radius 48 and center
     * (100,50).
     */
    private RecordGeometry createGeometry(Canvas canvas, float margin) {

        RecordGeometry geometry = new RecordGeometry();

        int mWidth = canvas.getWidth();
        mWidth -= getPaddingLeft() + getPaddingRight();
        int mHeight = canvas.getHeight();
        mHeight -= getPaddingTop() + getPaddingBottom();
        RectF mCircleOval;

        if (mHeight >= mWidth) {
            mCircleOval = new RectF(0, 0, mWidth - margin, mWidth - margin);
        } else {
            mCircleOval = new RectF(0, 0, mHeight - margin, mHeight - margin);
        }

        //横向居中
        float left = (mWidth - mCircleOval.width()) / 2.0f;
        //纵向居中
        float top = (mHeight - mCircleOval.height()) / 2.0f;

        mCircleOval.offset(left + getPaddingLeft(), top + getPaddingTop());
        geometry.setRect(mCircleOval);
        geometry.setRadius(mCircleOval.width() / 2.0f);
        geometry.setCenterX(mCircleOval.left + mCircleOval.width() / 2.0f);
        geometry.setCenterY(mCircleOval.top + mCircleOval.height() / 2.0f);

        return geometry;
    }

    /**
     * All defaults must be set before the bitmap is decoded, because getBitmapId reads state and
     * the drawable ids.
     */
    private void init(Context context, AttributeSet attrs) {
        state = RecordState.RECORD_IDLE;
        progressMax = 100;
        progressValue = 0;

        colorBackGround = Color.WHITE;
        colorBorder = Color.argb(255, 254, 232, 233);
        colorProgress = Color.argb(255, 253, 84, 91);

        borderWidth = dpToPx(2) * 2;
        imgPadding = dpToPx(16);

        drawableIdIdleRecord =  R.drawable.icn_record_start;
        drawableIdIdlePlay =  R.drawable.icn_record_play;
        drawableIdComplete =  R.drawable.icn_record_stop;

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth / 2);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        // Decodes the RECORD_IDLE icon; later changes to the drawable ids show only after the next
        // setRecordState.
        bitmap = BitmapFactory.decodeResource(getResources(), getBitmapId());

    }

    public RecordButton(Context context) {
        super(context);
        init(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * One computed circle: its bounding square, center and radius. createGeometry builds a new one
     * on every draw call.
     */
    public class RecordGeometry {
        private RectF rect;
        private float centerX;
        private float centerY;
        private float radius;

        public RectF getRect() {
            return rect;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public float getCenterX() {
            return centerX;
        }
        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }
        public float getCenterY() {
            return centerY;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
        public float getRadius() {
            return radius;
        }

    }

    /**
     * In PLAY_PROGRESS it first draws the played part clockwise from the top (270 degrees) in the
     * progress color; in every state it then draws the rest of the ring in the border color,
     * starting where that arc ends. With 30 of 120, a 90-degree arc runs from 270 to 360, and the
     * rest sweeps 270 degrees from 360.
     */
    private void drawProgress(Canvas canvas) {
        // Shrinking the square by the stroke width (borderWidth / 2) insets each edge by half a
        // stroke, so the stroke, which is centered on the path, stays inside the circle.
        RecordGeometry geometry = createGeometry(canvas, borderWidth / 2.0f);

        float progress = 0;
        if (state.equals(RecordState.PLAY_PROGRESS)) {
            borderPaint.setColor(colorProgress);
            progress = ((float) progressValue / (float) progressMax) * 360;
            canvas.drawArc(geometry.getRect(), 270, progress, false, borderPaint);
        }

        borderPaint.setColor(colorBorder);
        canvas.drawArc(geometry.getRect(), 270 + progress, 360 - progress, false,
                borderPaint);

    }

    /**
     * Uses margin 0, so the filled circle is the largest one that fits, and the ring drawn later
     * lies on its rim.
     */
    private void drawBackground(Canvas canvas, int colorBackGround) {
        RecordGeometry geometry = createCenteredGeometry(canvas);
        backgroundPaint.setColor(colorBackGround);
        canvas.drawCircle(geometry.getCenterX(), geometry.getCenterY(),
                geometry.getRadius(), backgroundPaint);
    }

    /**
     * The bitmap is scaled into a square shrunk by borderWidth + imgPadding in total, half of that
     * on each side, so the icon sits inside the ring.
     */
    private void drawIcon(Canvas canvas, Bitmap bitmap) {
        int inset = borderWidth + imgPadding;
        canvas.drawBitmap(bitmap, null, computeIconRect(canvas, inset),bitmapPaint);
    }

    /**
     * Uses the same centering as createGeometry but returns only the square.
     */
    private RectF computeIconRect(Canvas canvas, int margin) {
        int mWidth = canvas.getWidth();
        mWidth -= getPaddingLeft() + getPaddingRight();
        int mHeight = canvas.getHeight();
        mHeight -= getPaddingTop() + getPaddingBottom();
        RectF mCircleOval;

        if (mHeight >= mWidth) {
            mCircleOval = new RectF(0, 0, mWidth - margin, mWidth - margin);
        } else {
            mCircleOval = new RectF(0, 0, mHeight - margin, mHeight - margin);
        }

        //横向居中
        float left = (mWidth - mCircleOval.width()) / 2.0f;
        //纵向居中
        float top = (mHeight - mCircleOval.height()) / 2.0f;

        mCircleOval.offset(left + getPaddingLeft(), top + getPaddingTop());
        return mCircleOval;
    }

    private RecordGeometry createCenteredGeometry(Canvas canvas) {
        return createGeometry(canvas, 0.0f);
    }

    /**
     * Starts from the complete icon and replaces it only for the two idle states, so both progress
     * states fall through to it.
     */
    private int getBitmapId() {
        int drawable;
        drawable = drawableIdComplete;
        if (state.equals(RecordState.RECORD_IDLE)) {
            drawable = drawableIdIdleRecord;
        } else if (state.equals(RecordState.PLAY_IDLE)) {
            drawable = drawableIdIdlePlay;
        }
        return drawable;
    }


    public int getBorderWidth() {
        return borderWidth;
    }
    public int getColorBackGround() {
        return colorBackGround;
    }
    public int getColorBorder() {
        return colorBorder;
    }
    public int getColorProgress() {
        return colorProgress;
    }
    public int getDrawableIdComplete() {
        return drawableIdComplete;
    }
    public int getDrawableIdIdlePlay() {
        return drawableIdIdlePlay;
    }
    public int getDrawableIdIdleRecord() {
        return drawableIdIdleRecord;
    }
    public int getImgpadding() {
        return imgPadding;
    }
    public long getProgressMax() {
        return progressMax;
    }
    public long getProgressValue() {
        return progressValue;
    }
    public RecordButton.RecordState getRecordState() {
        return state;
    }

    /**
     * The order sets the layering: background first, then the icon, then the ring on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas,
        // whatever flags each paint has.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        drawBackground(canvas, colorBackGround);
        drawIcon(canvas, bitmap);
        drawProgress(canvas);
    }

    /**
     * Takes effect on the next redraw, which this setter does not request; the ring stroke keeps
     * the width set in init.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
    public void setColorBackGround(int colorBackGround) {
        this.colorBackGround = colorBackGround;
    }
    public void setColorBorder(int colorBorder) {
        this.colorBorder = colorBorder;
    }
    public void setColorProgress(int colorProgress) {
        this.colorProgress = colorProgress;
    }
    public void setDrawableIdComplete(int drawableIdComplete) {
        this.drawableIdComplete = drawableIdComplete;
    }
    public void setDrawableIdIdlePlay(int drawableIdIdlePlay) {
        this.drawableIdIdlePlay = drawableIdIdlePlay;
    }
    public void setDrawableIdIdleRecord(int drawableIdIdleRecord) {
        this.drawableIdIdleRecord = drawableIdIdleRecord;
    }
    public void setImgpadding(int imgpadding) {
        this.imgPadding = imgpadding;
    }
    /**
     * No redraw is requested; the new maximum shows on the next draw.
     */
    public void setProgressMax(long progressMax) {
        this.progressMax = progressMax;
    }
    /**
     * Redraws right away, but the arc is drawn only while the state is PLAY_PROGRESS; the value is
     * not clamped against progressMax.
     */
    public void setProgressValue(long progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    /**
     * Decodes the icon again on every call, even when the state has not changed, then redraws.
     */
    public void setRecordState(RecordState state) {
        this.state = state;
        bitmap = BitmapFactory.decodeResource(getResources(), getBitmapId());
        invalidate();
    }
}
