/*
 * Builds one child view per adapter item inside a single horizontal LinearLayout, which is the
 * only child a HorizontalScrollView allows. A tap on an item first marks it current with
 * setCurrentImage and then reports its position to the listener. setAdapter rebuilds every item
 * and starts with item 0 current.
 */
package com.solrodor.sfexpressapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of the document's page thumbnails: one view per page from a GalleryAdapter,
 * the current page highlighted and scrolled into sight.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    /**
     * Holds the item views in adapter order, so a child's index equals its adapter position.
     */
    private final LinearLayout container;
    private OnItemClickListener listener;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(GalleryAdapter adapter) {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            // Views are created with no view to recycle, and each click handler captures its own
            // position in pos; calling setAdapter again replaces all earlier items.
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentImage(pos);
                    // The listener is optional and is read at click time, so a listener set after
                    // setAdapter still receives clicks.
                    if (listener != null) {
                        listener.onClick(v, pos);
                    }
                }
            });
            container.addView(item);
        }
        setCurrentImage(0);
    }

    public void setCurrentImage(int pos) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only the item at pos turns grey; an out-of-range pos leaves every item transparent
            // and skips the scroll.
            container.getChildAt(i).setBackgroundColor(i == pos ? Color.GRAY : Color.TRANSPARENT);
        }
        if (pos >= 0 && pos < container.getChildCount()) {
            final View current = container.getChildAt(pos);
            // Posting defers the scroll until after layout, so the item's left edge and width are
            // measured by then.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the item: with left 500, item width 100 and strip width 300 the
                    // target is 500 - 100 = 400, and items near the start are clamped to 0.
                    smoothScrollTo(Math.max(0, current.getLeft() - (getWidth() - current.getWidth()) / 2), 0);
                }
            });
        }
    }
}
