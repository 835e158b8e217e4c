/*
 * A ViewGroup that places adapter-supplied tag views in wrapping rows, either left to right or
 * right to left. setAdapter keeps the first adapter and registers an observer, so every data
 * change rebuilds the children through refreshTags. Each child forwards clicks and long clicks to
 * the listeners with its adapter index. onMeasure sums row heights from child sizes, and onLayout
 * then positions the children using those measured sizes, starting a new row whenever the next
 * child would cross the padding edge.
 */
package com.zenrinex.timeline.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class FlowLabelView extends ViewGroup {
    /**
     * 横向间隔
     */
    private int tagSpacing;
    /**
     * 纵向间隔
     */
    private int lineSpacing;
    /**
     * 显示全部标签
     */
    private boolean unfoldAll = true;
    /*标签数据来源，注册观察者以监听数据变化*/
    private BaseAdapter adapter;
    /**
     * 是否从右到左排列
     */
    private boolean reversal;
    private OnTagItemClickListener onTagItemClickListener;
    private OnTagItemLongClickListener onTagItemLongClickListener;
    private DataChangeObserver dataChangeObserver;

    public FlowLabelView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public FlowLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public FlowLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * defStyle is not used; the values come from attrs alone. With null attrs, the config's
     * defaults apply.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        FlowLabelConfig config = new FlowLabelConfig(context, attrs);
        lineSpacing = config.getLineSpacing();
        tagSpacing = config.getTagSpacing();
        reversal = config.isReversal();
    }

    public boolean isUnfoldAll() {
        return unfoldAll;
    }

    /**
     * 当显示不完全的时候 {@code unfoldAll}是否需要改变折叠的情况
     *
     * @param unfoldAll boolean
     */
    public void setUnfoldAll(boolean unfoldAll) {
        this.unfoldAll = unfoldAll;
    }

    /**
     * Rebuilds every child from scratch. getView receives a null convertView, so no views are
     * recycled. position is captured per index so each listener reports its own adapter position.
     */
    public void refreshTags() {
        // A missing adapter leaves the current children in place.
        if (adapter == null) return;
        removeAllViews();
        for (int index = 0; index < adapter.getCount(); index++) {
            final View view = adapter.getView(index, null, null);
            final int position = index;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagItemClickListener != null) {
                        onTagItemClickListener.onTagItemClick(position);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no long-click listener this returns false, leaving the long press
                    // unconsumed.
                    return onTagItemLongClickListener != null && onTagItemLongClickListener.onTagItemLongClick(position);
                }
            });
            addView(view);
        }
    }

    /**
     * 适配器观察者
     */
    class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshTags();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example, left to right: width 300, padding 10, children 100 wide, tagSpacing 10. The
        // children go at x 10 and 120. The next would end at 230+100+10 > 300, so it wraps to x 10
        // on a new row.
        int width = r - l;//控件整体的宽度
        int xChild = getPaddingLeft(), yChild = getPaddingTop();//记录当前摆放到的位置
        if (reversal) xChild = width - getPaddingRight();
        int maxItemHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) continue; //没有显示就不需要摆放

            int widthChild = child.getMeasuredWidth();
            int heightChild = child.getMeasuredHeight();
            // The running maximum already includes the current child before the wrap check. The
            // row step therefore counts the child that wraps, and the maximum is then reset to
            // that child's height.
            maxItemHeight = Math.max(heightChild, maxItemHeight);
            // 如果超出宽度
            if (!reversal) { //从左到右
                if (xChild + widthChild + getPaddingRight() > width) {
                    xChild = getPaddingLeft();
                    yChild += maxItemHeight + lineSpacing;
                    maxItemHeight = heightChild;
                }
                child.layout(xChild, yChild, xChild + widthChild, yChild + heightChild);
                // 在xChild,yChild处摆放该view，大小(widthChild,heightChild)
                xChild += widthChild + tagSpacing;

            } else {//从右到左
                // Right to left, xChild is the right edge of the next child. It wraps when the
                // child's left edge would pass the left padding.
                if (xChild - widthChild - getPaddingLeft() < 0) {
                    xChild = width - getPaddingRight();
                    yChild += maxItemHeight + lineSpacing;
                    maxItemHeight = heightChild;
                }
                child.layout(xChild - widthChild, yChild, xChild, yChild + heightChild);
                xChild -= widthChild + tagSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize(0, …) takes the spec size for EXACTLY or AT_MOST, and 0 for UNSPECIFIED.
        int widthParent = resolveSize(0, widthMeasureSpec);
        int childWidth = getPaddingLeft();
        int maxH = 0;//子控件占用的内容高度

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            LayoutParams params = child.getLayoutParams();
            // Each child is measured against this view's spec minus its padding, using the child's
            // own layout width and height.
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
            int hi = child.getMeasuredHeight();
            int wi = child.getMeasuredWidth();

            maxH = Math.max(hi, maxH);
            //如果加入当前child，就超出最大宽度
            if (childWidth + wi + getPaddingRight() > widthParent) {
                if (!unfoldAll) {
                    break;// 需要裁剪Tag
                }
                // Each wrap adds lineSpacing plus the wrapping child's height to maxH. Example:
                // heights 40, 40, 40 with a wrap before the third and lineSpacing 5 give 40+5+40 =
                // 85.
                maxH += lineSpacing + hi;
                childWidth = getPaddingLeft();
            }
            childWidth += wi + tagSpacing;
        }
        //加上距离顶部和底部的距离
        int viewHeight = resolveSize(getPaddingTop() + maxH + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(widthParent, viewHeight);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Only the first adapter is kept; later calls do nothing. The observer is created and
        // registered once, so it stays on that adapter.
        if (this.adapter == null) {
            this.adapter = adapter;
            if (dataChangeObserver == null) {
                dataChangeObserver = new DataChangeObserver();
                this.adapter.registerDataSetObserver(dataChangeObserver);
            }
            refreshTags();
        }
    }

    public void setOnTagItemClickListener(OnTagItemClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }

    public void setOnTagItemLongClickListener(OnTagItemLongClickListener longClickListener) {
        this.onTagItemLongClickListener = longClickListener;
    }

    /**
     * FlowLabel点击监听事件
     */
    public interface OnTagItemClickListener {
        void onTagItemClick(int position);
    }

    /**
     * FlowLabel长按监听事件
     */
    public interface OnTagItemLongClickListener {
        boolean onTagItemLongClick(int position);
    }
}
