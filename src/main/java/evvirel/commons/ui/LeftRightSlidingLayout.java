/*
 * Lays out a menu on the left, an optional panel on the right and a content view above them, and
 * lets the user drag the content sideways to reveal either side. onMeasure takes the children by
 * position and sizes the side views from this layout's width. A ViewDragHelper moves only the
 * content view, and onViewPositionChanged drags the side views along, shrinks the content and
 * grows and fades in the revealed side in step. The open and close methods slide the content to a
 * rest position and set state, which onLayout and applyState use to rebuild positions after a
 * layout change.
 */
package evvirel.commons.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import evvirel.commons.util.Logger2;

/**
 * 菜单和右边详情合并的布局类
 */
public class LeftRightSlidingLayout extends ViewGroup {

    /**
     * Callbacks fire from close, openLeft, openRight and onLayout's reset only when state actually
     * changes, at the start of the slide rather than when it ends.
     */
    public interface DragListener {

        /**
         * 当左侧打开时触发
         */
        void onLeftOpened();

        /**
         * 当右侧打开时触发
         */
        void onRightOpened();

        /**
         * 当打开后关闭时出发
         */
        void onClosed();
    }

    /**
     * Assigned in onMeasure from child positions: the last child is the content, the first is the
     * left view, and the middle one of three is the right view; null before the first measure.
     */
    private View contentView;
    /**
     * Null with only two children, in which case dragging and openRight never move the content
     * left of 0.
     */
    private View rightView;
    private View leftView;
    /**
     * 左边向右拖动时可拉出的距离
     */
    private int leftRange;
    /**
     * 右边向左拖动时可拉出的距离
     */
    private int rightRange;

    /**
     * Where the current gesture went down; reset to the current point when the drag helper starts
     * intercepting on a move, so maxMovement in onTouchEvent counts from there.
     */
    private float downX;
    private float downY;
    /**
     * 左边view的总宽度占 content总宽度的比例
     */
    private final float leftRatio = 0.7f;
    /**
     * 右边view的总宽度占 content总宽度的比例
     */
    private final float rightRatio = 0.3f;
    /**
     * 抽屉当前状态,0-关闭,1-拉出左边,2-拉出右边
     */
    private int state = 0;
    /**
     * 拖动值
     */
    private ViewDragHelper dragHelper;
    /**
     * 缩放值
     */
    private final float scaleReduction = 0.2f;
    /**
     * 左右view缩放比
     */
    private final float halfRatio = 0.5f;
    /**
     * 在拖动事件过程中,content view左滑或右滑的最长距离
     */
    private float maxMovement = 0;

    private Drawable shadow = null;
    private int shadowPadding = 0;

    /**
     * Movement in pixels a gesture must exceed before a zero-velocity release may open a side;
     * smaller releases act like taps and close.
     */
    private int dragThreshold;
    private DragListener dragListener;

    /**
     * Drives the drag: only contentView is captured, its x is clamped to the open ranges, each
     * move restyles all views, and a release picks the position to settle on.
     */
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range is what lets ViewDragHelper start a horizontal drag over the
            // captured view; one value covers both directions, so the larger range is returned.
            return leftRange > rightRange ? leftRange : rightRange;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Side views move by the same dx so they stay attached to the content's layout edges;
            // the left view's right edge stays equal to the content's left.
            leftView.offsetLeftAndRight(dx);
            if (rightView != null)
                rightView.offsetLeftAndRight(dx);

            final float progress;
            // 是否是向左边拉出抽屉,true-拉出左边,false-拉出右边
            boolean leftPull = false;
            // progress runs from 0 to 1 toward the open side. With a 1000px layout (leftRange 700,
            // rightRange 300), left -150 gives 0.5 on the right and left 350 gives 0.5 on the
            // left; left 0 counts as a left pull at progress 0.
            if (left < 0) {
                progress = -left / (float) rightRange;
            } else {
                progress = left / (float) leftRange;
                leftPull = true;
            }

            // Content shrinks from 1 down to 0.8 as progress reaches 1; progress 0.5 gives 0.9.
            float scale = 1 - scaleReduction * progress;
            ViewCompat.setScaleX(contentView, scale);
            ViewCompat.setScaleY(contentView, scale);
            // 当前content宽度
            float contentWidth = contentView.getWidth();
            // 由于content宽高不变，scaleX,scaleY不能改变它的中心位置，所以需要手动改变translationX左右移动
            float shiftX = scaleReduction * contentWidth / 2 * progress;
            // Scaling about the centre insets each side by shiftX, so shifting back toward the
            // open side keeps the visible edge touching the side view. With width 1000 and
            // progress 0.5, shiftX = 0.2*1000/2*0.5 = 50, so a left pull moves the content 50px
            // left and its visible left edge stays at left.
            if (leftPull) {
                ViewCompat.setTranslationX(contentView, -shiftX);
            } else {
                ViewCompat.setTranslationX(contentView, shiftX);
            }

