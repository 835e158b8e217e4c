/*
 * Shows an image at its drawable's aspect ratio, scaled so that its longer side stays between
 * minSize and maxSize. The scale type is fixed to FIT_XY, so the picture fills exactly the
 * measured box.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 缩略图View。
 */
public class MomentImageView extends AppCompatImageView {

    /**
     * Both bounds default to 0 and must be set before measuring; with maxSize 0, any positive
     * longer side is scaled to 0.
     */
    private int minSize;       // 最小的边
    private int maxSize;       // 最大的边

    public MomentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFitXY();
    }

    public MomentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFitXY();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    /**
     * Any call, including one made by the superclass, has no effect. Only applyFitXY changes the
     * scale type, by going through super.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // prevent others change the scale type
    }

    private void applyFitXY() {
        super.setScaleType(ImageView.ScaleType.FIT_XY); // force fitXY
    }

    /**
     * 测量最终缩略图的尺寸。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The measure specs are ignored, and the size comes from the drawable alone.
        int width = d.getIntrinsicWidth();  // 图片的显示的宽
        int height = d.getIntrinsicHeight(); // 图片显示的高

        if (width >= height) {
            //如果宽比高大，宽显示为固定最大宽度（MaxSize），高按相同的比例缩小页显示
            if (width > maxSize) {
                // Integer math that multiplies first: 800x400 with maxSize 400 gives height
                // 400*400/800 = 200 and width 400.
                height = height * maxSize / width;
                width = maxSize;
            } else if (width < minSize) {
                height = height * minSize / width;
                width = minSize;
            }
        } else {
            //如果高度比宽度大，高显示为固定最大高度（MaxSize），宽按相同的比例缩小页显示
            if (height > maxSize) {
                width = width * maxSize / height;
                height = maxSize;
            } else if (height < minSize) {
                // For a tall 50x80 image with minSize 100, the width becomes 50*100/80 = 62 and
                // the height 100.
                width = width * minSize / height;
                height = minSize;
            }
        }
        setMeasuredDimension(
                width,
                height
        );
    }

    /**
     * 设置能显示缩略图的最大尺寸（宽或者高）。
     * @param maxSize
     * 最大尺寸。
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 设置能显示缩略图的最小尺寸（宽或者高）。
     * @param minSize
     * 最小尺寸。
     */
    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }
}
