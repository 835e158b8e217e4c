/*
 * A TextView that carries an integer index set by its owner, so a tab's position can be read back
 * from the view itself.
 */
package com.ixvelor.sfim.common.ui.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

public class TabView extends TextView {
    private int index;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        // Whatever defStyle is passed, the vpiTabPageIndicatorStyle attribute is used as the
        // default style.
        super(context, attrs, R.attr.vpiTabPageIndicatorStyle);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


}