            float leftScale;
            if (leftPull) {
                // The left view starts at half size, pushed 0.5*leftRange to the right and
                // transparent, and reaches its laid-out place at full size and opacity as progress
                // hits 1; with leftRange 700 and progress 0.5 the shift is 175 and the scale 0.75.
                float leftShift = halfRatio * leftRange / 2 * 2 * (1 - progress);
                ViewCompat.setTranslationX(leftView, leftShift);
                leftScale = halfRatio + progress * halfRatio;
                ViewCompat.setScaleX(leftView, leftScale);
                ViewCompat.setScaleY(leftView, leftScale);
                ViewCompat.setAlpha(leftView, progress);
            } else {
                // Mirror of the left case; reached only when left is negative, which the clamp
                // allows only with a right view present.
                float rightShift = halfRatio * rightRange / 2 * 2 * (1 - progress);
                ViewCompat.setTranslationX(rightView, -rightShift);
                leftScale = halfRatio + progress * halfRatio;
                ViewCompat.setScaleX(rightView, leftScale);
                ViewCompat.setScaleY(rightView, leftScale);
                ViewCompat.setAlpha(rightView, progress);
            }

            // Without a shadow only a redraw is needed to show the new transforms.
            if (shadow == null) {
                invalidate();
                return;
            }

            float shadowWidth;
            float contentHeight = contentView.getHeight();
            float shadowHeight;
            float shadowLeft;
            if (leftPull) {
                shadowWidth = contentWidth * scale;
                shadowHeight = scale * contentHeight;
                // The shadow follows the visible content rectangle: layout left plus the scale
                // inset, minus the translation. For left 350, width 1000 and scale 0.9 this is 350
                // + 50 - 50 = 350, before padding is subtracted.
                shadowLeft = (left - shiftX + (contentWidth - shadowWidth) / 2) - shadowPadding;
            } else {
                shadowWidth = contentWidth * scale;
                shadowHeight = scale * contentHeight;
                shadowLeft = (left + shiftX + (contentWidth - shadowWidth) / 2) - shadowPadding;
            }

