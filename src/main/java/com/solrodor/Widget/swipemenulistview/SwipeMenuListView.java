/*
 * Wraps the app's adapter so that each row becomes a SwipeRow: the row's view with a menu of
 * buttons to its right, brought into sight by scrolling the row horizontally. For each gesture,
 * the touch handling decides whether it is a horizontal swipe, a vertical scroll left to ListView,
 * or the tap that closes the open row. startTouch runs on each down, checkSwipeStart on moves and
 * finishSwipe on up or cancel. touchRow names the row under the finger and openRow the one row
 * left open. Rows are recycled by view type, so each keeps the menu that was made for its type.
 */
package com.solrodor.Widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left to reveal a menu of buttons built by the SwipeMenuCreator for the
 * row's view type. One row is open at a time; a touch anywhere but on its menu closes it. A row
 * settles open when dragged past half its menu width.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;

    /**
     * The system touch slop in pixels; movement within it neither starts a swipe nor locks the
     * gesture into scrolling.
     */
    private final int touchSlop;
    /**
     * Where the gesture began; it is shifted when a swipe starts so that the row follows the
     * finger from that point.
     */
    private float downX;
    private float downY;
    /**
     * The row's scrollX when the swipe began, so dragging a row that is already open continues
     * from its open position.
     */
    private int startOffset;
    /**
     * The row under the current gesture; it is null when the down hit no SwipeRow or when the
     * gesture closed an open row.
     */
    private SwipeRow touchRow;
    /**
     * Set only by finishSwipe when a row settles open. Cleared when that row closes through a
     * button, is recycled, or the adapter changes.
     */
    private SwipeRow openRow;
    /**
     * True from the moment a swipe is detected until finishSwipe ends the gesture.
     */
    private boolean swiping;
    /**
     * Set once the gesture is judged vertical, so that gesture can no longer turn into a swipe.
     */
    private boolean scrollLocked;
    /** The gesture that closed an open row is consumed whole. */
    private boolean swallowing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Read only when MenuAdapter builds a new row, so rows made before a change keep their old
     * menus.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are discarded, so an open one no longer counts. A non-null
        // adapter is wrapped so that every row gets a menu.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Taking the down event keeps every further event of a closing gesture away from
                // the rows' children, so none of them sees a tap.
                if (swallowing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting once a swipe starts makes the framework send the row's children a
                // cancel, which ends their pressed or click state.
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN has been through onInterceptTouchEvent, which started the gesture.
        int action = ev.getActionMasked();
        // Every event of a closing gesture is consumed until it ends; then swallowing is cleared
        // for the next down.
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        // When the list already receives the events itself, a swipe that starts here sends
        // ListView a cancel so it drops its pressed state, pending click and scrolling before the
        // row takes over.
        if (action == MotionEvent.ACTION_MOVE && !swiping && checkSwipeStart(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Moving the finger left of downX opens the row: with startOffset 0, a drag of 100
                // px to the left gives offset 100, which setOffset then caps at the menu width.
                touchRow.setOffset(startOffset - (int) (ev.getX() - downX));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishSwipe();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A tap or scroll that was not a swipe leaves no row behind for the next gesture.
            touchRow = null;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called on every down from onInterceptTouchEvent. It does not clear swallowing; only the end
     * of the gesture that set it does.
     */
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        scrollLocked = false;
        // The menu area is the right-hand strip of the open row. With width 1080 and scrollX 240,
        // a down at x 840 or more lands on the menu and keeps the row open, so a button can be
        // pressed or the row dragged back.
        boolean onOpenMenu = touchRow != null && touchRow == openRow
                && downX >= openRow.getWidth() - openRow.getScrollX();
        // Any other down closes the open row with an animation and swallows the rest of the
        // gesture. That includes a down on another row, on the open row's content, or on empty
        // space.
        if (openRow != null && !onOpenMenu) {
            openRow.settle(false);
            openRow = null;
            swallowing = true;
            touchRow = null;
        }
    }

    private boolean checkSwipeStart(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        // No swipe starts without a row that has menu items, or once the gesture has been judged
        // vertical.
        if (touchRow == null || !touchRow.hasMenu() || scrollLocked) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // When the vertical and horizontal distances are equal, the gesture goes to scrolling.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
            // The list scrolls vertically; this gesture opens no menu.
            scrollLocked = true;
            return false;
        }
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            startOffset = touchRow.getScrollX();
            // Example with slop 8: a down at x 500 and a swipe detected at 480 give downX 488, so
            // the row starts 8 px open instead of jumping the full 20.
            downX = ev.getX() + (dx > 0 ? -touchSlop : touchSlop);
            // Stops parent views from intercepting the rest of this gesture.
            requestDisallowInterceptTouchEvent(true);
            if (swipeListener != null) {
                swipeListener.onSwipeStart(touchRow.position);
            }
            return true;
        }
        return false;
    }

    private void finishSwipe() {
        // Half the menu width decides the result: with a 240 px menu, scrollX 121 settles open and
        // 120 settles closed.
        boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
        touchRow.settle(open);
        // No other row can be open at this point, because startTouch closed it unless this gesture
        // began on its menu.
        openRow = open ? touchRow : null;
        swiping = false;
        if (swipeListener != null) {
            // Called after settle has started, so the row may still be animating when the listener
            // runs.
            swipeListener.onSwipeEnd(touchRow.position);
        }
        touchRow = null;
    }

    /**
     * Builds one TextView per item, left to right in list order. The captured row gives clicks its
     * current position, which is updated on each rebind.
     */
    private View createMenuView(final SwipeRow row, final SwipeMenu menu) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the row closes, and the row closes whether or not a
                    // listener is set.
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(row.position, menu, index);
                    }
                    row.settle(false);
                    if (openRow == row) {
                        openRow = null;
                    }
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    /** A row: the adapter's view with the menu laid out to its right, revealed by scrolling. */
    private class SwipeRow extends ViewGroup {
        private View content;
        private final View menuView;
        private final boolean hasItems;
        /**
         * Adapter position of the item shown; MenuAdapter sets it on every bind.
         */
        int position;
        /**
         * Kept so that a new settle or a reset can cancel an animation that is still running.
         */
        private ValueAnimator animator;

        SwipeRow(Context context, SwipeMenu menu) {
            super(context);
            // Computed once, because the row keeps the same menu for its whole life.
            hasItems = !menu.getMenuItems().isEmpty();
            menuView = createMenuView(this, menu);
            addView(menuView);
        }

        void setContent(View view) {
            // When the wrapped adapter hands back the same view, nothing is re-added. A different
            // view replaces the old one at index 0, which keeps the menu after it.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        boolean hasMenu() {
            return hasItems;
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        void setOffset(int offset) {
            // Clamps to the range from 0 to the menu width: with a 240 px menu, 300 gives 240 and
            // -30 gives 0, so dragging a closed row to the right keeps it closed.
            scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
        }

        void settle(boolean open) {
            // A new settle or a reset cancels any running animation, so two animators never drive
            // the same row.
            if (animator != null) {
                animator.cancel();
            }
            // Animates from wherever the row is now to fully open or fully closed over 200 ms,
            // with each frame going through setOffset.
            animator = ValueAnimator.ofInt(getScrollX(), open ? menuWidth() : 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        void reset() {
            if (animator != null) {
                animator.cancel();
            }
            // Snaps closed at once when the row is rebound to another item.
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams params = content.getLayoutParams();
            // A positive fixed height from the content's params is used exactly; MATCH_PARENT,
            // WRAP_CONTENT or missing params measure the content at its natural height.
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            // The menu takes the sum of its buttons' widths and exactly the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Only the content's width counts, so the menu lies outside the row's bounds until it
            // is scrolled in.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu sits just past the right edge: at width 1080 with a 240 px menu it spans
            // 1080 to 1320, and scrollX 240 shows it at 840 to 1080.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /** Wraps every row of the given adapter in a SwipeRow carrying the menu of its view type. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                // A recycled row will show another item, so it must not stay the open row.
                if (row == openRow) {
                    openRow = null;
                }
                row.reset();
                // The previous content is offered back as convertView so that the wrapped adapter
                // can recycle it.
                row.setContent(adapter.getView(position, row.content, parent));
            } else {
                // Each new row gets its menu from the view type of the first item it shows.
                // ListView recycles views only within one view type, and this adapter forwards
                // getItemViewType and getViewTypeCount, so a reused row's menu still fits.
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                // Without a creator the menu stays empty and the row cannot be swiped.
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            }
            // Set on both paths so that swipe and click callbacks report the item the row now
            // shows.
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
