/*
 * Static helpers that take a ListView and compute selections from its adapter count, header count
 * and the rows currently on screen. The two scroll methods post their work so it runs after
 * pending layout. The others read the current layout directly, so they see only what is laid out
 * at call time.
 */
package com.ixvelor.sfim.common.ui.listview;

import android.view.View;
import android.widget.ListView;

/**
 * Scrolling helpers for ListViews: to the bottom, to a position, keeping place after inserting
 * at the top, and finding the holder of a visible row.
 */
public class ListViewUtil {

    public static void scrollToBottom(final ListView listView) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                // When the list has headers or footers, its adapter count includes them, so this
                // selects the very last row.
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        });
    }

    /** Scrolls so the item at position (not counting headers) sits offset px from the top. */
    public static void scrollToPosition(final ListView listView, final int position, final int offset) {
        if (listView == null) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Negative positions are clamped to the first item, and header rows are skipped by
                // adding their count.
                listView.setSelectionFromTop(Math.max(0, position) + listView.getHeaderViewsCount(), offset);
            }
        });
    }

    /** After count items were inserted above, keeps the rows that were visible where they were. */
    public static void setSelectionAfterInsert(ListView listView, int count, int offset) {
        if (listView == null) {
            return;
        }
        View first = listView.getChildAt(0);
        // Reads the row on screen now, so this must run before the list lays out the inserted
        // items. Example: first visible 3 with top -20, 10 inserted and offset 0 selects position
        // 13 at -20.
        int top = first == null ? offset : first.getTop() + offset;
        listView.setSelectionFromTop(listView.getFirstVisiblePosition() + count, top);
    }

    /** The tag (view holder) of the row of item index if it is on screen, else null. */
    public static Object getViewHolderByIndex(ListView listView, int index) {
        if (listView == null) {
            return null;
        }
        // Example: index 5 with one header and first visible position 4 gives child 2.
        int row = index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View view = row >= 0 && row < listView.getChildCount() ? listView.getChildAt(row) : null;
        return view == null ? null : view.getTag();
    }

    /** Whether the last row is on screen. */
    public static boolean isLastItemVisible(ListView listView) {
        if (listView == null || listView.getAdapter() == null) {
            // A missing list or adapter counts as showing the last row.
            return true;
        }
        int count = listView.getAdapter().getCount();
        return count == 0 || listView.getLastVisiblePosition() >= count - 1;
    }

    /** Whether the last row is fully shown at the bottom. */
    public static boolean isAtBottom(ListView listView) {
        if (!isLastItemVisible(listView)) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // With no children, the list counts as being at the bottom.
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
