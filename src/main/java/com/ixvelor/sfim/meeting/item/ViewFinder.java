/*
 * Finds child views of a root view once and caches them by id in a SparseArray kept as the root's
 * tag, so later lookups for the same id skip findViewById.
 */
package com.ixvelor.sfim.meeting.item;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    // 子 View 缓存在根 View 的 tag 中，避免重复 findViewById
    public static <T extends View> T findViewCached(View rootView, int id) {
        // The cast assumes the root's tag is either unset or this cache, and a tag of any other
        // type makes it throw ClassCastException.
        SparseArray<View> cachedViews = (SparseArray<View>) rootView.getTag();
        if (cachedViews == null) {
            cachedViews = new SparseArray<>();
            rootView.setTag(cachedViews);
        }
        View childView = cachedViews.get(id);
        if (childView == null) {
            // When no child has the id, null is cached, and because get then returns null again,
            // the search is repeated on every call for that id.
            childView = rootView.findViewById(id);
            cachedViews.put(id, childView);
        }
        // The cast is unchecked, so a mismatch between T and the real view type fails only where
        // the caller uses the result.
        return (T) childView;
    }
}
