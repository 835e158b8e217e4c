/*
 * Draws a thumbnail clipped to the shape of a background drawable, with an optional foreground
 * drawn over it. loadDrawables sets both drawables from resource ids and is called by getThumbnail
 * and setDrawableImage. onDraw then stacks, in offscreen layers, the background, the image masked
 * with SRC_IN and the foreground. With neither drawable set, it draws like a plain image view.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ixvelor.sfim.common.util.image.BitmapLoader;

public class MsgThumbImageView extends RecyclingImageView {

    private final static Paint srcInPaint = createSrcInPaint();
    private final static Paint srcOverPaint = createSrcOverPaint();
    private Drawable backgroundDrawable;
    private Drawable foregroundDrawable;
    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The masked result can leave transparent pixels, so the view must not be treated as opaque.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * 重绘图片显示。
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundDrawable == null && foregroundDrawable == null) {
            super.onDraw(canvas);
        }
        else {
            // Everything is drawn into one layer the size of the view, so the SRC_IN step below
            // blends only with the background and not with what lies beneath the view.
            int width = getWidth(),
                height = getHeight();
            //----------------------------------------
            // 加载背景
            //----------------------------------------
            canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(0, 0, width, height);
                backgroundDrawable.draw(canvas);
            }
            //----------------------------------------
            // 加载ImageView缩放之后的图片
            //----------------------------------------
            canvas.saveLayer(0, 0, width, height, srcInPaint, Canvas.ALL_SAVE_FLAG);
            // Drawn inside the SRC_IN layer, so on restore the image keeps only the pixels where
            // the background has alpha. With no background the outer layer is empty, so the image
            // does not show and only the foreground remains.
            super.onDraw(canvas);
            canvas.restore();
            //----------------------------------------
            // 加载前景
            //----------------------------------------
            if (foregroundDrawable != null) {
                // SRC_OVER is normal blending, so the foreground is simply painted on top of the
                // masked image.
                canvas.saveLayer(0, 0, width, height, srcOverPaint, Canvas.ALL_SAVE_FLAG);
                foregroundDrawable.setBounds(0, 0, width, height);
                foregroundDrawable.draw(canvas);
                canvas.restore();
            }
            //----------------------------------------
            // 完毕
            //----------------------------------------
            canvas.restore();
        }
    }
    /**
     *
     * 设置输入混合模式。
     *
     * @return
     * 返回输入的混合模式。
     *
     */
    private static final Paint createSrcInPaint() {
        final Paint srcInPaint = new Paint();
        srcInPaint.setAntiAlias(true);
        srcInPaint.setFilterBitmap(true);
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return srcInPaint;
    }

    /**
     * 获取需要显示的背景图和前景图。
     * @param backgroundResId
     * 背景图ID。
     *
     * @param foregroundResId
     * 前景图ID。
     */
    private void loadDrawables(int backgroundResId, int foregroundResId) {
        // A resource id of 0 means no drawable. Both fields are replaced on every call, so earlier
        // drawables never carry over.
        backgroundDrawable =
                (backgroundResId == 0)
                        ? null
                        : getResources().getDrawable(backgroundResId);
        foregroundDrawable =
                (foregroundResId == 0)
                        ? null
                        : getResources().getDrawable(foregroundResId);
    }
    /**
     *
     * 设置输出混合模式。
     *
     * @return
     * 返回输出的混合模式。
     *
     */
    private static final Paint createSrcOverPaint() {
        final Paint srcOverPaint = new Paint();
        srcOverPaint.setAntiAlias(true);
        srcOverPaint.setFilterBitmap(true);
        srcOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return srcOverPaint;
    }

    public Bitmap getThumbnail(String filePath, int maxWidth, int maxHeight,
                               int backgroundResId, int foregroundResId)
    {
        // As a side effect, this sets the background and foreground for later draws. The returned
        // bitmap is not applied to the view here, so the caller must set it.
        loadDrawables(backgroundResId, foregroundResId);
        return BitmapLoader.loadThumbnail(filePath, maxWidth, maxHeight);

    }

    public void setDrawableImage( int drawableId,
                                  int maxWidth,
                                  int maxHeight,
                                  int backgroundResId,
                                  int foregroundResId )
    {
        // The drawables are loaded before setImageDrawable, so the redraw it triggers already uses
        // the new background and foreground.
        loadDrawables(backgroundResId, foregroundResId);
        setImageDrawable( getResources().getDrawable(drawableId));
    }
}
