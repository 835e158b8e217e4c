/*
 * Covers the screen with a translucent mask, cuts a transparent hole around a target view, and
 * draws a tip image above or below the hole. Without a target, the tip is placed by tipPosition
 * instead. applyOption() copies a GuideConfig into the view's fields; it runs through setOption()
 * for a single config or setOptionList() for a sequence. Every onDraw() rebuilds a screen-sized
 * mask bitmap, erases the chosen shape with a transparent DST_IN paint, copies the mask to the
 * canvas and places the tip. Each touch release moves to the next config and redraws, or hides the
 * view after the last one.
 */
package com.ixvelor.sfim.meeting.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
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

import java.util.List;

import evvirel.commons.util.DisplayUtils;

/**
 * 扣圆形, 扣方形, 扣椭圆形
 *
 * 圆形的半径按长或宽最大的值来算
 *
 * 支持多个option, 触摸屏幕则切换到下一个option
 *
 */
public class UserGuideView extends View {

    // 属性字段名
    private int arrowDirection = 1;
    private int shape = 0;
    private int blurType = 0;
    private int tipPosition = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private View targetView = null;
    private int padding = 0;
    /**
     * ARGB fill for the whole mask; the default is black at alpha 0x99.
     */
    private int maskColor = 0x99000000;
    /**
     * Config whose values are currently copied into the fields above.
     */
    private GuideConfig currentOption = null;
    private List<GuideConfig> options;
    /**
     * Index in options of the config on screen; the view dismisses on release once this reaches
     * the last index.
     */
    private int currentIndex = 0;
    private GuideDismissListener dismissListener;

    // 内部判斷變量或緩存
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
    private boolean advanceOnTouch = true;// 触摸屏幕是否前进到下一个参数

