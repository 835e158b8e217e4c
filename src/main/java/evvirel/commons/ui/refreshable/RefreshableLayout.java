/*
 * A two-child pull-to-refresh container: the first child is the header, laid out above the top
 * edge and revealed by scrolling the layout itself to a negative scrollY, and the second child is
 * the content, filling the padded area. A byte state drives the behaviour, and it moves through
 * touch handling, setRefresh, computeScroll and detach. Each step is reported to the optional
 * RefreshHeaderListener, while the RefreshableViews handler decides whether a pull may start and
 * receives onRefresh. Scroller animations are stepped in computeScroll, which returns the state to
 * 0 once scrollY reaches 0. setRefresh requests are deferred until a runnable, posted 300 ms after
 * the first measure, marks the layout ready.
 */
package evvirel.commons.ui.refreshable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

@SuppressWarnings("deprecation")
public class RefreshableLayout extends ViewGroup {

	/**
	 * State values: 0 idle, 1 pulling below the threshold, 2 pulled past the threshold, 3
	 * refreshing, 4 completed and scrolling back. Only computeScroll (on reaching scrollY 0) and
	 * onDetachedFromWindow put it back to 0.
	 */
	private byte state = 0;

	/**
	 * Assigned in onMeasure from child 0, so it is null until the first measure pass.
	 */
	private View headerView;// 顶部刷新栏
	/**
	 * Animates the reveal to minus the header height and the return to 0; each frame is applied in
	 * computeScroll.
	 */
	private Scroller scroller;

	private RefreshHeaderListener headerHandler;
	/**
	 * Never null: init installs a handler whose onRefresh does nothing, and setRefreshHandler
	 * rejects null.
	 */
	private RefreshableViews refreshHandler;

	// 事件拦截属性
	private int touchSlop;
	/**
	 * Recorded on ACTION_DOWN in onInterceptTouchEvent and compared against each later move to
	 * detect a vertical drag.
	 */
	private float downX, downY;

	/**
	 * -1 means no previous move is recorded, so the next MOVE only stores its y and scrolls
	 * nothing.
	 */
	private float lastTouchY = -1;
	/**
	 * Set by the runnable posted from onMeasure and cleared on detach; while it is false,
	 * setRefresh only records pendingRefresh.
	 */
	private boolean ready;
	private View contentView;
	private Runnable readyRunnable;
	/**
	 * Null means no request is pending; if several calls arrive before the layout is ready, the
	 * last one wins.
	 */
	private Boolean pendingRefresh;

	public RefreshableLayout(Context context) {
		super(context);
		init();
	}

