/*
 * A ScrollView that sizes itself to its first child's height, capped at maxHeight, so short
 * content shrinks the view while taller content is clipped to the cap and scrolls. The cap is 400
 * px unless the two-argument constructor reads a maxHeight attribute; the other constructors keep
 * 400.
 */
package com.zenrinex.timeline.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.zenrinex.timeline.R;

public class AutoFitScrollView extends ScrollView {
    private int maxHeight = 400;
    public AutoFitScrollView(Context context) {
        super(context);
    }
    public AutoFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = this.getResources().obtainAttributes(attrs,
                R.styleable.AutoFitScrollViewHeight);
        // getDimension returns pixels, truncated here by the cast. A missing attribute keeps the default.
        maxHeight = (int) a.getDimension(
                R.styleable.AutoFitScrollViewHeight_maxHeight, maxHeight);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires a child at index 0. The child is measured with this view's own specs, so the
        // cap is applied afterwards rather than passed down to the child.
        View mChildView = this.getChildAt(0);
        mChildView.measure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 650 px child gives a 400 px view and a 120 px child gives 120 px. The
        // width follows the child's measured width.
        int height = Math.min(mChildView.getMeasuredHeight(), maxHeight);
        setMeasuredDimension(mChildView.getMeasuredWidth(), height);
    }
}
