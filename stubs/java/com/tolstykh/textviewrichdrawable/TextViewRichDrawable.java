package com.tolstykh.textviewrichdrawable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for textview-rich-drawable's TextViewRichDrawable (not served by any registry): a plain TextView, which
 * is all the bindings use of it.
 */
public class TextViewRichDrawable extends TextView {

    public TextViewRichDrawable(Context context) {
        super(context);
    }

    public TextViewRichDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
