/*
 * Image view that scales its drawable uniformly, centers it horizontally and pins its top edge to
 * the view's top, cropping the overflow. The constructors switch the view to matrix scaling, and
 * every layout pass through setFrame rebuilds the image matrix from the new frame size and the
 * drawable's intrinsic size before the superclass stores the frame.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按比例缩放图片并水平居中、顶部对齐显示的ImageView<br/>
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        setupScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();

    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScaleType();

    }

    private void setupScaleType() {
        setScaleType(ScaleType.CENTER_CROP);
        // MATRIX is the type left in force, and ImageView honours setImageMatrix only in that
        // mode.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final int viewWidth = r - l;
        final int viewHeight = b - t;
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        final float widthScale, heightScale;

        widthScale = getDrawable().getIntrinsicWidth();
        heightScale = getDrawable().getIntrinsicHeight();

        final float scale;
        // We only want to center crop
        // when one of the view axis is larger than the image
        if (viewWidth > widthScale || viewHeight > heightScale) {
            // Example: a 100x100 view and a 50x200 image give max(2.0, 0.5) = 2.0, so the image
            // becomes 100x400 and everything below 100 pixels is cut off; an image at least as
            // large as the view on both axes stays at scale 1.
            scale = Math.max((float) viewWidth / widthScale, (float) viewHeight
                    / heightScale);
        } else {
            scale = 1.0f;
        }
        final float width = widthScale * scale;
        final Matrix matrix = getImageMatrix();

        matrix.setScale(scale, scale, 0, 0);
        // Half the leftover width goes on each side, and dy of 0 keeps the image's top on the
        // view's top.
        final float dx = (viewWidth - width) / 2;
        final float dy = 0;
        matrix.postTranslate(dx, dy);

        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}
