/*
 * Hosts a calendar view (first child) and a list (second child) and turns vertical drags into two
 * kinds of motion. In scroll mode, the list slides over the calendar between one row and the full
 * calendar height, while the calendar shifts so the selected row stays on top. On release, a fling
 * or the halfway point chooses open or folded, and a Scroller finishes the move through
 * computeScroll. A downward drag in month-simple, or an upward drag in month-detail, instead
 * stretches the calendar's own height, and a short ValueAnimator settles it. onInterceptTouchEvent
 * picks the mode per gesture, onTouchEvent carries it out, and onMeasure and onLayout rebuild
 * positions from the state read back from the calendar view.
 */
package com.ixvelor.sfim.schedule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.schedule.item.CalendarStateTypes;

/**
 * 日程日历布局
 */
public class ScheduleCalendarLayout extends FrameLayout {

    private static final String TAG = "ScheduleCalendarLayout";

    /**
     * Overwritten from the calendar view on every measure and every intercepted event, so the view
     * holds the authoritative state.
     */
    private int mCalendarState = CalendarStateTypes.WEEK;//当前日历的状态
    /**
     * Chosen once per gesture when the drag is intercepted; selects stretch handling over scroll
     * handling in onTouchEvent.
     */
    private boolean isStretchCalendar;//日历是否可伸缩
    private boolean isTouchListView;//是否触摸在LISTVIEW上

    private VelocityTracker mVelocityTracker;
    /**
     * State in effect before a stretch began, so the release can tell whether the state really
     * changed.
     */
    private int mLastCalendarState;

    /**
     * Stretch settle time in milliseconds.
     */
    private static final  int STRETCH_ANIM_DURATION=100;
    private static final int DIRECTION_DOWN = -1;
    private static final int DIRECTION_UP = 1;
    /**
     * Milliseconds an auto scroll takes to cover the full maxDistance; shorter moves scale down
     * proportionally.
     */
    private static final float AUTO_MOVE_SPEED = 600;