    /**
     * Holds the settings for one guide step. applyOption() copies every field, so editing a config
     * after it is shown has no effect until it is applied again.
     */
    public static class GuideConfig {
        public int shape = 0;// 选区形状 0:RectF -> roundRect 1:Circle 2:oval 3:不扣除 默认为圆角矩形
        public int blurType = 0; // 遮罩层效果 0:Solid 1:Normal 默认Solid(实色)
        public int tipPosition = 0;// 未指定View, 提示显示位置: 垂直居中 0, top 1, bottom:2
        // 已指定View, 提示显示位置: 自动显示在targetView上方或下方
        public int offsetX = 0; // 提示图片的偏移x量
        public int offsetY = 0; // 提示图片的偏移量y量
        public int padding = 0; // 扣除部分的padding量
        public int maskColor = 0x99000000; // 遮罩层颜色
        public Bitmap tipBitmap; // 引导提示图标
        public View targetView; // 指定需要扣除的高亮View
        public boolean dashed = false; // 是否显示虚线选框
    }

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    public UserGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 属性保存操作
    private void applyOption() {
        // A null option leaves the previously applied values in place rather than resetting them.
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
        }
    }

    private void initLayer(Context context) {

        // Screen size fixes the mask bitmap size and the halves used to choose tip placement.
        int[] ds = DisplayUtils.getScreenSize((Activity) context);
        screenWidth = ds[0];
        screenHeight = ds[1];

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Alpha 0 under DST_IN multiplies the mask's alpha by zero wherever this paint draws, so
        // each shape drawn with it becomes a see-through hole; the RGB values do not matter.
        paint.setARGB(0, 0xFF, 0, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BlurMaskFilter.Blur type = BlurMaskFilter.Blur.SOLID;
        switch (blurType) {
            case 0:
                type = BlurMaskFilter.Blur.SOLID;
                break;
            case 1:
                type = BlurMaskFilter.Blur.NORMAL;
                break;
        }

        layerBitmap = DisplayUtils.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888,
            2);
        if (layerBitmap == null) {
            // A failed allocation stops drawing with a RuntimeException instead of leaving the
            // layer null.
            throw new RuntimeException("out of memery cause fgbitmap create fail");
        }
        layerCanvas = new Canvas(layerBitmap);
        // Each new layer starts fully covered, so holes cut for an earlier config do not carry
        // over.
        layerCanvas.drawColor(maskColor);
    }

    /** dismiss current view */
    private void dismiss() {
        // Only hides the view; it stays attached to its parent.
        this.setVisibility(View.GONE);
        if (dismissListener != null) dismissListener.onDismiss();
    }

    /** 显示指定的option */
    public void showOption(GuideConfig option, int index) {
        currentIndex = index;
        currentOption = option;
        applyOption();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rebuilt on every draw, so a new maskColor or target takes effect on the next invalidate.
        initLayer(getContext());

        // Without a tip or without a target, the mask is copied with no hole. With both, it is
        // copied only after the hole is cut below.
        if (tipBitmap == null || targetView == null) canvas.drawBitmap(layerBitmap, 0, 0, null);

        // With no tip bitmap, only the plain mask is shown, even when a target is set.
        if (tipBitmap == null) return;
        int w = tipBitmap.getWidth();
        int h = tipBitmap.getHeight();

        int targetLeft, targetTop, _targetLeft, _targetTop, _targetRight, _targetBottom;

        if (targetView == null) {

            // 水平居中
            int x = (screenWidth - w) / 2 + offsetX;
            // 0 centers vertically plus offsetY, and 1 places the tip offsetY from the top. Any
            // other value puts the tip flush with the bottom and ignores offsetY.
            int y = tipPosition == 0 ? (screenHeight - h) / 2 + offsetY :
                (tipPosition == 1 ? offsetY : screenHeight - h);
            canvas.drawBitmap(tipBitmap, /* left */x, /* top */y, null);

            return;
        } else {

            // 位于View的正上方或下方的图片
            int tw = targetView.getWidth(); // targetView宽高
            int th = targetView.getHeight();

            Rect rect = new Rect();
            // Screen coordinates of the visible part of the target, matching the screen-sized mask
            // drawn at 0,0.
            targetView.getGlobalVisibleRect(rect);
            targetLeft = rect.left;
            targetTop = rect.top;
            int targetRight = rect.right;
            int targetBottom = rect.bottom;

            // Padding grows the hole on every side: padding 10 around a 100 x 60 target gives a
            // 120 x 80 rectangle.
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
                case 1:
                    // Circle
                    radius = (tw > th ? tw / 2 : th / 2) + padding;
                    layerCanvas.drawCircle((_targetLeft + _targetRight) / 2,
                        (_targetTop + _targetBottom) / 2, radius, paint);
                    break;
                case 2:
                    // Oval
                    RectF ovalRect = new RectF(_targetLeft, _targetTop, _targetRight, _targetBottom);
                    layerCanvas.drawOval(ovalRect, paint);
                    break;
                case 3:
                    // 不扣除
                    break;
                default:
                    // RoundRect
                    RectF rectF1 = new RectF(_targetLeft, _targetTop, _targetRight, _targetBottom);
                    layerCanvas.drawRoundRect(rectF1, 5, 5, paint);
            }
            canvas.drawBitmap(layerBitmap, 0, 0, null);
        }

        // 判斷位置位置
        boolean ud = _targetBottom < (screenHeight / 2)
            || ((screenHeight / 2 - _targetTop) > (_targetBottom - screenHeight / 2));// 真实显示上下的判斷

        // ud is true when the padded target ends above mid-screen, or when more of it lies above
        // the middle than below. The tip then goes below the target, otherwise above it. On a
        // 1920-high screen, a target from 800 to 1200 has 160 above and 240 below, so the tip goes
        // above. For circles, the tip is moved a further radius away from the padded edge.
        if (ud) {

            // 显示在下面
            canvas.drawBitmap(tipBitmap, (screenWidth - w) / 2 + offsetX,
                shape == 1 ? radius + ((_targetBottom) + offsetY) : (_targetBottom + offsetY), null);
        } else {

            // 显示在上面
            canvas.drawBitmap(tipBitmap, (screenWidth - w) / 2 + offsetX,
                shape == 1 ? (_targetTop - radius - tipBitmap.getHeight()) - offsetY :
                    (_targetTop - tipBitmap.getHeight() - offsetY),
                null);
        }

        // Only the rounded-rectangle hole gets a frame: a 2-pixel stroke in the resource color
        // tracing the padded rectangle's square corners.
        if (dashed && shape == 0) {
            Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dashPaint.setColor(getResources().getColor(R.color.color_freshred));
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(2);

            // 10=实线宽度 2=空白间隔
            DashPathEffect pathEffetc = new DashPathEffect(new float[] { 10, 2 }, 0);
            dashPaint.setPathEffect(pathEffetc);

            Path path = new Path();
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

                // advanceOnTouch starts true, and nothing in this class changes it.
                if (advanceOnTouch) {
                    // With no list, as after setOption alone, the first release dismisses. With a
                    // list, each release steps forward, and the release on the last entry
                    // dismisses.
                    if ((options == null || options.isEmpty())
                        || currentIndex == options.size() - 1) {

                        dismiss();
                    } else {
                        currentIndex++;
                        showOption(options.get(currentIndex), currentIndex);
                        postInvalidate();
                    }
                }

                break;
        }

        // Every touch is consumed, so views under the overlay, including the area inside the hole,
        // get no touches while it is visible.
        return true;
    }

    /**
     * 应该在dismiss后回调
     *
     * @param listener
     */
    public void setOnDismissListener(GuideDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 设置配置, 此时需要显示,
     *
     * @param option
     */
    public void setOption(GuideConfig option) {
        // Resets the index to 0 but leaves options as is, so a list set earlier still drives touch
        // advancement.
        showOption(option, 0);
    }

    /**
     * 触摸事件发生时按OptionList的顺序切换,<br>
     * {@link #setOption(GuideConfig)} 设置option后请调用invalidate立即刷新<br>
     */
    public void setOptionList(List<GuideConfig> options) {
        this.options = options;
        // Expects a non-empty list, since get(0) throws on an empty one.
        showOption(options.get(0), 0);
    }

    /**
     * 监听dismiss
     */
    public static interface GuideDismissListener {
        /**
         * dismiss
         */
        public void onDismiss();
    }

}
