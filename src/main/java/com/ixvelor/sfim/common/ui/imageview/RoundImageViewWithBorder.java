/*
 * Subclass of XCRoundImageView that only turns its border on at construction. The one-argument
 * constructor delegates to the other, so both get the border.
 */
package com.ixvelor.sfim.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round avatar ({@link XCRoundImageView}) that always draws its border.
 */
public class RoundImageViewWithBorder extends XCRoundImageView {

    public RoundImageViewWithBorder(Context context) {
        this(context, null);
    }

    public RoundImageViewWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNeedBorder(true);
    }
}
