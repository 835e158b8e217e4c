/*
 * Draws a translucent full-screen mask with a transparent hole around a target view, a tip image
 * beside the hole, and optional top and bottom images at fixed positions. The constructor sizes
 * and fills a screen-sized mask bitmap once, and setOption() copies a PicGuideOption into the
 * fields. Each onDraw() refills that bitmap, cuts the hole with a transparent DST_IN paint and
 * composes everything onto the canvas. A release inside the top image hides the view, notifies the
 * dismiss listener and recycles the bitmaps. A release inside the bottom image calls the option's
 * click listener.
 */
package com.ixvelor.sfim.meeting.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvelor.fslinker.R;

import evvirel.commons.util.DisplayUtils;

/**
 * 扣圆形, 扣方形, 扣椭圆形
 *
 * 圆形的半径按长或宽最大的值来算
 *
 */
public class UserPicGuideView extends View {

    // 属性字段名
    private int shape = 0;
    private int blurType = 0;
    private int tipPosition = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Acts as the close control: its drawn rectangle, at topBitmapX and topBitmapY in screen
     * pixels, is also the hit area in onTouchEvent.
     */
    private Bitmap topBitmap = null;
    private int topBitmapX = 0;
    private int topBitmapY;
    /**
     * Its drawn rectangle forwards releases to clickListener without closing the view.
     */
    private Bitmap bottomBitmap = null;
    private int bottomBitmapX = 0;
    private int bottomBitmapY;
    private View targetView = null;
    private int padding = 0;
    private int maskColor = 0x99000000;
    private PicGuideOption currentOption = null;
    private PicGuideDismissListener dismissListener;
    /**
     * Replaced from the option on every setOption call.
     */
    private PicGuideClickListener clickListener;

    // 内部判断变量或缓存
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int reserved3 = 0;
    private int radius = 0; // 圓的半徑(如果是圓形)
    private int screenWidth;
    private int screenHeight;// 缓存屏幕参数
    private boolean dashed = false; // 虚线
    private Bitmap layerBitmap = null;
    private Bitmap tipBitmap = null;
    private Paint paint; // 遮罩层画笔
    private Canvas layerCanvas; // 遮罩层画布

    // 开关变量
    private boolean dismissOnTap = true;
    private int arrowDirection = 1;//1上左,2上右,3下左,4下右

    /**
     * Settings for one guide. applyOption() copies all of them, including both images and the
     * click listener.
     */
    public static class PicGuideOption {
        public int shape = 0;// 圆形:1, 矩形:0, 椭圆:2,默认为矩形
        public int blurType = 0; // 遮罩层效果 0:Solid 1:Normal 默认Solid(实色)
        public int tipPosition = 0;
        public int offsetX = 0; // 提示图片的偏移量
        public int offsetY = 0;
        public int padding = 0; // 扣除部分的padding量
        public int maskColor = 0x99000000; // 遮罩层颜色
        public Bitmap tipBitmap; // 引导提示图标, 指图片
        public View targetView; // 指定需要扣除的高亮View
        public boolean dashed = false; // 是否显示虚线选框
        public Bitmap topBitmap = null;
        public int topBitmapX = 0; // 图片偏移值x
        public int topBitmapY = 0; // 图片偏移值y
        public Bitmap bottomBitmap = null;
        public int bottomBitmapX = 0; // 图片偏移值x
        public int bottomBitmapY = 0;// 图片偏移值y
        public PicGuideClickListener clickListener;
    }

    public UserPicGuideView(Context context) {
        this(context, null);
    }

    public UserPicGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserPicGuideView(Context context, AttributeSet attrs, int defStyle) {
        // The mask is built here, before any option is set, so it is first filled with the default
        // maskColor. onDraw later refills it with the option's color.
        super(context, attrs, defStyle);

        // 初始化引导遮罩画笔, 遮罩层
        initLayer(context);
    }

    // 属性保存操作
    private void applyOption() {
        if (currentOption != null) {
            shape = currentOption.shape;
            blurType = currentOption.blurType;
            tipPosition = currentOption.tipPosition;
            offsetX = currentOption.offsetX;
            offsetY = currentOption.offsetY;
            padding = currentOption.padding;
            maskColor = currentOption.maskColor;
            tipBitmap = currentOption.tipBitmap;
            targetView = currentOption.targetView;
            dashed = currentOption.dashed;

            topBitmap = currentOption.topBitmap;
            topBitmapX = currentOption.topBitmapX;
            topBitmapY = currentOption.topBitmapY;

            bottomBitmap = currentOption.bottomBitmap;
            bottomBitmapX = currentOption.bottomBitmapX;
            bottomBitmapY = currentOption.bottomBitmapY;

            clickListener = currentOption.clickListener;
        }
    }

