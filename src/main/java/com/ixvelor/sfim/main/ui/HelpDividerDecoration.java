package com.ixvelor.sfim.main.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin grey line under every help row but the last one.
 */
public class HelpDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public HelpDividerDecoration() {
        paint.setColor(0xFFE5E5E5);
    }

    private static int lineHeight(View view) {
        return Math.max(1, Math.round(view.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? lineHeight(view) : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= count - 1) {
                continue;
            }
            int top = child.getBottom();
            c.drawRect(left, top, right, top + lineHeight(child), paint);
        }
    }
}
