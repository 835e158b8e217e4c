/*
 * Fallback holder typed to the base item class; initViews and refreshItem do nothing, so any item
 * bound here shows its inflated layout without data or listeners.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.view.View;

import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.item.AbsScheduleItem;

public class ScheduleUnkownViewHolder extends AbsScheduleViewHolder<AbsScheduleItem> {

    public ScheduleUnkownViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void refreshItem(ScheduleListAdapter adapter,final int position,AbsScheduleItem scheduleUnkownItem) {

    }
}