	public RefreshableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RefreshableLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		refreshHandler = new RefreshableViews() {
			@Override
			protected void onRefresh(RefreshableLayout parent) {
			}
		};
		Context context = getContext();
		int t = ViewConfiguration.get(context).getScaledTouchSlop();
		// Twice the system slop, so a drag must travel farther before it is intercepted; a system
		// slop of 8 px gives 16.
		touchSlop = t * 2;
		scroller = new Scroller(context);
	}

	/**
	 * 设置是否正在刷新,刷新会改变UI显示,强烈建议同时设置一下
	 * {@link #setRefreshHandler(RefreshableViews)}函数
	 * {@link RefreshableViews#onRefresh(RefreshableLayout)},能够真正响应开启关闭刷新
	 */
	public void setRefresh(boolean isRefreshing) {
		// Requests made before the ready runnable has run are applied by that runnable through
		// this same method.
		if (ready)
			setRefreshImpl(isRefreshing);
		else
			pendingRefresh = isRefreshing;
	}

	/**
	 * Walks through the intermediate states so the header listener sees the same callbacks as a
	 * real pull. From 0 it gets onPullStateChanged(true) then onReadyToRefresh, from 1 only
	 * onReadyToRefresh, and from 4 onPullStateChanged(false) then onReadyToRefresh. State 2 goes
	 * straight to refreshing.
	 */
	private void setRefreshImpl(boolean isRefreshing) {
		if (isRefreshing) {// 准备开启刷新
			if (state == 3)// 已经处于刷新状态
				return;
			if (state == 0) {// 初始状态
				state = 1;
				if (headerHandler != null)
					headerHandler.onPullStateChanged(this, headerView, true);
				// 拉动准备过渡成下拉释放
				state = 2;
				if (headerHandler != null)
					headerHandler.onReadyToRefresh(this, headerView);
			} else if (state == 1) {// 下拉未释放
				state = 2;
				if (headerHandler != null)
					headerHandler.onReadyToRefresh(this, headerView);
			} else if (state == 4) {// 已经刷新完成
				state = 1;
				if (headerHandler != null)
					headerHandler.onPullStateChanged(this, headerView, false);
				state = 2;
				if (headerHandler != null)
					headerHandler.onReadyToRefresh(this, headerView);
			}

			// 马上进入刷新状态,并将header显示出来
			state = 3;// 标记正在刷新
			// Any running animation is cut off so the reveal starts from the current position;
			// with sy -30 and a 120 px header, dy is -90 and the scroll ends at -120.
			scroller.forceFinished(true);
			int sy = getScrollY();
			scroller.startScroll(0, sy, 0, -headerView.getHeight() - sy, 1000);
			// The invalidate makes the framework call computeScroll, which steps the scroller.
			invalidate();

			// onRefresh is called synchronously after onRefreshing; a handler that calls
			// setRefresh(false) inside it finds state 3 and closes normally.
			if (headerHandler != null)
				headerHandler.onRefreshing(this, headerView);
			// 外部响应UI读取数据
			refreshHandler.onRefresh(this);
		} else {// 关闭刷新
			// 注意:不允许没有开启刷新的时候关闭
			if (state != 3)
				return;
			// State stays 4 until computeScroll sees scrollY return to 0 and resets it to 0.
			state = 4;// 标记完成刷新
			scroller.forceFinished(true);
			int sy = getScrollY();
			scroller.startScroll(0, sy, 0, 0 - sy, 1000);
			invalidate();
			if (headerHandler != null)
				headerHandler.onRefreshComplete(this, headerView);
		}
	}

	/**
	 * 是否正在刷新
	 */
	public boolean isRefreshing() {
		return state == 3;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {// 滚动未结束
			this.scrollTo(0, scroller.getCurrY());// 更新scrollY
			if (headerHandler != null) {
				// The threshold is 1.2 header heights: with a 100 px header, scrollY -60 gives 0.5
				// and -120 gives 1.
				float pullRatio = Math.abs((float) getScrollY()
						/ (headerView.getHeight() * 1.2f));
				headerHandler.onPullProgress(this, headerView, pullRatio);
			}
			// Keeps requesting frames until the scroller reports it has finished.
			postInvalidate();
		} else if (state != 0) {// 滚动结束且回到顶部时标记为初始状态
			// A finished reveal rests at minus the header height, so state 3 is kept; only a
			// scroll that has ended at 0 resets.
			if (getScrollY() == 0) {
				state = 0;
				if (headerHandler != null) {
					headerHandler.onRefreshReset(this, headerView);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unwinds the current state with the closing callbacks so the header can stop its
		// animations before the reset.
		if (state != 0) {// 非初始状态
			scroller.forceFinished(true);
			if (state == 2) {// 已下拉到可刷新位置
				state = 1;
				if (headerHandler != null)
					headerHandler.onPullStateChanged(this, headerView, false);
			} else if (state == 3) {// 正在刷新
				state = 4;
				if (headerHandler != null)
					headerHandler.onRefreshComplete(this, headerView);
			}
			// Jumps back without animation, because the scroller has already been stopped.
			this.scrollTo(0, 0);
			state = 0;
			if (headerHandler != null)
				headerHandler.onRefreshReset(this, headerView);
		}
		// Cancels a ready runnable that has not run yet, so the next measure after reattaching
		// posts a fresh one; pendingRefresh is kept and is applied then.
		if (readyRunnable != null) {
			this.removeCallbacks(readyRunnable);
			readyRunnable = null;
		}
		ready = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only a downward drag that is mostly vertical and beyond the slop, and only
		// while the handler allows a pull. For example, with slop 16, a down at y 100 and a move
		// to y 120 with 5 px of x drift gives dy 20 > 16 and 20 > 5, so canPull decides.
		final float x = ev.getX(), y = ev.getY();
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 禁用/刷新/不滑动,都不能拦截
			if (!isEnabled() || state == 3)
				break;
			final float dx = Math.abs(x - downX), dy = Math.abs(y - downY);
			if ((dx > touchSlop || dy > touchSlop) && dy > dx)
				return y > downY && refreshHandler.canPull(this, contentView, headerView);
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 1.header放在内容的上方,通过滚动在顶上出现和消失
		if (headerView.getVisibility() != GONE) {
			int hLeft = getPaddingLeft();
			// The header spans y from minus its measured height to 0, above the top edge and
			// ignoring paddingTop, so it is seen only while scrollY is negative.
			headerView.layout(hLeft, -headerView.getMeasuredHeight(), hLeft
					+ headerView.getMeasuredWidth(), 0);
		}
		// 2.内容放在padding以内
		if (contentView.getVisibility() != GONE) {
			int vLeft = getPaddingLeft(), vTop = getPaddingTop();
			// Content starts at the padding origin, at its measured size.
			contentView.layout(vLeft, vTop,
					vLeft + contentView.getMeasuredWidth(), vTop
							+ contentView.getMeasuredHeight());
		}
	}

	/**
	 * The content is measured first. Its size plus padding, raised to the suggested minimum when
	 * the spec is not EXACTLY, becomes this layout's size. The header is then measured at the
	 * content's inner width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Child 0 is always the header and child 1 the content.
		if (getChildCount() != 2)
			throw new IllegalStateException(
					"RefreshableLayout should only has 2 children,the first is header,and another is content.");

		boolean jit = false;// 是否需要重新测量内容

		headerView = getChildAt(0);
		contentView = getChildAt(1);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// 计算contentView的测量规格
		if (widthMode == MeasureSpec.EXACTLY) {// 确定的宽度,去掉padding
			// EXACTLY: the content gets the size minus the padding.
			int innerWidth = width - getPaddingLeft() - getPaddingRight();
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(innerWidth,
					widthMode);
		} else if (widthMode != MeasureSpec.AT_MOST) {// 不限定宽度,使用内容的LayoutParam
			// UNSPECIFIED: a fixed layout width becomes EXACTLY; MATCH_PARENT or WRAP_CONTENT
			// leaves the incoming spec unchanged.
			int lpWidth = contentView.getLayoutParams().width;
			if (lpWidth != ViewGroup.LayoutParams.MATCH_PARENT
					&& lpWidth != ViewGroup.LayoutParams.WRAP_CONTENT)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(lpWidth,
						MeasureSpec.EXACTLY);
		} else {// 最大宽度,内容的LayoutParam不能超过它
			// AT_MOST: a fixed width is clamped to the inner width (inner 300, layout width 400
			// gives EXACTLY 300); otherwise the content gets AT_MOST of the inner width.
			int innerWidth = width - getPaddingLeft() - getPaddingRight();
			int lpWidth = contentView.getLayoutParams().width;
			if (lpWidth != ViewGroup.LayoutParams.MATCH_PARENT
					&& lpWidth != ViewGroup.LayoutParams.WRAP_CONTENT)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(
						lpWidth <= innerWidth ? lpWidth : innerWidth,
						MeasureSpec.EXACTLY);
			else
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(innerWidth,
						widthMode);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			// Height follows the same three cases as width.
			int innerHeight = height - getPaddingTop() - getPaddingBottom();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(innerHeight,
					heightMode);
		} else if (heightMode != MeasureSpec.AT_MOST) {
			int lpHeight = contentView.getLayoutParams().height;
			if (lpHeight != ViewGroup.LayoutParams.MATCH_PARENT
					&& lpHeight != ViewGroup.LayoutParams.WRAP_CONTENT)
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(lpHeight,
						MeasureSpec.EXACTLY);
		} else {
			int innerHeight = height - getPaddingTop() - getPaddingBottom();
			int lpHeight = contentView.getLayoutParams().height;
			if (lpHeight != ViewGroup.LayoutParams.MATCH_PARENT
					&& lpHeight != ViewGroup.LayoutParams.WRAP_CONTENT)
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(
						lpHeight <= innerHeight ? lpHeight : innerHeight,
						MeasureSpec.EXACTLY);
			else
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(innerHeight,
						heightMode);
		}

		// 测量一次contentView
		contentView.measure(widthMeasureSpec, heightMeasureSpec);

		int cWidth = contentView.getMeasuredWidth() + getPaddingLeft()
				+ getPaddingRight();
		int cHeight = contentView.getMeasuredHeight() + getPaddingTop()
				+ getPaddingBottom();
		if (widthMode != MeasureSpec.EXACTLY) {
			// The minimum is capped by an AT_MOST limit: with a limit of 200 and a minimum of 250
			// it becomes 200, and content plus padding of 150 is raised to 200, which sets jit.
			int minAllowWidth = getSuggestedMinimumWidth();
			if (widthMode == MeasureSpec.AT_MOST
					&& minAllowWidth > width)
				minAllowWidth = width;
			if (minAllowWidth > cWidth) {
				cWidth = minAllowWidth;
				jit = true;
			}
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int minAllowHeight = getSuggestedMinimumHeight();
			if (heightMode == MeasureSpec.AT_MOST
					&& minAllowHeight > height)
				minAllowHeight = height;
			if (minAllowHeight > cHeight) {
				cHeight = minAllowHeight;
				jit = true;
			}
		}

		// The inner size left after padding is used for the forced remeasure and for the header
		// width.
		int pWidth = cWidth - getPaddingLeft() - getPaddingRight();
		int pHeight = cHeight - getPaddingTop() - getPaddingBottom();

		// 尺寸被最小值撑大时重新测量一遍
		if (jit)
			contentView.measure(MeasureSpec.makeMeasureSpec(pWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pHeight,
					MeasureSpec.EXACTLY));

		// 测量headerView
		int lpHeight = headerView.getLayoutParams().height;
		if (lpHeight != ViewGroup.LayoutParams.MATCH_PARENT
				&& lpHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
			// A fixed header height is clamped to the content's inner height. MATCH_PARENT or
			// WRAP_CONTENT gets AT_MOST of that height.
			if (lpHeight > pHeight)
				lpHeight = pHeight;
			headerView.measure(MeasureSpec.makeMeasureSpec(pWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY));
		} else {
			headerView.measure(MeasureSpec.makeMeasureSpec(pWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pHeight,
					MeasureSpec.AT_MOST));
		}

		setMeasuredDimension(cWidth, cHeight);

		// Posted once per attachment; after 300 ms it marks the layout ready and replays any
		// pending setRefresh.
		if (!ready && readyRunnable == null)
			postDelayed(readyRunnable = new Runnable() {
				@Override
				public void run() {
					ready = true;
					readyRunnable = null;
					if (pendingRefresh != null) {
						setRefresh(pendingRefresh);
						pendingRefresh = null;
					}
				}
			}, 300);
	}

	// 忽略子控件的禁止拦截请求,保证下拉手势始终能被拦截
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled())
			return false;
		float y = ev.getY();
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:
			// Not consuming DOWN while refreshing leaves the gesture to others.
			if (state == 3)// 正在刷新时不处理
				return false;
			lastTouchY = y;
			// Stops a scroll-back in progress so the finger continues from the current position.
			scroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves during a refresh are consumed but do not scroll.
			if (state != 3) {
				scroller.forceFinished(true);
				// Upper bound for scrollY: the pull may never scroll past the resting position.
				int scrollY = 0;// make sure scroll y height not above y 0
				if (state == 0) {
					state = 1;
					if (headerHandler != null)
						headerHandler.onPullStateChanged(this, headerView, true);
				} else if (state == 4) {
					state = 1;
					if (headerHandler != null)
						headerHandler.onPullStateChanged(this, headerView, false);
				}

				if (lastTouchY != -1) {// -1表示没有记录上次触摸位置
					// 这里要scrollBy表运动的距离
					float deltaY = lastTouchY - y;
					// 根据y轴移动距离计算跟随高度(下滑时，header高度变大)
					deltaY = deltaY / 1.7f;
					// 不允许滚动超过初始位置
					float tmp = scrollY - getScrollY();
					// tmp equals minus the current scrollY: at scrollY -10, a 34 px upward move
					// gives 20, which is clamped to 10 and lands exactly on 0.
					if (deltaY > tmp)
						deltaY = tmp;
					else
						y = lastTouchY - (int) deltaY * 1.7f;
					// The int cast truncates toward zero; the unscrolled remainder stays in
					// lastTouchY and carries over to the next move.
					this.scrollBy(0, (int) deltaY);
					// 下拉比率
					float pullRatio = Math.abs((float) getScrollY()
							/ (headerView.getHeight() * 1.2f));

					// Reaching 1.2 header heights switches to 2, and dropping below switches back
					// to 1; each switch fires a callback only once.
					if (pullRatio >= 1) {// 已经下拉了,表示可以放手了
						if (state != 2) {
							state = 2;
							if (headerHandler != null)
								headerHandler.onReadyToRefresh(this, headerView);
						}
					} else if (state != 1) {// 下拉距离还不够
						state = 1;
						if (headerHandler != null)
							headerHandler.onPullStateChanged(this, headerView, false);
					}

					if (headerHandler != null)
						headerHandler.onPullProgress(this, headerView, pullRatio);
				}
			}

			// Stored even while refreshing, so a later pull measures from the latest position.
			lastTouchY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// restore touchY
			lastTouchY = -1;
			// During a refresh the release is ignored and the method returns true below.
			if (state == 3)
				break;
			scroller.forceFinished(true);
			int sy = getScrollY();
			// Released past the threshold: a 200 ms reveal and the refresh start. Otherwise the
			// header hides over 1000 ms and computeScroll resets the state on reaching 0.
			if (state == 2) {// 如果要刷新了,让scroller生效并设置进入刷新状态
				state = 3;
				scroller.startScroll(0, sy, 0, -headerView.getHeight() - sy, 200);
				invalidate();
				if (headerHandler != null)
					headerHandler.onRefreshing(this, headerView);
				refreshHandler.onRefresh(this);
			} else {// 取消下拉
				// otherwise,hide the header by scrolling back.
				scroller.startScroll(0, sy, 0, 0 - sy, 1000);
				invalidate();
			}
			return true;
		}
		return true;
	}

	/**
	 * 设置拉动的控制器
	 * 
	 * @see RefreshHeaderListener
	 */
	public void setHeaderHandler(RefreshHeaderListener h) {
		// Null is allowed; every callback site checks for it.
		headerHandler = h;
	}

	/**
	 * 设置本地刷新事件回调
	 */
	public void setRefreshHandler(RefreshableViews handler) {
		if (handler == null)
			throw new NullPointerException();
		refreshHandler = handler;
	}

}
