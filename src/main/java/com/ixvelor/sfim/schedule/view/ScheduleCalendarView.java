/*
 * Lays out a month grid of day cells, seven columns by six rows, built from a list of beans
 * through an adapter. setData stores the list with the current year, month and selected day.
 * setItem then asks the adapter for each cell, highlights the cell whose day and month match, and
 * attaches click handlers. onMeasure picks a cell height from the calendar state, and onLayout
 * places child i at row i/7, column i%7. Horizontal drags are intercepted and fed to a
 * GestureDetector, whose onFling reports left or right moves; cell taps move the highlight, notify
 * the item listener and, in state 2, ask the parent ScheduleCalendarLayout to fold.
 */
package com.ixvelor.sfim.schedule.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import evvirel.commons.util.DensityUtils;
import com.ixvelor.sfim.NimApplication;
import evvirel.commons.util.DisplayUtils;
import com.ixvelor.sfim.schedule.adapter.ICalendarAdapter;
import com.ixvelor.sfim.schedule.bean.ScheduleCalendarBean;
import com.zenrinex.avchat.R;

import java.util.List;

public class ScheduleCalendarView extends ViewGroup implements GestureDetector.OnGestureListener, ICalendarView {
    private static final String TAG = "ScheduleCalendarView";
    // 日历状态
    public int mCalendarState = 0;
    private ICalendarAdapter mAdapter;
    /**
     * Rows are fixed at six, so the measured grid height is always mItemHeight times six.
     */
    private static int ROW_NUM = 6;
    /**
     * Heights in dp; getRedundantHeight converts them to pixels before subtracting them from the
     * screen height.
     */
    private static final int SCHEDULE_ACTIONBAR_HEIGHT = 48;
    private static final int SCHEDULE_WEEK_HEIGHT = 22;
    private static final int SCHEDULE_CLASSIFY_HEIGHT = 40;
    private static final int FOOTER_TAB_HEIGHT = 46;
    private int mItemHeight;
    private int mItemWidth;
    private GestureDetector mGestureDetector;
    private float mDownX;
    private float mDownY;
    /**
     * Touch slop in pixels: a horizontal drag past it is intercepted, and onFling needs it before
     * reporting a move.
     */
    private int moveMinDistance;
    private List<ScheduleCalendarBean> mList;
    private int mScreenWidth;
    /**
     * Holds the scaled minimum fling velocity, which onFling compares against the horizontal
     * distance in pixels from the down point.
     */
    private int mGestureMinDistance;
    private int mCurYear;
    private int mCurMonth;
    /**
     * Child and list index of the highlighted cell, or -1 when no cell matches the selected day
     * and month.
     */
    private int mSelectPostion = -1;
    private int mCurSelectDay = -1;
    private OnItemClickListener mItemClickListener;
    private OnGestureListener mGestureListener;
    /**
     * When true, getRedundantHeight also subtracts the footer tab height, which shrinks the
     * detail-mode cells.
     */
    private boolean isThirdLine = false;
    private static int COL_NUM = 7;
    private int monthSimpleHeight;
    private int monthDetailHeight;
    /**
     * Starts equal to monthSimpleHeight in init and changes only through updateStretchHeight; used
     * when the state is 3.
     */
    private int monthStretchHeight;
    private boolean isShowDetailAnim = true;

    public ScheduleCalendarView(Context context) {
        this(context, null);
    }

