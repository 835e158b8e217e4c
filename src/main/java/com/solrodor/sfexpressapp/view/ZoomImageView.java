/*
 * Custom View that draws one bitmap through a Matrix and lets the user drag, pinch-zoom and
 * double-tap it. onTouchEvent turns gestures into an integer touchState plus scale, drag and
 * midpoint fields, then invalidates. onDraw reads touchState and calls drawFitToView, drawScaled
 * or drawTranslated. These rebuild the matrix and write back offsetX, offsetY, contentWidth and
 * contentHeight for the next event. drawFitToView sets fitScale, the zoom floor that gestures
 * compare against. Zoom changes go to the Handler given to sethandler, as what 1 for fitted and 2
 * for zoomed, so sethandler must be called before touch input arrives.
 */
package com.solrodor.sfexpressapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvelor.sfim.utils.ViewUtils;

@SuppressLint("ClickableViewAccessibility")
public class ZoomImageView extends View {
    public static final String TAG = "ZoomImageView";
    /**
     * Updated from the layout size only when the bounds change; the draw methods rely on these
     * values being set.
     */
    private int viewWidth;
    private int viewHeight;

    //图片当前显示宽度
    private float contentWidth;

    /**
     * Displayed image size in view pixels, as left by the last draw. Drag limits and centering
     * compare it with the view size.
     */
    private float contentHeight;

    //图片矩阵
    private Matrix matrix; //关于view坐标系

    //记录图片初始化比例
    private float fitScale;

    //当前缩放比例
    private float scale;

    //记录图片偏移量，用于实现手指拖动
    private float offsetX;
    /**
     * offsetX and offsetY are the image's top-left corner in view coordinates, so they are 0 or
     * negative on any axis where the image overflows the view.
     */
    private float offsetY;

    /**
     * Movement of the current drag step since the last MOVE. It is set to 0 on any axis where it
     * would expose the view background.
     */
    private float dragX;
    private float dragY;

    //缩放比例
    private float pinchRatio;

    //缩放上次手指间距
    private double lastSpan;

    //支持双指缩放和双击图像恢复图像重置
    private float midX;      //手指中点x坐标
    /**
     * Midpoint of the two fingers; drawScaled keeps this point fixed while zooming.
     */
    private float midY;      //手指中点y坐标

    //用于检测双击动作事件
    private long firstClickTime = 0;   //用于计录第一次触发时间
    /**
     * A second tap counts as a double tap only when it comes within 300 ms of the first.
     */
    private long secondClickTime = 0;  //用于记录第二次触发时间

    private Bitmap imageBitmap;

    private Handler handler;

    //单指拖动
    private float lastTouchX = -1.0f;
    /**
     * -1 marks that no drag is in progress; the next single-finger MOVE takes its position as the
     * start.
     */
    private float lastTouchY = -1.0f;

    //是否已经放大了
    private boolean zoomedIn = false;

    //是否是双击放大产生的
    private boolean doubleTapMode = false;
    /**
     * Value of zoomedIn seen by the previous onDraw, so a double-tap zoom is applied only on the
     * draw where zoomedIn first becomes true.
     */
    private boolean lastZoomedIn = false;

    //双击计数器
    private int tapCount = 0;

    /**
     * 1 is fit to view, 2 pinch out, 3 pinch in, 4 drag, and 5 double-tap zoom; onDraw selects the
     * drawing method from it.
     */
    private int touchState = 1;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    //返回两个触屏点之间的距离
    private double getFingerDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    //发送状态
    private void sendStateMessage(int zoom) {
        // what is 1 when the image returns to its fitted size and 2 when it is zoomed.
        Message message = new Message();
        message.what = zoom;
        handler.sendMessage(message);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null) {
            return;
        }
        //双击要放大的话优先级最高
        if (doubleTapMode && zoomedIn && !lastZoomedIn) {
            // Only a resting or dragging state is overridden, so an active pinch keeps its own
            // state.
            if (touchState == 1 || touchState == 4) {
                touchState = 5;
            }
        }
        if (zoomedIn) {
            lastZoomedIn = true;
        } else {
            lastZoomedIn = false;
        }
        //触摸状态为无操作的时候，居中显示
        switch (touchState) {
            case 1:
                drawFitToView(canvas);
                break;
            case 2: //放大
            case 3: //缩小
            case 5: //双击放大
                drawScaled(canvas);
                break;
            case 4:// 拖动中
                drawTranslated(canvas);
                break;
            default:
                // Any other value redraws with the matrix left by the previous draw.
                canvas.drawBitmap(imageBitmap, matrix, null);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    private void updateMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageBitmap == null) {
            return false;
        }

