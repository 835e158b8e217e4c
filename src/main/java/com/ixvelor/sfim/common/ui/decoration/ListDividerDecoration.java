/*
 * Draws a thin solid divider after each visible child of a RecyclerView: below it in vertical
 * mode, to its right in horizontal mode. getItemOffsets reserves dividerSize pixels on that side
 * of every item, and onDraw paints a rectangle of the same thickness into that space, so both read
 * the same orientation and size.
 */
package com.ixvelor.sfim.common.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvelor.fslinker.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * Thickness in pixels for both the reserved gap and the painted bar; it is read on each layout
     * and draw pass, and changing it requests no relayout.
     */
    private int dividerSize = 1;

    private Paint paint;

    Context context;

    public ListDividerDecoration(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        // Only the two LinearLayoutManager orientations are accepted; any other value throws
        // before the object can be used.
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.gray_d3d3d3));
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();

        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starts at the child's bottom edge plus its bottom margin, where the gap from
            // getItemOffsets begins, and spans the parent's width inside its padding.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            c.drawRect(left, top, right, top + dividerSize, paint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();

        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starts at the child's right edge plus its right margin and spans the parent's height
            // inside its padding.
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    public void setDividerSize(int size) {
        this.dividerSize = size;
    }

    /**
     * Every item gets the gap, the last one included.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
