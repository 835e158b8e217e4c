/*
 * A small-style star bar that moves in half-star steps and cannot be changed by the user.
 */
package com.ixvelor.sfim.microservice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Read-only star bar for a service's average rating, in half stars.
 */
public class ServiceRatingBar extends RatingBar {

    public ServiceRatingBar(Context context) {
        this(context, null);
    }

    public ServiceRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        // Indicator mode ignores touches, so the shown average cannot be edited.
        setIsIndicator(true);
        setStepSize(0.5f);
    }
}
