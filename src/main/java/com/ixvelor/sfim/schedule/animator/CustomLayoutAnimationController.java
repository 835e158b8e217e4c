package com.ixvelor.sfim.schedule.animator;

import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

/**
 * A layout animation whose child order comes from an IndexAlgorithm instead of the child index.
 */
public class CustomLayoutAnimationController extends LayoutAnimationController {

    public enum IndexAlgorithm {
        /** Children animate in the order of the item type in their tag (see GetTransformedIndexUtils). */
        INDEXSCHEDULE
    }

    private final ViewGroup viewGroup;
    private final IndexAlgorithm algorithm;

    private CustomLayoutAnimationController(ViewGroup viewGroup, int animationId, float delay, IndexAlgorithm algorithm) {
        super(AnimationUtils.loadAnimation(viewGroup.getContext(), animationId), delay);
        this.viewGroup = viewGroup;
        this.algorithm = algorithm;
    }

    /** Runs the animation on viewGroup's children at its next layout. */
    public static void setLayoutAnimation(ViewGroup viewGroup, int animationId, float delay, IndexAlgorithm algorithm) {
        viewGroup.setLayoutAnimation(new CustomLayoutAnimationController(viewGroup, animationId, delay, algorithm));
        viewGroup.scheduleLayoutAnimation();
    }

    @Override
    protected int getTransformedIndex(AnimationParameters params) {
        if (algorithm == IndexAlgorithm.INDEXSCHEDULE && params.index < viewGroup.getChildCount()
                && viewGroup.getChildAt(params.index).getTag() instanceof Integer) {
            return GetTransformedIndexUtils.getScheduleTransformedIndex(viewGroup, params.index);
        }
        return super.getTransformedIndex(params);
    }
}
