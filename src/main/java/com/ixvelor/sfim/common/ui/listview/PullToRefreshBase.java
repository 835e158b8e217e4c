/*
 * Wraps a scrollable view built by a subclass between a hidden top spinner and a hidden bottom
 * spinner in a vertical layout. Touches are watched in onInterceptTouchEvent but never taken, so
 * the wrapped view keeps scrolling normally. When a finger moves more than the pull distance from
 * where it went down, and the wrapped view is at the matching edge, the spinner is shown and the
 * listener is called. From then until onRefreshComplete, refreshing stays true and no further pull
 * is detected.
 */
package com.ixvelor.sfim.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A container around a scrollable view T: pulling down at its top or up at its end (as the mode
 * allows) shows a spinner and asks the listener to refresh, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullRefreshListener<V extends View> extends OnRefreshListener2<V> {
    }

    private final T refreshableView;
    private final ProgressBar headerBar;
    private final ProgressBar footerBar;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerBar = new ProgressBar(context);
        footerBar = new ProgressBar(context);
        headerBar.setVisibility(GONE);
        footerBar.setVisibility(GONE);
        // The subclass hook runs inside this constructor, before any subclass field initializers
        // have run, so createRefreshableView must not rely on the subclass's own fields.
        refreshableView = createRefreshableView(context, attrs);
        LayoutParams bar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bar.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        addView(headerBar, bar);
        // Height 0 with weight 1 lets the wrapped view take all the height the spinners leave
        // free; the child order is header, view, footer.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerBar, new LayoutParams(bar));
        // The pull threshold is four touch slops; with an 8 px slop a pull must exceed 32 px.
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    /** The wrapped view, made once by the subclass. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh and hides the spinner. */
    public void onRefreshComplete() {
        refreshing = false;
        headerBar.setVisibility(GONE);
        footerBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener, disabled mode, or a refresh already running, nothing is tracked, so
        // only one refresh can be in progress at a time.
        if (mode == Mode.DISABLED || refreshing || listener == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger has moved down from its down position, negative when it
                // has moved up.
                float dy = ev.getY() - downY;
                boolean start = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
                boolean end = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
                // The two branches exclude each other: a pull past the threshold is either
                // downward or upward, and it only counts when the view sits at that edge.
                if (start && dy > pullDistance && isReadyForPullStart()) {
                    refreshing = true;
                    headerBar.setVisibility(VISIBLE);
                    listener.onPullDownToRefresh(this);
                } else if (end && -dy > pullDistance && isReadyForPullEnd()) {
                    refreshing = true;
                    footerBar.setVisibility(VISIBLE);
                    listener.onPullUpToRefresh(this);
                }
                break;
            default:
                break;
        }
        // Always false, even once a refresh starts, so the wrapped view receives the whole gesture
        // and this layout only observes it.
        return false;
    }
}
