/*
 * expand measures the view's natural height at its parent's width and animates from 0 up to it.
 * collapse animates from the current height down to 0 and then hides the view. Both go through the
 * one animator field, so a new call cancels any running animation, and a completed animation hands
 * the height back to WRAP_CONTENT.
 */
package com.ixvelor.sfim.meeting.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical section that opens and closes by animating its height.
 */
public class ExpandView extends LinearLayout {

    private static final long DURATION_MS = 200;

    private ValueAnimator animator;

    public ExpandView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void expand() {
        setVisibility(View.VISIBLE);
        // Needs a parent that has already been laid out. Its width is used as an exact width with
        // an unbounded height, so getMeasuredHeight is the full content height.
        int width = MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY);
        measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(0, getMeasuredHeight(), false);
    }

    public void collapse() {
        animateHeight(getHeight(), 0, true);
    }

    private void animateHeight(int from, int to, final boolean hideAtEnd) {
        // Cancelling first keeps an opposite animation from fighting this one over the layout
        // height.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes into the existing layout params, so the view must already be
                // attached to a parent that gave it params.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also triggers onAnimationEnd. This flag, one per animation, skips the
                // end work, so a cancelled collapse does not hide the view and a cancelled expand
                // does not snap to full size.
                if (cancelled) {
                    return;
                }
                if (hideAtEnd) {
                    setVisibility(View.GONE);
                }
                // Back to WRAP_CONTENT so later content changes resize the view; after a collapse
                // the view is GONE, so this takes no space.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }
}
