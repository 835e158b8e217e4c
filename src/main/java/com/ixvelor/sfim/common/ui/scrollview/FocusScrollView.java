/*
 * A ScrollView that reports a focus request into its children as handled without passing focus on.
 * As a result, gaining focus does not move focus to a child or scroll to one.
 */
package com.ixvelor.sfim.common.ui.scrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FocusScrollView extends ScrollView {
    public FocusScrollView(Context context) {
        super(context);
    }

    public FocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Returning true without calling super skips ScrollView's search for a focusable descendant.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