    private void initLayer(Context context) {

        // The Context must be an Activity for the screen-size lookup. The size fixes the mask
        // bitmap and the midlines used for placement.
        int[] screenWh = DisplayUtils.getScreenSize((Activity) context);
        screenWidth = screenWh[0];
        screenHeight = screenWh[1];

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Alpha 0 under DST_IN zeroes the mask's alpha wherever a shape is drawn, leaving a
        // see-through hole.
        paint.setARGB(0, 0xFF, 0, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        layerBitmap = DisplayUtils.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888, 2);
        // If the bitmap cannot be created, layerCanvas stays null.
        if (layerBitmap != null) {
            layerCanvas = new Canvas(layerBitmap);
            layerCanvas.drawColor(maskColor);
        }

    }

    /**
     * Frees the mask and the tip image. The tip bitmap comes from the caller's option, so the
     * caller cannot draw it again after dismissal.
     */
    private void recycle() {
        if (layerBitmap != null) layerBitmap.recycle();
        if (tipBitmap != null) tipBitmap.recycle();
    }

    /**
     * Draws the mask layer, then the top and bottom images over it.
     */
    private void drawLayer(Canvas canvas) {
        canvas.drawBitmap(layerBitmap, 0, 0, null);

        // 绘制上图,下图
        if (topBitmap != null) {
            canvas.drawBitmap(topBitmap, topBitmapX, topBitmapY, null);
        }
        if (bottomBitmap != null) {
            canvas.drawBitmap(bottomBitmap, bottomBitmapX, bottomBitmapY, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The mask is refilled on every draw, which also clears earlier holes; the layer is copied
        // once the hole for the current target has been cut.
        layerCanvas.drawColor(maskColor, PorterDuff.Mode.SRC);

        // Only the centered branch reads the real tip size into these.
        int w = 1;
        int h = 1;
        int targetLeft, targetTop, _targetLeft, _targetTop, _targetRight, _targetBottom, tw, th;

        if (targetView == null) {
            drawLayer(canvas);
            // Without a target, the tip is centered on the screen and shifted by offsetX and
            // offsetY; tipPosition is not consulted.
            if (tipBitmap == null) return;

            // 居中显示
            w = tipBitmap.getWidth();
            h = tipBitmap.getHeight();

            int tipX = (screenWidth - w) / 2 + offsetX;
            int tipY = (screenHeight - h) / 2 + offsetY;

            canvas.drawBitmap(tipBitmap, tipX, tipY, null); // 引导图片
            return;
        } else {

            // 位于View的正上方或下方的图片
            tw = targetView.getWidth(); // targetView宽高
            th = targetView.getHeight();
            Rect rect = new Rect();
            // Visible bounds in screen coordinates, matching the mask drawn at 0,0.
            targetView.getGlobalVisibleRect(rect);
            targetLeft = rect.left;
            targetTop = rect.top;
            int targetRight = rect.right;
            int targetBottom = rect.bottom;

            // Padding grows the hole on every side: padding 10 around a 100 x 60 target gives 120
            // x 80.
            _targetLeft = targetLeft - padding;
            _targetTop = targetTop - padding;
            _targetRight = targetRight + padding;
            _targetBottom = targetBottom + padding;

            switch (shape) {
                case 0:
                    // RoundRect
                    RectF rectF = new RectF(_targetLeft, _targetTop, _targetRight, _targetBottom);
                    layerCanvas.drawRoundRect(rectF, 5, 5, paint);
                    break;
                // Half the larger side plus padding: a 100 x 60 target with padding 10 gets radius
                // 60.
                case 1:
                    // Circle
                    radius = (tw > th ? tw / 2 : th / 2) + padding;// 按照需要扣除的区域大小定义半径
                    layerCanvas.drawCircle((_targetLeft + _targetRight) / 2,
                        (_targetTop + _targetBottom) / 2, radius, paint);
                    break;
                case 2:
                    // Oval
                    RectF ovalRect = new RectF(_targetLeft, _targetTop, _targetRight, _targetBottom);
                    layerCanvas.drawOval(ovalRect, paint);
                    break;
                // Every other value, including 3, falls back to a rounded rectangle.
                default:
                    // RoundRect
                    RectF rectF1 = new RectF(_targetLeft, _targetTop, _targetRight, _targetBottom);
                    layerCanvas.drawRoundRect(rectF1, 5, 5, paint);
            }
            // Copied after cutting so the hole shows through; the top and bottom images are drawn
            // over it.
            drawLayer(canvas);
        }
        // ud puts the tip below when the padded target ends above mid-screen, or when more of it
        // lies above the middle. lr makes the tip extend rightward when the target ends left of
        // center, or when more of it lies left of the middle. On a 1080-wide screen, a target from
        // 400 to 900 has 140 left of 540 and 360 right of it, so lr is false.
        boolean ud, lr;
        // 判断方位,目标需要框选的区域相对于屏幕的占比,如果view在上方，y至屏幕一半位置
        ud = _targetBottom < (screenHeight / 2)
            || ((screenHeight / 2 - _targetTop) > (_targetBottom - screenHeight / 2));// 真实显示上下的判断
        lr = _targetRight < (screenWidth / 2)
            || ((screenWidth / 2 - _targetLeft) > (_targetRight - screenWidth / 2));// 真实显示左右的判断

        if (tipBitmap != null) {
            int tipX, tipY;
            if (ud) {
                // 显示在下面
                tipY = shape == 1 ? radius + (_targetBottom + offsetY) : (_targetBottom + offsetY);
                // 左侧
                if (lr) {
                    arrowDirection = 1;// 上左
                    // Puts the tip's left edge at the target's horizontal center. With left 100,
                    // padding 10 and width 200, that is 90 + 100 = 190 plus offsetX. The other
                    // branch subtracts the tip width so the tip's right edge sits there instead.
                    tipX = offsetX + (tw / 2 + _targetLeft);
                } else {
                    arrowDirection = 2;// 上右
                    tipX = offsetX + (tw / 2 + _targetLeft - tipBitmap.getWidth());
                }

            } else {
                // 显示在上面
                tipY = shape == 1 ? (_targetTop - radius - tipBitmap.getHeight()) - offsetY
                    : (_targetTop - tipBitmap.getHeight() - offsetY);

                if (lr) {
                    arrowDirection = 3;// 下左
                    tipX = offsetX + (tw / 2 + _targetLeft);
                } else {
                    arrowDirection = 4;// 下右
                    tipX = offsetX + (tw / 2 + _targetLeft - tipBitmap.getWidth());
                }
            }
            canvas.drawBitmap(tipBitmap, tipX, tipY, null);
        }

        // 绘制虚线
        if (dashed && shape == 0) {
            // Only rounded-rectangle holes get a frame: a 2-pixel stroke in the resource color
            // along the padded rectangle.
            Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dashPaint.setColor(getResources().getColor(R.color.color_freshred));
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(2);

            // 10=实线宽度 2=空白间隔
            DashPathEffect pathEffetc = new DashPathEffect(new float[] { 10, 2 }, 0); // 画笔效果
            dashPaint.setPathEffect(pathEffetc);

            Path path = new Path(); // 画路线
            path.moveTo(_targetLeft, _targetTop);
            path.lineTo(_targetRight, _targetTop);
            path.lineTo(_targetRight, _targetBottom);
            path.lineTo(_targetLeft, _targetBottom);
            path.lineTo(_targetLeft, _targetTop);

            dashPaint.setPathEffect(pathEffetc);
            canvas.drawPath(path, dashPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 触摸事件处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (topBitmap != null) {
                    // 获取点击的范围区域
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // 判断是否点击在图片绘制区域内部
                    if (x > topBitmapX && x < topBitmapX + topBitmap.getWidth()
                        && y > topBitmapY && y < topBitmapY + topBitmap.getHeight()) {
                        // Hides, notifies, then recycles. The early return skips the bottom-image
                        // check for this release.
                        this.setVisibility(View.GONE);
                        if (dismissListener != null) dismissListener.onDismiss();
                        recycle();
                        return true;
                    }
                }

                if (bottomBitmap != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // 判断是否点击的在图片绘制区域内部
                    if (x > bottomBitmapX && x < bottomBitmapX + bottomBitmap.getWidth()
                        && y > bottomBitmapY && y < bottomBitmapY + bottomBitmap.getHeight()) {
                        // The view stays visible; only the listener is called.
                        if (clickListener != null) clickListener.onClick();
                    }
                }

                break;
        }
        // All events are consumed, so the overlay blocks touches to the views under it while
        // visible.
        return true;
    }

    /**
     * 设置dismiss监听
     *
     * @param listener
     */
    public void setOnDismissListener(PicGuideDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 提供对指定View引导, 色块透明区域即为该View的外切矩形
     *
     * @param option
     */
    public void setOption(PicGuideOption option) {
        this.currentOption = option;
        // Does not request a redraw, so an option set after the view is on screen appears at the
        // next invalidate.
        applyOption();
    }

    /** dismiss监听 */
    public interface PicGuideDismissListener {
        public void onDismiss();
    }

    // 底部图片点击监听
    public interface PicGuideClickListener {
        public void onClick();
    }

}