    /**
     * Velocity is computed per 1000 ms (pixels per second), and a vertical speed above 2000 counts
     * as a fling.
     */
    private static final int MOVE_SPEED_UNIT = 1000;
    private static final float MAX_MOVE_SPEED = 2000;
    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1. It starts fast and settles slowly; for example,
     * f(0.5) = 0.96875.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t-=1.0f;
            return t*t*t*t*t+1.0f;
        }
    };

    /**
     * Distance between the open and folded list positions: calendar height minus one row height.
     */
    private int maxDistance;
    /**
     * True while the Scroller is running. During that time every touch is intercepted and drag
     * moves are ignored.
     */
    private boolean isSilde=false;

    private ScrollerCompat mScroller;
    /**
     * Scroller Y from the previous frame. Scrolls start at 0, so the difference gives a per-frame
     * delta.
     */
    private int mOldTouchY = 0;
    // 日历控件高度
    private int mCalendarHeight;
    // 日历单行高度
    private int mCalendarItemHeight;

    private ScheduleCalendarView mCalendarView;
    private ViewGroup mListView;

    /**
     * List offset applied in onLayout. onMeasure sets it from the state, and computeScroll sets it
     * from the list's current top.
     */
    private int mListViewTop;

    // 上一次触摸的Y坐标
    private float mTouchY;

    private float mTouchX;


    private float mMinMoveDistance;


    private float mMaxVelocity;

    /**
     * Id of the first pointer at ACTION_DOWN, used to read that pointer's velocity.
     */
    private int mPotionerId;

    /**
     * When open, the detail state lifts the list by the filter height; it only takes effect at the
     * next measure.
     */
    private boolean isFilterOpen = false;

    private float mDownX;
    private float mDownY;

    public ScheduleCalendarLayout(Context context) {
        super(context);
        init(context);
    }

    public ScheduleCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Touch slop and the maximum fling velocity come from the platform configuration for this
     * screen density.
     */
    private void init(Context context){
        ViewConfiguration configuration=ViewConfiguration.get(context);
        mMaxVelocity=configuration.getScaledMaximumFlingVelocity();
        mMinMoveDistance=configuration.getScaledTouchSlop();

        mScroller = ScrollerCompat.create(context, sInterpolator);

    }



    /**
     * 根据压下的坐标检测日历是否可以缩放
     * @param dy
     */
    private void checkCalendarStretch(float dy){
        // A downward drag in month-simple opens toward month-detail, and an upward drag in
        // month-detail folds back. Any other intercepted drag is handled as a list scroll.
        boolean isOpen = dy > 0 && mCalendarState == CalendarStateTypes.MONTH_SIMPLE;
        boolean isFold = dy < 0 && mCalendarState == CalendarStateTypes.MONTH_DETAIL;
        isStretchCalendar = isOpen || isFold;
        if(isStretchCalendar){
            mLastCalendarState = mCalendarState;
            updateCalendarState(CalendarStateTypes.MONTH_STRETCH);
        }
    }
    /**
     * 检测是否转交事件流
     * @param dy
     * @param dx
     * @return
     */
    private boolean checkIntercept(float dy, float dx) {

        // While the list can still scroll in the drag direction, the list keeps the gesture.
        if(isTouchListView && checkListViewScrollable(dy, mListView)){
            return false;
        }

        // Month-detail is already fully open, so a downward drag is not taken.
        if(dy>0&&mCalendarState==CalendarStateTypes.MONTH_DETAIL){
            return false;
        }


        // The layout takes the gesture only when it is mostly vertical and has moved beyond the
        // touch slop.
        if(Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > mMinMoveDistance){
            return true;
        }
        return false;
    }


    /**
     * 判断是否touch在view上
     * @param view      判断的view
     * @param event
     * @return
     */
    public boolean isTouchOnView(View view,MotionEvent event){
        Rect rect=new Rect();
        view.getHitRect(rect);
        return rect.contains((int)event.getX(), (int)event.getY());
    }


    /**
     * 检查ListView是否可以滚动
     * @param dy
     * @param listView
     * @return
     */
    private boolean checkListViewScrollable(float dy, ViewGroup listView){
        // An empty list is treated as unable to scroll.
        if(listView.getChildAt(0) == null){
            return false;
        }

        // canScrollVertically(-1) reports that earlier content remains, which a downward drag (dy
        // > 0) would reveal. Likewise, +1 reports later content, which an upward drag would
        // reveal.
        if(listView.canScrollVertically(DIRECTION_DOWN) && dy > 0
                || listView.canScrollVertically(DIRECTION_UP) && dy < 0) {
            return true;
        }

        return false;
    }



    private ValueAnimator createValueAnimator(int start,int end){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dy = (int) animation.getAnimatedValue();
                // Each frame passes the animated value's offset from start, not the change since
                // the previous frame. stretchCalendar adds that offset to the current height and
                // clamps the result.
                dy = dy - start;
                stretchCalendar(dy);
            }
        });

        return valueAnimator;
    }



    /**
     * Recycles the velocity tracker; handleCalendarScroll obtains a fresh one on the next event.
     */
    public void cancel(){
        if(mVelocityTracker!=null){
            mVelocityTracker.recycle();
            mVelocityTracker=null;
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child order is fixed: the first child must be the calendar view and the second the
        // list, or these casts fail.
        mCalendarView = (ScheduleCalendarView) getChildAt(0);
        mListView = (ViewGroup) getChildAt(1);

    }

    public void foldToWeek(){
        int from = mListView.getTop();
        // Equals one row height, leaving only the selected week visible. The state switches to
        // WEEK immediately, before the scroll finishes.
        int to = mCalendarHeight - maxDistance;
        startScroll(from, to);
        updateCalendarState(CalendarStateTypes.WEEK);
    }

    /**
     * 返回选中日期的位置坐标
     * @return
     */
    private int[] getCalendarSelectRect() {
        return mCalendarView.getCurSelectPositon();
    }


    /**
     * 获取日历的状态和高度
     *
     */
    private void getCalendarViewData() {
        mCalendarState = mCalendarView.getCalendarState();
        mCalendarHeight = mCalendarView.getMeasuredHeight();
        mCalendarItemHeight = mCalendarView.getCalendarItemHeigth();
        // Reads the measured height, so the result is only meaningful after a measure pass.
        maxDistance = mCalendarHeight - mCalendarItemHeight;
    }

    /**
     * 处理缩放
     * @param ev
     */
    private void handleCalendarStretch(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Incremental: mTouchY was last set by the intercept pass or by the previous move.
                int dy = (int) (ev.getY() - mTouchY);
                mTouchY = ev.getY();
                stretchCalendar(dy);
                break;
            case MotionEvent.ACTION_UP:
                updateCalendarWhenStretchUp();
                break;
        }
    }

    private void handleCalendarScroll(MotionEvent ev) {
        // Created lazily because cancel() releases the tracker at every gesture start and end.
        if(mVelocityTracker == null){
            mVelocityTracker=VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // An auto scroll is already moving the views, so the release only discards the
                // tracker.
                if(isSilde){
                    cancel();
                    break;
                }
                final int potionerId=mPotionerId;
                // Velocity is in pixels per second, capped at the platform's maximum fling
                // velocity.
                mVelocityTracker.computeCurrentVelocity(MOVE_SPEED_UNIT, mMaxVelocity);
                final float yVelocity= VelocityTrackerCompat.getYVelocity(mVelocityTracker, potionerId);
                //fling事件
                if(Math.abs(yVelocity)> MAX_MOVE_SPEED){
                    //下滑
                    if(yVelocity>0){
                        // A downward fling opens to the month view, and an upward fling folds to
                        // the week.
                        openToMonthSimple();
                        cancel();
                        break;
                    }
                    //上滑
                    else{
                        foldToWeek();
                        cancel();
                        break;
                    }
                }
                // The result is 0 when fully open and -maxDistance when folded. For example, with
                // a 600 px calendar and 100 px rows, maxDistance is 500; a list top of 400 gives
                // deltaY = -200, and 200 < 250 opens the month view.
                int deltaY = mListView.getTop() - mCalendarHeight;
                if(Math.abs(deltaY) < maxDistance / 2){
                    //展开月视图
                    openToMonthSimple();

                }else{
                    //收起周视图
                    foldToWeek();
                }

                cancel();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moves are ignored while the Scroller is animating.
                if(isSilde){
                    break;
                }
                float y = ev.getY();
                float x = ev.getX();
                int dy = (int) (y - mTouchY);
                mTouchY = y;
                mTouchX = x;

                if(dy == 0){
                    break;
                }

                scrollCalendarOrList(dy);
                break;
        }
    }

    /**
     * 缩放日历
     * @param dy
     */
    private void stretchCalendar(int dy) {
        int stretchHeight = mCalendarView.getStretchHeight();
        int monthSimpleHeight = mCalendarView.getMonthSimpleHeight();
        int monthDetailHeight = mCalendarView.getMonthDetailHeight();
        stretchHeight += dy;
        // Clamps to the range from the month-simple height to the month-detail height.
        if (stretchHeight < monthSimpleHeight) {
            stretchHeight = monthSimpleHeight;
        }else if(stretchHeight > monthDetailHeight){
            stretchHeight = monthDetailHeight;
        }
        mCalendarView.updateStretchHeight(stretchHeight);
        // false redraws the view without refreshing its items; items are refreshed once the
        // stretch settles.
        mCalendarView.freshView(false);
    }


    /**
     * 更新日历状态
     * @param state
     */
    private void updateCalendarState(int state){
        mCalendarState = state;
        mCalendarView.setCalendarState(state);
    }

    private void updateCalendarWhenStretchUp() {

        int stretchHeight = mCalendarView.getStretchHeight();
        int monthSimpleHeight = mCalendarView.getMonthSimpleHeight();
        int monthDetailHeight = mCalendarView.getMonthDetailHeight();
        int state;
        int endHeight;
        boolean isShowAnim;
        boolean isFreshItem;

        // Release snaps to whichever end is nearer. With heights of 300 and 600, the midpoint is
        // 450, so releasing at 460 settles in detail.
        int midHeight = (monthSimpleHeight + monthDetailHeight) / 2;

        if(stretchHeight > midHeight){
            state = CalendarStateTypes.MONTH_DETAIL;
            endHeight = monthDetailHeight;
            isShowAnim = true;

        }else{
            state = CalendarStateTypes.MONTH_SIMPLE;
            endHeight = monthSimpleHeight;
            isShowAnim = false;
        }

        // Items refresh only if the final state differs from the one before the stretch. The
        // detail animation plays only when the stretch newly reaches month-detail.
        isFreshItem = state != mLastCalendarState;
        isShowAnim = isFreshItem && isShowAnim;

        final int targetCalendarState = state;
        final boolean isShowAnim1 = isShowAnim;
        final boolean isFreshItem1 = isFreshItem;

        ValueAnimator valueAnimator = createValueAnimator(stretchHeight, endHeight);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The state is committed only after the animation ends, so it stays MONTH_STRETCH
                // throughout the animation.
                updateCalendarState(targetCalendarState);
                mCalendarView.setShowDetailAnim(isShowAnim1);
                mCalendarView.freshView(isFreshItem1);
            }
        });
        valueAnimator.setDuration(STRETCH_ANIM_DURATION);
        valueAnimator.start();

    }

    /**
     * From month-detail, first shrinks to month-simple height and then folds to the week. From
     * month-simple, it folds directly; in other states it does nothing.
     */
    public void clickAutoFoldToSweek() {
        if(mCalendarState == CalendarStateTypes.MONTH_DETAIL){

            // Marked as stretching so that the state reflects that an animation is running.
            updateCalendarState(CalendarStateTypes.MONTH_STRETCH);

            int monthSimpleHeight = mCalendarView.getMonthSimpleHeight();
            int monthDetailHeight = mCalendarView.getMonthDetailHeight();

            ValueAnimator valueAnimator = createValueAnimator(monthDetailHeight, monthSimpleHeight);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    foldToWeek();
                    mCalendarView.freshView(true);
                }
            });

            valueAnimator.setDuration(STRETCH_ANIM_DURATION);
            valueAnimator.start();
        }else if(mCalendarState == CalendarStateTypes.MONTH_SIMPLE){
            foldToWeek();
        }
    }

    public void openToMonthSimple(){

        // The list's target top is the full calendar height, which exposes every row.
        startScroll(mListView.getTop(), mCalendarHeight);
        updateCalendarState(CalendarStateTypes.MONTH_SIMPLE);
    }

    private void startScroll(int from, int to){
        int length = to - from;
        // Duration scales with distance: moving 250 px when maxDistance is 500 takes 600 × 0.5 =
        // 300 ms.
        float seconds = (float) length / maxDistance;
        float duration = AUTO_MOVE_SPEED * seconds;
        // The scroll runs from 0 to length and is applied as deltas in computeScroll, so the
        // views' absolute positions are never set directly.
        mScroller.startScroll(0, 0, 0, length, (int)Math.abs(duration));
        postInvalidate();
    }


    private int getFilterHight(){
        return isFilterOpen ? getContext().getResources().getDimensionPixelSize(R.dimen.schedule_filter_height) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Calendar data is read after super.onMeasure so that the calendar's measured height is
        // current.
        getCalendarViewData();
        switch (mCalendarState) {
            // Week shows one row, month states show the whole calendar, and detail lifts the list
            // by the filter height when the filter is open.
            case CalendarStateTypes.WEEK:
                mListViewTop = mCalendarItemHeight;
                break;
            case CalendarStateTypes.MONTH_SIMPLE:
            case CalendarStateTypes.MONTH_STRETCH:
                mListViewTop = mCalendarHeight;
                break;
            case CalendarStateTypes.MONTH_DETAIL:
                mListViewTop = mCalendarHeight - getFilterHight();
                break;
        }

        // The list is always one row shorter than this layout, so it fills the remaining space
        // when folded to the week.
        mListView.measure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(heightMeasureSpec) - mCalendarItemHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int[] rectCalendarSelect = getCalendarSelectRect();
        if (mCalendarState == CalendarStateTypes.WEEK) {
            // In week state the calendar is moved up so the selected row sits at the top.
            mCalendarView.offsetTopAndBottom(-rectCalendarSelect[1]);
        }
        // FrameLayout positions both children at the same top, and this offset pushes the list
        // below the visible calendar part.
        mListView.offsetTopAndBottom(mListViewTop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Refreshed on each event because state and heights may have changed since the last
        // layout.
        getCalendarViewData();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean intercept = false;
        // Reset on every intercept call. Once this method returns true, later events of the
        // gesture go straight to onTouchEvent, so the choice made on move holds for the rest of
        // the gesture.
        isStretchCalendar = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //记录触摸事件
                mDownX = event.getX();
                mDownY = event.getY();
                // Uses the list's hit rect, which includes its current offset, so the test follows
                // the list as it slides.
                isTouchListView = isTouchOnView(mListView, event);
                cancel();
                mPotionerId=event.getPointerId(0);
                break;
            //移动手指触摸屏幕
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the touch slop check covers the total movement
                // so far.
                float dx = event.getX() - mDownX;//手指移动的X距离
                float dy = event.getY() - mDownY;//手指移动的Y距离
                mTouchX = event.getX();
                mTouchY = event.getY();
                // mTouchY becomes the base for the first delta in onTouchEvent.
                intercept = checkIntercept(dy, dx);
                if(intercept){
                    //如果需要拦截该事件流
                    //检测交互区域是否可以缩放日历
                    checkCalendarStretch(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                isStretchCalendar = false;

                break;
        }
        // While an auto scroll is running, every event is taken from the children.
        return isSilde ||intercept || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(isStretchCalendar){
            handleCalendarStretch(event);
        }else{
            handleCalendarScroll(event);
        }

        // Consumes every event that reaches this method, so the gesture stays here until it ends.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Records the list's live top so that a relayout during or after a scroll keeps the list
        // where it is.
        mListViewTop = mListView.getTop();
        if (mScroller.computeScrollOffset()) {
            isSilde = true;
            int y = mScroller.getCurrY();
            // Converts the Scroller's absolute position into this frame's delta.
            int deltaY = y - mOldTouchY;
            scrollCalendarOrList(deltaY);
            mOldTouchY = y;
            postInvalidate();
        } else {
            // 结束滑动
            mOldTouchY = 0;
            // Clearing the flag re-enables touch-driven scrolling once the animation stops.
            isSilde = false;
        }
    }

    /**
     * Adjusts an offset so that from + offset stays between maxArea (the lower bound) and minArea
     * (the upper bound). For example, from -450 with offset -100 and bounds [-500, 0] returns -50.
     */
    private int getAreaValue(int from, int targetfrom, int maxArea, int minArea){
        int targetTop = from + targetfrom;
        if(targetTop < maxArea){
            targetfrom = maxArea - from;
        }else if(targetTop > minArea){
            targetfrom = minArea - from;
        }
        return targetfrom;
    }

    private void scrollCalendarOrList(int dy) {

        int[] rectCalendarSelect = getCalendarSelectRect();
        int itemHeight = mCalendarView.getCalendarItemHeigth();

        // The calendar moves between top 0 and minus the selected row's y. It stops once that row
        // reaches the top, even if the list keeps moving.
        int offsetCalendar = getAreaValue(mCalendarView.getTop(), dy, -rectCalendarSelect[1], 0);
        // The list's top, measured relative to the calendar height, stays between -(calendar
        // height - row height) and 0. That is, the list sits between one row and the full calendar
        // height.
        int offsetListView = getAreaValue(mListView.getTop() - mCalendarHeight, dy, -(mCalendarHeight - itemHeight), 0);

        if(offsetCalendar != 0){
            ViewCompat.offsetTopAndBottom(mCalendarView, offsetCalendar);
        }

        if(offsetListView != 0){
            ViewCompat.offsetTopAndBottom(mListView, offsetListView);
        }
    }

    public void setFilter(boolean isFilterOpen){
        this.isFilterOpen = isFilterOpen;
    }
}