    public ScheduleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own draw pass by default; this turns it back on.
        setWillNotDraw(false);
        init(context);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // 判断手势方向
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e2 == null) {
            return false;
        }
        boolean flag = false;//手势合法性判断
        // The distance is measured from the down point stored in onInterceptTouchEvent, not from
        // e1; a positive x means the finger moved left.
        float x = mDownX - e2.getX();
        float y = mDownY - e2.getY();
        float absX = Math.abs(x);
        float absY = Math.abs(y);
        // Only horizontal-dominant gestures count: down at x=300 and up at x=100 gives x=200,
        // which leads to onLeftMove if 200 exceeds both thresholds.
        if (absX > absY && absX > mGestureMinDistance) {   //X轴上的滚动距离大于Y轴，则判定为X轴上的手势
            flag = true;
        }
        if (flag && x < -moveMinDistance) { //swipe right
            if (mGestureListener != null) {
                mGestureListener.onRightMove(mCurYear, mCurMonth, mCurSelectDay);
            }
            return true;
        } else if (flag && x > moveMinDistance) { // swipe left
            if (mGestureListener != null) {
                mGestureListener.onLeftMove(mCurYear, mCurMonth, mCurSelectDay);
            }
        }
        // The fling is reported as consumed whether or not a move was passed on.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 事件分发控制
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        boolean isIntercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stored for onFling, which measures the swipe from this point.
                mDownX = ev.getX();
                mDownY = ev.getY();
                isIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动的x距离大于移动的y距离 拦截事件
                float moveX = ev.getX() - mDownX;
                float moveY = ev.getY() - mDownY;
                // For example, with a slop of 24 px, a move of 40 px sideways and 10 px down is
                // taken from the children so the detector sees the swipe.
                if (Math.abs(moveX) > Math.abs(moveY) && Math.abs(moveX) > moveMinDistance) {
                    isIntercept = true;
                } else {
                    isIntercept = false;
                }
                break;
            default:
                break;
        }
        // Otherwise the default ViewGroup decision applies, so taps still reach the day cells.
        if (!isIntercept) {
            if (super.onInterceptTouchEvent(ev)) {
                isIntercept = true;
            } else {
                isIntercept = false;
            }
        }
        return isIntercept;
    }


    /**
     * 按行列摆放每日条目
     */
    private void layoutCalendarChild(View child, int daynum, int l, int t, int r, int b) {
        // Index 9 lands at column 2, row 1; positions are relative to this view, so the l, t, r
        // and b arguments go unused.
        int col = daynum % COL_NUM;
        int row = daynum / COL_NUM;
        int child_height = 0;
        int child_width = 0;
        child_width = child.getMeasuredWidth();
        child_height = child.getMeasuredHeight();
        int tmp_l = child_width * col;
        int tmp_t = child_height * row;
        int tmp_r = tmp_l + child_width;
        int tmp_b = child_height + tmp_t;
        child.layout(tmp_l, tmp_t, tmp_r, tmp_b);
    }

    // 绑定每日条目并恢复选中状态
    private void setItem() {
        // Reset first so a stale highlight index does not survive a rebind where no cell matches.
        mSelectPostion = -1;
        if (mAdapter == null) {
            throw new RuntimeException("adapter is null,please setadapter");
        }
        if (mList == null) {
            throw new RuntimeException("data is null,please setData");
        }
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            ScheduleCalendarBean item = mList.get(i);
            // old is null on the first bind, which lets the adapter inflate a new cell or else
            // reuse the existing one.
            View old = getChildAt(i);
            View newView = mAdapter.getView(old, this, item);
            // addViewInLayout inserts without requesting another layout; setData and freshView
            // call requestLayout afterwards.
            if (old == null || old != newView) {
                addViewInLayout(newView, i, newView.getLayoutParams(), true);
            }
            // Month is checked as well as day, so the same day number from an adjacent month shown
            // in the grid is not highlighted.
            if (item.day == mCurSelectDay && item.month == mCurMonth) {
                mSelectPostion = i;
            }
            if (mSelectPostion == i) {
                newView.setSelected(true);
                ((TextView) newView.findViewById(com.ixvelor.fslinker.R.id.tv_day))
                        .setTextColor(NimApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                // Unselected cells keep whatever text colour the adapter gave them.
                newView.setSelected(false);
            }
            // Each bind replaces the click listener, capturing the current index and bean.
            setItemClick(newView, i, item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes, so the detector receives the whole gesture through to the up event it
        // needs for onFling.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            layoutCalendarChild(childView, i, l, t, r, b);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure from the screen height minus the status bar, title, week,
        // category and optional footer bars.
        monthDetailHeight = (getScreenHeight() - getRedundantHeight());
        // With a 1080 px screen, cells are 154 px wide and compact cells are 8*154/10 = 123 px
        // tall, giving a 738 px grid.
        mItemWidth = mScreenWidth / COL_NUM;
        if (mCalendarState == 2) {
            mItemHeight = monthDetailHeight / ROW_NUM;
        } else if (mCalendarState != 3) {
            //简洁版日程高度
            mItemHeight = 8 * mItemWidth / 10;
        } else {
            //强制撑开高度
            mItemHeight = monthStretchHeight / ROW_NUM;
        }
        // Without children the size from super.onMeasure stands; with children the width is the
        // screen width, whatever the spec says.
        if (getChildAt(0) != null) {
            // 按行数设置自身高度
            setMeasuredDimension(mScreenWidth, mItemHeight * ROW_NUM);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                childView.measure(MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // 状态栏、标题栏、星期栏、分类栏及底部Tab占用的高度
    private int getRedundantHeight() {
        return (DisplayUtils.getStatusBarHeight(getContext()) + DensityUtils.dip2px(getContext(), SCHEDULE_ACTIONBAR_HEIGHT) +
                DensityUtils.dip2px(getContext(), SCHEDULE_WEEK_HEIGHT) + DensityUtils.dip2px(getContext(), SCHEDULE_CLASSIFY_HEIGHT))
                + (isThirdLine ? DensityUtils.dip2px(getContext(), FOOTER_TAB_HEIGHT) : 0);
    }

    // 获取屏幕高度
    private int getScreenHeight() {
        // The context must be an Activity, or the cast throws ClassCastException.
        return DisplayUtils.getScreenSize((Activity) getContext())[1];
    }

    private void init(Context context) {
        // The width is read once here, so the grid keeps this width for the life of the view.
        mScreenWidth = DisplayUtils.getScreenSize((Activity) context)[0];
        mGestureDetector = new GestureDetector(context, this);
        moveMinDistance = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureMinDistance = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // With a 1080 px screen, 1080*6*8/70 = 740 px, slightly more than the 738 px onMeasure
        // gets by rounding each cell first.
        monthSimpleHeight = mScreenWidth * ROW_NUM * 8 / (COL_NUM * 10);
        monthStretchHeight = monthSimpleHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 刷新状态
     *
     * @param result true=更新Item也更新高度，false只更新高度
     */
    public void freshView(boolean result) {
        // Passing true rebinds through setItem, which throws if the adapter or data has not been
        // set.
        if (result)
            setItem();
        requestLayout();
    }

    public void setAdapter(ICalendarAdapter adapter) {
        mAdapter = adapter;
    }

    public void setData(List<ScheduleCalendarBean> list, int year, int month, int selectDay) {
        mList = list;
        mCurYear = year;
        mCurMonth = month;
        mCurSelectDay = selectDay;
        setItem();
        requestLayout();
    }

    public void setItemClick(View view, int postion, ScheduleCalendarBean item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a tap, restore the previous cell's day colour: black for a current-month
                // weekday, gray for other-month days and for week values 1 and 7, then highlight
                // the tapped cell.
                if (mSelectPostion != -1) {
                    // mSelectPostion indexes both the list and the children, since setItem binds
                    // them one to one.
                    ScheduleCalendarBean record = mList.get(mSelectPostion);
                    View old = getChildAt(mSelectPostion);
                    old.setSelected(false);

                    if (record.monthOfDayFlag == 0 && record.week != 1 && record.week != 7)
                        ((TextView) old.findViewById(com.ixvelor.fslinker.R.id.tv_day))
                                .setTextColor(NimApplication.getInstance().getResources().getColor(com.ixvelor.fslinker.R.color.black_1a1a1a));
                    else
                        ((TextView) old.findViewById(com.ixvelor.fslinker.R.id.tv_day))
                                .setTextColor(NimApplication.getInstance().getResources().getColor(com.ixvelor.fslinker.R.color.gray_cccccc));
                }
                View nun = getChildAt(postion);
                nun.setSelected(true);
                ((TextView) nun.findViewById(com.ixvelor.fslinker.R.id.tv_day))
                        .setTextColor(NimApplication.getInstance().getResources().getColor(R.color.white));
                mSelectPostion = postion;
                // Only the day changes; mCurMonth stays, so a tapped adjacent-month cell is not
                // highlighted again by the next setItem.
                mCurSelectDay = mList.get(postion).day;
                // Auto-folding only happens when an item listener is registered.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, postion, item);
                    clickAutoFoldToSweek();
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnGestureListener(OnGestureListener l) {
        mGestureListener = l;
    }

    public void setCalendarState(int state) {
        this.mCalendarState = state;
    }

    @Override
    public int getCalendarState() {
        return mCalendarState;
    }

    @Override
    public int getCalendarHeight() {
        return getMeasuredHeight();
    }

    @Override
    public int getCalendarItemHeigth() {
        return mItemHeight;
    }

    @Override
    public int getCalendarItemWidth() {
        return mItemWidth;
    }

    @Override
    public int[] getCurSelectPositon() {
        return getSelectPostion();
    }

    public void setThirdLine(boolean isThirdLine) {
        this.isThirdLine = isThirdLine;
    }

    private int[] getSelectPostion() {
        Rect rect = new Rect();
        try {
            // With no selection getChildAt(-1) returns null; the exception is logged and the
            // returned coordinates stay zero.
            getChildAt(mSelectPostion).getHitRect(rect);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return new int[]{rect.left, rect.top, rect.right, rect.top};
    }

    private void clickAutoFoldToSweek() {
        // Only the detail state folds, and the parent must be a ScheduleCalendarLayout or the cast
        // fails.
        if (mCalendarState == 2) {
            ((ScheduleCalendarLayout) getParent()).clickAutoFoldToSweek();
        }
    }

    public void updateStretchHeight(int stretchheight) {
        // The new height only shows after a re-measure while the state is 3, for example through
        // freshView(false).
        this.monthStretchHeight = stretchheight;
    }

    public int getStretchHeight() {
        return monthStretchHeight;
    }

    public int getMonthSimpleHeight() {
        return monthSimpleHeight;
    }

    public int getMonthDetailHeight() {
        return monthDetailHeight;
    }

    @Override
    public void setShowDetailAnim(boolean isShowDetailAnim) {
        this.isShowDetailAnim = isShowDetailAnim;
    }

    @Override
    public boolean isShowDetailAnim() {
        return isShowDetailAnim;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ScheduleCalendarBean record);
    }

    public interface OnGestureListener {
        /**
         * Called after a horizontal fling with the year, month and selected day current at that
         * moment.
         */
        void onLeftMove(int year, int month, int day);

        void onRightMove(int year, int month, int day);
    }
}
