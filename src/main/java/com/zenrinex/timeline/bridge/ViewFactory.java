/*
 * Pluggable factory, held in TimelineRegistry, that maps an int view type to a BaseItemHolder.
 */
package com.zenrinex.timeline.bridge;

import com.zenrinex.timeline.ui.holder.BaseItemHolder;

public abstract class ViewFactory {

    /**
     * 返回一个ViewHolder
     */
    public abstract BaseItemHolder createView(int type);
}
