/*
 * Draws group headers for a RecyclerView whose items are grouped by the name a GroupNameProvider
 * returns for each adapter position. getItemOffsets makes room above the first item of each group,
 * and onDrawOver paints a filled bar with the group name into that room. The header of the topmost
 * visible group stays pinned at the top of the list until the next group's first item pushes it
 * up. Colours, sizes and padding are set through the Builder, which edits the one decoration
 * instance it creates.
 */
package com.ixvelor.sfim.meeting.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.ixvelor.sfim.meeting.model.GroupNameProvider;

public class GroupHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Source of group names by adapter position; when it is null every name reads as null, so no
     * space is reserved and no header is drawn.
     */
    private GroupNameProvider groupModel;
    @ColorInt
    private int headerBackgroundColor = Color.GRAY;
    @ColorInt
    private int headerTextColor = Color.WHITE;
    /**
     * Header bar height, text inset and text size are in pixels; each has a default and can only
     * be changed through the Builder.
     */
    private int headerHeight = 80;
    private int textPaddingLeft = 10;
    private int textSize = 40;
    private Paint backgroundPaint;
    private TextPaint textPaint;

    private GroupHeaderDecoration(GroupNameProvider groupModel) {
        this.groupModel = groupModel;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(headerBackgroundColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(headerTextColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

    }

    /**
     * Position 0 always starts a group; otherwise an item starts one when its name differs from
     * the item before it, and TextUtils.equals counts two nulls as equal.
     */
    private boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        }
        return !TextUtils.equals(getGroupName(position - 1), getGroupName(position));
    }

    private String getGroupName(int position) {
        return groupModel != null ? groupModel.getGroupName(position) : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildAdapterPosition(view);

        // Items without a group name get no header space.
        if (getGroupName(position) == null) {
            return;
        }

        // Only group-start items get headerHeight added above them, which is the gap onDrawOver
        // paints into.
        if (position == 0 || isGroupStart(position)) {
            outRect.top = headerHeight;
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        String preGroupName = null;
        String currentGroupName;
        // preGroupName starts as null, so the first visible child with a name always gets a header
        // even when its group began above the screen; this is what keeps the top header pinned.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            currentGroupName = getGroupName(position);

            if (currentGroupName == null || TextUtils.equals(currentGroupName, preGroupName)) {
                preGroupName = currentGroupName;
                continue;
            }
            int viewBottom = view.getBottom();
            // Clamping to headerHeight pins the bar to the top: a child scrolled to top -30 still
            // gets a bar spanning 0 to 80 with the default height.
            float top = Math.max(headerHeight, view.getTop());
            // Push the header up when the next item starts a new group
            if (position + 1 < itemCount) {
                String nextName = getGroupName(position + 1);
                // When this child is the last of its group and its bottom is above the pinned
                // line, the bar follows the bottom up: with bottom 50 and top 80, the bar spans
                // -30 to 50 and slides off as the next group arrives.
                if (!currentGroupName.equals(nextName) && viewBottom < top) {
                    top = viewBottom;
                }
            }
            c.drawRect(left, top - headerHeight, right, top, backgroundPaint);

            // Margin that centres the text vertically: with a header of 80 and a font whose bottom
            // minus top is 48, the margin is 16, and the baseline is set so the text's bottom edge
            // sits 16 above the bar's bottom.
            float underline = (headerHeight - (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top)) / 2;
            c.drawText(currentGroupName, left + textPaddingLeft, top - underline - textPaint.getFontMetrics().bottom, textPaint);

            preGroupName = currentGroupName;
        }
    }

    /**
     * Every setter writes straight into the decoration made in the constructor, and build returns
     * that same instance, so setters called after build still change it.
     */
    public static class Builder {
        private GroupHeaderDecoration decoration;

        private Builder(GroupNameProvider groupModel) {
            decoration = new GroupHeaderDecoration(groupModel);
        }

        public static Builder create(GroupNameProvider groupModel) {
            return new Builder(groupModel);
        }

        public Builder setHeaderBackgroundColor(@ColorInt int color) {
            decoration.headerBackgroundColor = color;
            decoration.backgroundPaint.setColor(decoration.headerBackgroundColor);
            return this;
        }

        public GroupHeaderDecoration build() {
            return decoration;
        }

        public Builder setTextSize(int textSize) {
            decoration.textSize = textSize;
            decoration.textPaint.setTextSize(decoration.textSize);
            return this;
        }

        public Builder setHeaderHeight(int headerHeight) {
            decoration.headerHeight = headerHeight;
            return this;
        }

        public Builder setHeaderTextColor(@ColorInt int color) {
            decoration.headerTextColor = color;
            decoration.textPaint.setColor(decoration.headerTextColor);
            return this;

        }

        public Builder setTextPaddingLeft(int textPaddingLeft) {
            decoration.textPaddingLeft = textPaddingLeft;
            return this;
        }
    }
}
