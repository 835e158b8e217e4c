/*
 * Shows one of four children, in order loading, content, empty and error, chosen by state. The
 * show methods set state and request a layout; onMeasure then measures the content child, takes
 * its size plus padding as this view's size, measures the chosen other child to exactly that size
 * and records it as currentView. onLayout places currentView at the padding corner and collapses
 * every other child to zero bounds.
 */
package evvirel.commons.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoadingView extends ViewGroup {

    /**
     * -1 until the first measure turns it into 0 (loading); 1 is content, 2 empty, 3 error.
     */
    private int state = -1;

    /**
     * Null before the first measure and set only in onMeasure, so after a show call it changes
     * once the requested layout runs.
     */
    private View currentView;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showLoading2() {
        state = 0;
        requestLayout();
    }

    public void showContent() {
        state = 1;
        requestLayout();
    }

    public void showEmpty() {
        state = 2;
        requestLayout();
    }

    public void showError() {
        state = 3;
        requestLayout();
    }

    public boolean isShowingContent() {
        return state == 1;
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Hidden children stay attached but get empty bounds at 0,0, so they occupy no area.
            if (child == currentView) {
                child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            } else {
                child.setLeft(0);
                child.setRight(0);
                child.setTop(0);
                child.setBottom(0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 4) {
            throw new IllegalStateException("LoadingView child count should be 4.There are loading/content/empty/error in order.");
        }

        if (state == -1) {
            state = 0;
        }
        View viewLoading = getChildAt(0);
        View viewContent = getChildAt(1);
        View viewEmpty = getChildAt(2);
        View viewError = getChildAt(3);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childWidthMeasureSpec = widthMeasureSpec;
        int childHeightMeasureSpec = heightMeasureSpec;

        // Padding is taken off only in bounded modes; an UNSPECIFIED spec is passed on unchanged.
        // Width EXACTLY 500 with padding 20 on each side gives the child EXACTLY 460, and this
        // view ends at 460 + 40 = 500.
        if (widthMode == MeasureSpec.EXACTLY
            || widthMode == MeasureSpec.AT_MOST) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight(), widthMode);
        }
        if (heightMode == MeasureSpec.EXACTLY
            || heightMode == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), heightMode);
        }

        // The content child is measured even when hidden, since its size is the one every state
        // shares.
        viewContent.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        int width = viewContent.getMeasuredWidth();
        int height = viewContent.getMeasuredHeight();
        setMeasuredDimension(getPaddingLeft() + width + getPaddingRight(), getPaddingTop() + height + getPaddingBottom());

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Only the shown non-content child is measured; the content was measured above.
        switch (state) {
            case 0:
                viewLoading.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                currentView = viewLoading;
                break;
            case 1:
                currentView = viewContent;
                break;
            case 2:
                viewEmpty.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                currentView = viewEmpty;
                break;
            case 3:
                viewError.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                currentView = viewError;
                break;
        }
    }

}
