/*
 * Reads the FlowLabelView attributes once in the constructor, falling back to built-in defaults,
 * and exposes line spacing, tag spacing and direction through getters. FlowLabelView builds one
 * per instance to initialise its own fields.
 */
package com.zenrinex.timeline.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenrinex.timeline.R;

/**
 * 参数配置
 */
public class FlowLabelConfig {
    /**
     * 列数，默认3
     */
    private int columnSize;
    /**
     * 是否分栏
     */
    private boolean isFixed;
    /**
     * 是否翻转
     */
    private boolean isReversal;
    /**
     * 标签间距
     */
    private int tagSpacing;
    /**
     * 行间距
     */
    private int lineSpacing;

    public FlowLabelConfig(Context context, AttributeSet attrs) {
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLabelView);
        try {
            // The defaults are raw pixel counts (5 and 10), not scaled by screen density.
            lineSpacing = mArray.getDimensionPixelSize(R.styleable.FlowLabelView_lineSpacing, 5);
            tagSpacing = mArray.getDimensionPixelSize(R.styleable.FlowLabelView_tagSpacing, 10);
            columnSize = mArray.getDimensionPixelSize(R.styleable.FlowLabelView_columnSize, 3);
            isFixed = mArray.getBoolean(R.styleable.FlowLabelView_isFixed, false);
            isReversal = mArray.getBoolean(R.styleable.FlowLabelView_isReversal, false);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            mArray.recycle();
        }
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public boolean isReversal() {
        return isReversal;
    }

    public int getTagSpacing() {
        return tagSpacing;
    }
}