        // While zoomed, the parent is told not to intercept touches, so drags reach this view
        // instead of a scrolling parent. At the fitted size the parent may take them again.
        if (!ViewUtils.floatEquals(fitScale, scale)) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            this.getParent().requestDisallowInterceptTouchEvent(false);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (firstClickTime != 0) {
                    // A down more than 300 ms after the first tap starts a new tap sequence.
                    if (System.currentTimeMillis() - firstClickTime > 300) {
                        tapCount = 0;
                    }
                }
                tapCount++;
                if (tapCount == 1) {
                    firstClickTime = System.currentTimeMillis();
                    // The first tap only records its time; returning here skips the redraw at the
                    // end.
                    return true;
                } else if (tapCount == 2) {
                    secondClickTime = System.currentTimeMillis();
                    if (secondClickTime - firstClickTime < 300) {
                        if (zoomedIn) {
                            touchState = 1;
                            zoomedIn = false;
                            lastZoomedIn = false;
                            sendStateMessage(1);
                            doubleTapMode = false;
                            Log.i(TAG, "scale1");
                        } else {
                            // Double-tap zoom sets an absolute scale of 2 regardless of fitScale,
                            // and drawScaled then lays it out.
                            scale = 2;
                            touchState = 5;
                            sendStateMessage(2);
                            zoomedIn = true;
                            doubleTapMode = true;
                        }
                        // break leads to the invalidate after the switch, so the new state is
                        // drawn.
                        break;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The starting distance for pinch ratios is taken when the second finger
                    // lands.
                    lastSpan = getFingerDistance(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                //单指拖动
                if (event.getPointerCount() == 1) {
                    float xT = event.getX();
                    float yT = event.getY();
                    if (ViewUtils.floatEquals(lastTouchX, -1.0f) && ViewUtils.floatEquals(lastTouchY, -1.0f)) {
                        lastTouchX = xT;
                        lastTouchY = yT;
                    }
                    // Any single-finger move, CANCEL included, switches to drag drawing.
                    touchState = 4;
                    dragX = xT - lastTouchX;
                    dragY = yT - lastTouchY;

                    // 判断图像是否能够移动
                    //拖动后图片边缘会离开视图边界时就不让拖动
                    if (offsetX + dragX > 0 || contentWidth < viewWidth - (offsetX + dragX)) {
                        dragX = 0;
                    }
                    //图像越界，禁止拖动
                    if (offsetY + dragY > 0 || contentHeight < viewHeight - (offsetY + dragY)) {
                        dragY = 0;
                    }
                    invalidate();
                    // The last point is stored after the delta is computed, so each MOVE
                    // contributes only its own step.
                    lastTouchX = xT;
                    lastTouchY = yT;
                    return true;
                }
                //缩小和放大
                if (event.getPointerCount() == 2) {
                    // Zoomed is reported as soon as two fingers move, before the scale is checked.
                    sendStateMessage(2);
                    updateMidpoint(event);
                    double distance = getFingerDistance(event);
                    // Spreading the fingers counts as zooming in; anything else counts as zooming
                    // out.
                    if (distance > lastSpan) {
                        touchState = 2;
                    } else {
                        touchState = 3;
                    }

                    // Scale stays within fitScale to 4 * fitScale. With fitScale 0.5, scale 1.8
                    // and a ratio of 1.25, the result 2.25 is clamped to 2.0. At a limit lastSpan
                    // is not updated, so later ratios compare with the distance where zooming
                    // stopped.
                    if (((touchState == 2) && (scale < fitScale * 4))
                            || ((touchState == 3) && (scale > fitScale))) {
                        pinchRatio = (float) (distance / lastSpan);
                        scale = scale * pinchRatio;
                        if (scale > fitScale * 4) {
                            scale = fitScale * 4;
                        } else if (scale < fitScale) {
                            scale = fitScale;
                        }
                        invalidate();
                        lastSpan = distance;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // getPointerCount still includes the lifting finger, so 2 means one finger
                // remains. Clearing the last touch point keeps that finger's next move from
                // jumping.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1.0f;
                    lastTouchY = -1.0f;
                    // Being back at fitScale counts as not zoomed, and break leads to a redraw in
                    // the fitted state.
                    if (ViewUtils.floatEquals(scale, fitScale)) {
                        //不放大
                        this.zoomedIn = false;
                        sendStateMessage(1);
                        touchState = 1;
                        break;
                    } else {
                        //放大
                        this.zoomedIn = true;
                        sendStateMessage(2);
                        return true;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                lastTouchX = -1.0f;
                lastTouchY = -1.0f;
                // At fitScale the view returns to fitted drawing and redraws. Otherwise the zoomed
                // drawing is kept and no redraw is requested.
                if (ViewUtils.floatEquals(scale, fitScale)) {
                    //不放大
                    this.zoomedIn = false;
                    sendStateMessage(1);
                    touchState = 1;
                } else {
                    //放大
                    this.zoomedIn = true;
                    sendStateMessage(2);
                    return true;
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    //缩放时按当前比例和手指中点重新绘制图片
    private void drawScaled(Canvas canvas) {
        try {
            // The matrix is rebuilt on each draw, scaling first and then translating, so the
            // offsets are in view pixels.
            matrix.reset();
            matrix.postScale(scale, scale);
            float width = imageBitmap.getWidth() * scale;
            float height = imageBitmap.getHeight() * scale;
            float leftDis = 0.0f;
            float topDis = 0.0f;
            //如果宽小于屏幕宽度，则水平居中
            if (contentWidth < viewWidth) {
                leftDis = (viewWidth - width) / 2;
            } else {
                //否则偏移量取放大后偏移位置，并限制在视图边界内
                leftDis = offsetX * pinchRatio + midX * (1 - pinchRatio);
                if (leftDis > 0) {
                    leftDis = 0;
                } else if (viewWidth - leftDis > width) {
                    leftDis = viewWidth - width;
                }
            }
            //如果高度小于屏幕高度，则垂直居中
            if (contentHeight < viewHeight) {
                topDis = (viewHeight - height) / 2;
            } else {
                topDis = offsetY * pinchRatio + midY * (1 - pinchRatio);
                if (topDis > 0) {
                    topDis = 0;
                } else if (viewHeight - topDis > height) {
                    topDis = viewHeight - height;
                }
            }
            matrix.postTranslate(leftDis, topDis);
            // The new layout is written back so later drags and scales start from it.
            offsetX = leftDis;
            offsetY = topDis;
            contentWidth = width;
            contentHeight = height;
            canvas.drawBitmap(imageBitmap, matrix, null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    //这个方法是在拖动时触发，在当前缩放比例上叠加拖动的位移。
    private void drawTranslated(Canvas canvas) {
        try {
            matrix.reset();
            // dragX and dragY were already limited in onTouchEvent against these same offsets.
            float translatedX = dragX + offsetX;
            float translatedY = dragY + offsetY;
            //先持续设置单指触碰的放大倍数，然后再进行位移
            matrix.postScale(scale, scale);
            matrix.postTranslate(translatedX, translatedY);
            offsetX = translatedX;
            offsetY = translatedY;
            canvas.drawBitmap(imageBitmap, matrix, null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // On a drawing error the view falls back to fitted drawing on the next frame.
            touchState = 1;
            invalidate();
        }
    }

    //drawFitToView方法将图片等比例缩放到视图内并居中显示。
    private void drawFitToView(Canvas canvas) {
        if (imageBitmap != null) {
            float scaleFactor;
            float offX;
            float offY;
            matrix.reset();
            int imageW = imageBitmap.getWidth();
            int imageH = imageBitmap.getHeight();

            //如果图片宽度和高度都小于了屏幕的高度和宽度，则不缩放图片，直接位移
            if (imageW <= viewWidth && imageH <= viewHeight) {
                offX = (viewWidth - imageBitmap.getWidth()) / 2f;
                offY = (viewHeight - imageBitmap.getHeight()) / 2f - 60;
                matrix.postTranslate(offX, offY);
                offsetX = offX;
                offsetY = offY;

                fitScale = 1.0f;
                scale = fitScale;
                contentWidth = imageW;
                contentHeight = imageH;
            } else {
                // Fits by the axis whose image-to-view size ratio is larger. The other axis is
                // centred and fits inside the view.
                if ((long) imageW * viewHeight > (long) imageH * viewWidth//比例大的话要先匹配。
                        ) {
                    scaleFactor = viewWidth / (imageW * 1.0f);
                    //放大缩小
                    matrix.postScale(scaleFactor, scaleFactor);

                    offY = (viewHeight - imageH * scaleFactor) / 2f;
                    matrix.postTranslate(0, offY);
                    offsetY = offY;
                } else {
                    //按高度匹配的缩放比例
                    scaleFactor = viewHeight / (imageH * 1.0f);
                    //放大缩小
                    matrix.postScale(scaleFactor, scaleFactor);
                    offX = (viewWidth - imageW * scaleFactor) / 2f;
                    matrix.postTranslate(offX, 0);
                    offsetX = offX;
                }
                // fitScale becomes the zoom floor and the base of the 4x ceiling in onTouchEvent.
                fitScale = scaleFactor;

                scale = fitScale;
                contentWidth = imageW * fitScale;
                contentHeight = imageH * fitScale;
            }
            canvas.drawBitmap(imageBitmap, matrix, null);
        }
    }

    /**
     * postInvalidate may be called from any thread. The next draw uses the current touchState and
     * fits the image if that state is 1.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
        postInvalidate();
    }

    /**
     * Receives zoom-state messages from sendStateMessage; it needs a non-null value before zoom
     * gestures.
     */
    public void sethandler(Handler handler) {
        this.handler = handler;
    }

}
