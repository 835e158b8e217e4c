/*
 * Measures and places its visible children in rows, wrapping when the next child would pass the
 * right padding edge. onMeasure and onLayout apply the same wrap rule, so their rows agree when
 * the laid-out width matches the measured one; GONE children take no space. onMeasure also records
 * how much width is left on the last row, read through getRemainWidth. The layout-params overrides
 * make every child carry the MarginLayoutParams that both passes cast to.
 */
package com.ixvelor.sfim.common.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new row when a child does not fit the width
 * (the size of the width spec, whatever its mode). Children take MarginLayoutParams.
 */
public class FlowLayout extends ViewGroup {

    private int remainWidth;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width left on the last row after the last measure. */
    public int getRemainWidth() {
        return remainWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A zero width, as UNSPECIFIED usually gives, means no limit: everything goes on one row
        // and children are measured without a width constraint.
        if (maxWidth <= 0) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int height = getPaddingTop();
        int widest = 0;
        // right is the x where content must stop. Example: a width of 300 with padding 10 on each
        // side gives 290.
        int right = maxWidth == Integer.MAX_VALUE ? maxWidth : maxWidth - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example with right at 290, padding 10 and children 150, 100 and 80 wide with
            // margins: 10+150 = 160 and 160+100 = 260 fit, but 260+80 = 340 passes 290, so the 80
            // starts a new row at 10. The lineWidth check puts a child wider than the row alone on
            // an empty row instead of wrapping again.
            if (lineWidth + w > right && lineWidth > getPaddingLeft()) {
                height += lineHeight;
                lineWidth = getPaddingLeft();
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            // lineWidth already includes the left padding, so only the right padding is added
            // below.
            widest = Math.max(widest, lineWidth);
        }
        height += lineHeight + getPaddingBottom();
        // In the example above the last row ends at 90, so remainWidth is 290 - 90 = 200. It is
        // MAX_VALUE when there is no limit, and never negative.
        remainWidth = maxWidth == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(0, right - lineWidth);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : widest + getPaddingRight();
        // Height is the sum of row heights plus padding and is not limited by heightMeasureSpec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap rule as in onMeasure, applied to the final width.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins are added inside each slot, so a child sits at x plus its left margin.
            int cl = x + lp.leftMargin;
            int ct = y + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through generateLayoutParams(p).
        return p instanceof MarginLayoutParams;
    }
}