            // Scaling is about the centre with no vertical translation, so the shadow is centred
            // vertically; padding then enlarges the box by shadowPadding on every side.
            float shadowTop = (contentHeight - shadowHeight) / 2 - shadowPadding;
            shadowWidth += shadowPadding * 2;
            shadowHeight += shadowPadding * 2;
            shadow.setBounds((int) shadowLeft, (int) shadowTop, (int) (shadowLeft + shadowWidth),
                    (int) (shadowTop + shadowHeight));
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float vx, float vy) {
            // A rightward fling opens the left side if the content is right of 0, and a leftward
            // fling opens the right side if there is one. At zero velocity a side opens only when
            // the gesture moved past dragThreshold and the content is at least half its range out;
            // every other case closes. With leftRange 700, a still release at 400 after real
            // movement opens the left; at 300, or after a tap-sized movement, it closes.
            int left = contentView.getLeft();
            if (vx > 0) {
                if (left > 0) {
                    openLeft();
                    return;
                }
            } else if (vx < 0) {
                if (left <= 0 && rightView != null) {
                    openRight();
                    return;
                }
            } else if (left > 0) {
                if (maxMovement > dragThreshold && left >= leftRange / 2) {
                    openLeft();
                    return;
                }
            } else if (maxMovement > dragThreshold && -left >= rightRange / 2) {
                openRight();
                return;
            }

            close();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content within [-rightRange, leftRange], or [0, leftRange] without a right
            // view.
            if (left > leftRange) {
                return leftRange;
            }
            if (rightView == null) {
                if (left < 0)
                    return 0;
            } else {
                if (left < -rightRange) {
                    return -rightRange;
                }
            }
            return left;
        }
    };

    public LeftRightSlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftRightSlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sensitivity 1 keeps the helper's normal slop; the minimum velocity of 400dp/s in pixels
        // makes slower releases arrive as zero velocity in onViewReleased.
        dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
        float density = context.getResources().getDisplayMetrics().density;
        dragHelper.setMinVelocity(density * 400);
        //确定微动的边界值. 如果在此值内,则认为是点击
        dragThreshold = (int) (3 * density + 0.5F);
        // ViewGroups skip draw() by default; this keeps the override below running so the shadow
        // and content get painted.
        setWillNotDraw(false);


    }
    /**
     * 对于视图的改动
     */
    private void applyState() {
        // Each branch sets the transforms onViewPositionChanged would produce at progress 0
        // (closed) or 1 (state 1 left, state 2 right), so views placed directly by onLayout look
        // the same as after a drag.
        if (state == 0) {
            ViewCompat.setScaleX(contentView, 1);
            ViewCompat.setScaleY(contentView, 1);
            final int width = contentView.getWidth();
            ViewCompat.setTranslationX(contentView, 0);

            // Both side views are hidden: half size, pushed toward the content by half their range
            // and transparent; the shadow matches the unscaled content plus padding.
            float leftShift = halfRatio * leftRange / 2 * 2;
            ViewCompat.setTranslationX(leftView, leftShift);
            ViewCompat.setScaleX(leftView, halfRatio);
            ViewCompat.setScaleY(leftView, halfRatio);
            ViewCompat.setAlpha(leftView, 0);

            if (rightView != null) {
                float rightShift = halfRatio * rightRange / 2 * 2;
                ViewCompat.setTranslationX(rightView, -rightShift);
                ViewCompat.setScaleX(rightView, halfRatio);
                ViewCompat.setScaleY(rightView, halfRatio);
                ViewCompat.setAlpha(rightView, 0);
            }

            if (shadow != null) {
                int shadowHeight = contentView.getHeight();
                float shadowLeft = 0;
                float shadowTop = 0;
                float shadowWidth = width;
                float shadowHeight1 = shadowHeight;

                shadowLeft -= shadowPadding;
                shadowTop -= shadowPadding;
                shadowWidth += shadowPadding * 2;
                shadowHeight1 += shadowPadding * 2;
                shadow.setBounds((int) shadowLeft, (int) shadowTop,
                        (int) (shadowLeft + shadowWidth), (int) (shadowTop + shadowHeight1));
            }
        } else if (state == 1) {
            // Content at 0.8, moved left by 0.1 of its width, so its visible left edge stays at
            // its layout left, which onLayout set to leftRange; the shadow left is therefore
            // leftRange.
            ViewCompat.setScaleX(contentView, 1 - scaleReduction);
            ViewCompat.setScaleY(contentView, 1 - scaleReduction);
            final float width = contentView.getWidth();
            ViewCompat.setTranslationX(contentView, -(scaleReduction * width / 2));

            ViewCompat.setTranslationX(leftView, 0);
            ViewCompat.setScaleX(leftView, 1);
            ViewCompat.setScaleY(leftView, 1);
            ViewCompat.setAlpha(leftView, 1);

            if (rightView != null) {
                float rightShift = halfRatio * rightRange / 2 * 2;
                ViewCompat.setTranslationX(rightView, -rightShift);
                ViewCompat.setScaleX(rightView, halfRatio);
                ViewCompat.setScaleY(rightView, halfRatio);
                ViewCompat.setAlpha(rightView, 0);
            }
            if (shadow != null) {
                final float shadowHeight = (float) contentView.getHeight();
                float shadowLeft = 0;
                float shadowTop = (shadowHeight - (shadowHeight * (1 - scaleReduction))) / 2;
                float shadowWidth = width * (1 - scaleReduction);
                float shadowHeight1 = shadowHeight * (1 - scaleReduction);

                shadowLeft += leftRange;
                shadowLeft -= shadowPadding;
                shadowTop -= shadowPadding;
                shadowWidth += shadowPadding * 2;
                shadowHeight1 += shadowPadding * 2;
                shadow.setBounds((int) shadowLeft, (int) shadowTop,
                        (int) (shadowLeft + shadowWidth), (int) (shadowTop + shadowHeight1));
            }
        } else if (state == 2) {
            ViewCompat.setScaleX(contentView, 1 - scaleReduction);
            ViewCompat.setScaleY(contentView, 1 - scaleReduction);
            final float width = contentView.getWidth();
            // With width 1000 and rightRange 300, content laid out at -300 shows from -300 + 100 +
            // 100 = -100 to 700, where the right view begins; the shadow left below uses the same
            // sum.
            final float shift = scaleReduction * width / 2;
            ViewCompat.setTranslationX(contentView, shift);

            float leftShift = halfRatio * leftRange / 2 * 2;
            ViewCompat.setTranslationX(leftView, leftShift);
            ViewCompat.setScaleX(leftView, halfRatio);
            ViewCompat.setScaleY(leftView, halfRatio);
            ViewCompat.setAlpha(leftView, 0);

            if (rightView != null) {
                ViewCompat.setTranslationX(rightView, 0);
                ViewCompat.setScaleX(rightView, 1);
                ViewCompat.setScaleY(rightView, 1);
                ViewCompat.setAlpha(rightView, 1);
            }
            if (shadow != null) {
                int shadowHeight = contentView.getHeight();
                float shadowWidth = width * (1 - scaleReduction);
                float shadowHeight1 = shadowHeight * (1 - scaleReduction);
                float shadowLeft = -rightRange + shift + (width - shadowWidth) / 2;
                float shadowTop = (shadowHeight - shadowHeight1) / 2;

                shadowLeft -= shadowPadding;
                shadowTop -= shadowPadding;
                shadowWidth += shadowPadding * 2;
                shadowHeight1 += shadowPadding * 2;
                shadow.setBounds((int) shadowLeft, (int) shadowTop,
                        (int) (shadowLeft + shadowWidth), (int) (shadowTop + shadowHeight1));
            }
        }
    }

    /**
     * 关闭抽屉
     */
    public void close() {
        if (contentView != null) {
            // smoothSlideViewTo returns true while movement remains, and the posted frame makes
            // computeScroll continue the slide. State and listener change at once, before the
            // slide ends.
            if (dragHelper.smoothSlideViewTo(contentView, 0, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        }
        if (state != 0) {
            state = 0;
            if (dragListener != null)
                dragListener.onClosed();
        }
    }

    /**
     * 打开左抽屉
     */
    public void openLeft() {
        // Before the first measure contentView is null, so only state is recorded and onLayout
        // places the views from it.
        if (contentView != null) {
            if (dragHelper.smoothSlideViewTo(contentView, leftRange, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        }
        if (state != 1) {
            state = 1;
            if (dragListener != null) {
                dragListener.onLeftOpened();
            }
        }
    }

    /**
     * 打开右抽屉
     */
    public void openRight() {
        if (contentView != null) {
            // With no right view the call changes nothing once the content exists.
            if (rightView == null)
                return;
            if (dragHelper.smoothSlideViewTo(contentView, -rightRange, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        }
        if (state != 2) {
            state = 2;
            if (dragListener != null)
                dragListener.onRightOpened();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the helper's slide, which moves contentView and fires
        // onViewPositionChanged; a new frame is posted until it settles.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // drawChild skips the content, so this draws the side views, then the shadow over them,
        // then the content on top by calling the base drawChild directly.
        super.draw(canvas);

        if (shadow != null) {
            shadow.draw(canvas);
        }

        super.drawChild(canvas, contentView, getDrawingTime());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Returning false keeps the normal pass from painting the content under the shadow.
        if (child == contentView) {
            return false;
        }

        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        //获取动作类型
        final int action = event.getAction();
        float x;
        float y;
        boolean shouldIntercept = false;
        //判断动作类型
        switch (action){
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                downX = x;
                downY = y;
                maxMovement = 0;
                // A press on the content while a side is open is taken at once, so the content's
                // own children do not get it; when closed, interception waits for the drag helper.
                shouldIntercept = dragHelper.isViewUnder(contentView, (int) event.getX(), (int) event.getY()) && state != 0;
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                // Past the touch slop, a move whose vertical part exceeds half the horizontal is
                // left to the children, e.g. dx 20 and dy 12 (12 > 10); this returns before the
                // drag helper sees the move.
                if (dx > dragHelper.getTouchSlop() && dy > dx * 0.5f) {
                    return false;
                }
                break;
            default:
                break;
        }
        boolean intercept;
        try {
            intercept = dragHelper.shouldInterceptTouchEvent(event);
            if (intercept)
                if (action == MotionEvent.ACTION_MOVE) {
                    // Once the helper starts a drag mid-gesture, distances in onTouchEvent are
                    // measured from this point.
                    downX = event.getX();
                    downY = event.getY();
                }
        } catch (ArrayIndexOutOfBoundsException e) {
            // If the helper throws, the event is not intercepted and the error is only logged.
            intercept = false;
            Logger2.error(LeftRightSlidingLayout.class, "internal bug in ViewDragHelper,this bug can be ignored in most cases.", e);
        }

        return intercept || shouldIntercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //当布局改变时
        if (changed) {
            // A changed layout rebuilds positions from state: closed puts the left view just left
            // of 0 and the right view after the content; state 1 puts the content at the left
            // view's width, which onMeasure fixed to leftRange; state 2 puts the content at
            // -rightRange. applyState then sets the matching transforms.
            switch (state) {
                case 0:
                    leftView.layout(-leftView.getMeasuredWidth(), 0, 0, leftView.getMeasuredHeight());
                    contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                    if (rightView != null)
                        rightView.layout(contentView.getMeasuredWidth(), 0, contentView.getMeasuredWidth() + rightView.getMeasuredWidth(), rightView.getMeasuredHeight());
                    break;
                case 1:
                    //切换到左边打开状态
                    leftView.layout(0, 0, leftView.getMeasuredWidth(), leftView.getMeasuredHeight());
                    contentView.layout(leftView.getMeasuredWidth(), 0, leftView.getMeasuredWidth() + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                    if (rightView != null)
                        rightView.layout(contentView.getRight(), 0, contentView.getRight() + rightView.getMeasuredWidth(), rightView.getMeasuredHeight());
                    break;
                case 2:
                    //切换到右边打开状态
                    leftView.layout(-leftView.getMeasuredWidth() - rightRange, 0, -rightRange, leftView.getMeasuredHeight());
                    contentView.layout(-rightRange, 0, -rightRange + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                    if (rightView != null)
                        rightView.layout(contentView.getRight(), 0, contentView.getRight() + rightView.getMeasuredWidth(), rightView.getMeasuredHeight());
                    break;
                default:
                    break;
            }

            applyState();
        } else {
            //当布局没变时
            leftView.layout(leftView.getLeft(), leftView.getTop(), leftView.getRight(), leftView.getBottom());
            contentView.layout(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
            if (rightView != null)
                rightView.layout(rightView.getLeft(), rightView.getTop(), rightView.getRight(), rightView.getBottom());
        }
        // 没有右侧view却处于右侧打开状态时，恢复为关闭状态
        if (rightView == null && state == 2) {
            leftView.layout(-leftView.getMeasuredWidth(), 0, 0, leftView.getMeasuredHeight());
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            // onClosed fires here even though close() is not called.
            state = 0;
            applyState();
            if (dragListener != null) {
                dragListener.onClosed();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // widthMeasureSpec表示的是width+mode，我们将其转换成实际的mode
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // UNSPECIFIED is rejected because the ranges come from this layout's measured width.
        if (widthMode == MeasureSpec.UNSPECIFIED
            || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException(
                "LeftRightSlidingLayout can not run at 'MeasureSpec.UNSPECIFIED' mode.");
        }
        int count = getChildCount();
        //根据子View的数量决定值
        if (count == 2) {
            leftView = getChildAt(0);
            rightView = null;
            contentView = getChildAt(1);
        } else if (count == 3) {
            leftView = getChildAt(0);
            rightView = getChildAt(1);
            contentView = getChildAt(2);
        } else {
            throw new IllegalStateException("LeftRightSlidingLayout can only has only 2 or 3 children.");
        }

        // The base measure takes the spec sizes as this view's size, which the ranges below depend
        // on; with width 1080, leftRange is 756 and rightRange 324.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        leftRange = (int) (getMeasuredWidth() * leftRatio);
        rightRange = (int) (getMeasuredWidth() * rightRatio);

        // Content gets the same specs as this layout; side views get exactly their range as width
        // so the open positions line up.
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        //左侧view宽度固定为leftRange
        leftView.measure(MeasureSpec.makeMeasureSpec(leftRange, MeasureSpec.EXACTLY), heightMeasureSpec);

        if (rightView != null)
            rightView.measure(MeasureSpec.makeMeasureSpec(rightRange, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press off the content is not consumed, so the rest of that gesture does not
                // come here.
                if (!dragHelper.isViewUnder(contentView, (int) event.getX(), (int) event.getY()))
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // maxMovement keeps the largest single-axis distance from the down point over the
                // gesture.
                float movement = dx > dy ? dx : dy;
                if (movement > maxMovement) {
                    maxMovement = movement;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Pushing past the threshold makes a cancelled drag's zero-velocity release settle
                // by the half-range rule instead of closing as a tap.
                maxMovement = dragThreshold + 1;
                break;
            default:
                break;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            Logger2.error(LeftRightSlidingLayout.class, "internal bug in ViewDragHelper,this bug can be ignored in most cases.", e);
        }

        // Every other event is consumed so moves and the release keep arriving.
        return true;
    }


    /**
     * A null listener is allowed; every notification checks for it.
     */
    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }
}
