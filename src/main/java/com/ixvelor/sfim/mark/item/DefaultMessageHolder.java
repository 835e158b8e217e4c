/*
 * Adds no views or behaviour of its own: both overrides only call the base holder, so a row using
 * this holder shows just what the base holder binds.
 */
package com.ixvelor.sfim.mark.item;

import android.view.View;

import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class DefaultMessageHolder extends MarkBaseViewHolder {

    public DefaultMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
    }
}
