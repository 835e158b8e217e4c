/*
 * Circular avatar view that paints its drawable through a bitmap shader inside a circle, with an
 * optional gray ring and an optional darkened bottom band labelled with a leave-office string.
 * onMeasure must run first: it squares the view to the smaller measured side and sets the
 * diameter, radius and default label size that onDraw and the shader matrix use. Every onDraw
 * rebuilds the shader from the current drawable. Saved state wraps the superclass state in a
 * Bundle together with borderRadius.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.utils.ViewUtils;

public class XCRoundImageView extends ImageView {

    private static final String STATE_INSTANCE = "state_instance";
    private static final String STATE_TYPE = "state_type";
    private static final String STATE_BORDER_RADIUS = "state_border_radius";
    private Paint paint;
    private BitmapShader shader;
    private Matrix matrix;
    private int borderWidth;
    /**
     * Both flags are only read in onDraw; setLeaveOffice requests a redraw, setNeedBorder does
     * not.
     */
    private boolean leaveOffice = false;
    private boolean needBorder = false;
    /**
     * -1 marks "not yet set"; onMeasure replaces it with diameter / 4 only while it still holds
     * -1.
     */
    private float leaveOfficeTextSize = -1;
    /**
     * Integer half of diameter, so a 101-pixel view gets radius 50.
     */
    public int radius;
    private int diameter;
    private int borderRadius;

    public XCRoundImageView(Context context) {
        this(context,null);
    }

    public XCRoundImageView(Context context,AttributeSet attrs){
        super(context,attrs);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        borderWidth = getResources().getDimensionPixelOffset(R.dimen.split_one_dip);

        /**设置自定义属性*/
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XCRoundImageView);
        // Styleable index 0, defaulting to 10dp converted to pixels; with null attrs the default
        // applies.
        borderRadius = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        /**释放资源*/
        a.recycle();
    }

    /**
     * Draws any non-bitmap drawable into a new ARGB bitmap at its intrinsic size, or at the
     * diameter when it has no intrinsic size. BitmapDrawables return their own bitmap.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // diameter is 0 before measurement, so the fallback of 1 keeps both bitmap dimensions
        // positive, which createBitmap requires.
        final int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(diameter, 1);
        final int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(diameter, 1);
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private void updateShader() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        final Bitmap bitmap = toBitmap(d);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // The longer bitmap side is scaled to the diameter and the result centered in the measured
        // box; e.g. a 200x100 bitmap in a 100x100 view gets scale 0.5, tx 0 and ty -(25 - 50) =
        // 25, and CLAMP repeats the edge pixels into the 25-pixel bands above and below.
        int bSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = 1.0f * diameter / bSize;
        matrix.setScale(scale, scale);
        matrix.postTranslate(-(bitmap.getWidth() * scale / 2 - getMeasuredWidth() / 2),
                -(bitmap.getHeight() * scale / 2 - getMeasuredHeight() / 2));
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // Rebuilt on every draw so a changed drawable or size shows without a separate hook.
        updateShader();

        /**画图片*/
        canvas.drawCircle(radius, radius, radius, paint);
        /**需要边框时*/
        if (needBorder) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(getResources().getColor(R.color.gray_ededed));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(borderWidth);
            // The stroke is centered on the circle edge, so half of borderWidth falls outside the
            // radius.
            canvas.drawCircle(radius, radius, radius, p);
        }

        if (leaveOffice) {
            /**离职,信息标记*/
            String leaveOfficeStr = getResources().getString(R.string.leave_office);
            Paint textpaint = new Paint();
            textpaint.setColor(Color.WHITE);
            textpaint.setTextSize(leaveOfficeTextSize);
            textpaint.setStyle(Paint.Style.FILL);

            Rect r = new Rect();
            textpaint.getTextBounds(leaveOfficeStr, 0, leaveOfficeStr.length(), r);

            float textWidth = r.width();
            float textHeight = r.height();
            // Baseline where a horizontal chord of the text's width meets the circle below center:
            // radius 50 and textWidth 60 give 50 + sqrt(2500 - 900) = 90. Text wider than the
            // diameter makes the root's argument negative and yields NaN.
            float textBottom = (float) (radius + Math.sqrt(Math.pow(radius, 2) - Math.pow(textWidth / 2, 2)));

            // Angle below horizontal of the chord just above the text top; continuing with
            // textHeight 15 and size 25: (90 - 50 - 15 - 2.5) / 50 = 0.45, asin gives about 26.7
            // degrees.
            float angle = (float) Math.toDegrees(Math.asin((textBottom - (float) radius - textHeight - leaveOfficeTextSize / 10) / radius));

            RectF mOval = new RectF(0, 0, diameter, diameter);
            Paint arcPaint = new Paint();
            arcPaint.setColor(Color.argb(120, 0, 0, 0));
            arcPaint.setStyle(Paint.Style.FILL);
            /**在圆底部画出半透明弓形作为文字背景*/
            canvas.drawArc(mOval, angle, 180 - 2 * angle, false, arcPaint);

            // Horizontally centered using the measured text bounds.
            canvas.drawText(leaveOfficeStr, ((float) diameter - textWidth) / 2, textBottom, textpaint);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 120x80 spec yields an 80x80 view with radius 40.
        diameter = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        radius = diameter / 2;
        if (ViewUtils.floatEquals(leaveOfficeTextSize, -1f)) {
            leaveOfficeTextSize = diameter / 4.0f;
        }
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState is unpacked; any other state passes straight
        // to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable instance = bundle.getParcelable(STATE_INSTANCE);
            super.onRestoreInstanceState(instance);
            borderRadius = bundle.getInt(STATE_BORDER_RADIUS);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wrapping in a Bundle is what lets onRestoreInstanceState recognise and unpack its own
        // state.
        bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(STATE_TYPE, 0);
        bundle.putInt(STATE_BORDER_RADIUS, borderRadius);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setLeaveOffice(boolean leaveOffice) {
        this.leaveOffice = leaveOffice;
        // postInvalidate may be called off the UI thread, unlike invalidate in
        // setLeaveOfficeTextSize.
        postInvalidate();
    }

    public void setLeaveOfficeTextSize(float size) {
        // Non-positive sizes are ignored, so callers can never reset the -1 marker and a size set
        // here survives later measurements.
        if (size <= 0f) {
            return;
        }
        this.leaveOfficeTextSize = size;
        invalidate();
    }

    public void setNeedBorder(boolean needBorder) {
        // No redraw is requested; the change appears on the next draw.
        this.needBorder = needBorder;
    }
}
