package com.ixvelor.sfim.main.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvelor.sfim.main.entity.TitleBean;

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter;

/**
 * Separates the groups of the service list: a grey band above every group title (TitleBean row)
 * but the first.
 */
public class GroupDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int GAP_DP = 10;
    private static final int COLOR = 0xFFF2F2F2;

    private final int gap = (int) (GAP_DP * Resources.getSystem().getDisplayMetrics().density);
    private final Paint paint = new Paint();

    public GroupDividerDecoration() {
        paint.setColor(COLOR);
    }

    private static boolean isGroupStart(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position <= 0 || !(parent.getAdapter() instanceof BindingRecyclerViewAdapter)) {
            return false;
        }
        Object item = ((BindingRecyclerViewAdapter<?>) parent.getAdapter()).getAdapterItem(position);
        return item instanceof TitleBean;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, isGroupStart(parent, view) ? gap : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isGroupStart(parent, child)) {
                c.drawRect(parent.getPaddingLeft(), child.getTop() - gap,
                        parent.getWidth() - parent.getPaddingRight(), child.getTop(), paint);
            }
        }
    }
}
