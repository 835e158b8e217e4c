/*
 * Holder for the no-data row; initViews and refreshItem are empty, so the row shows only its
 * inflated layout and gets no listeners.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.view.View;

import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.item.ScheduleNodataItem;

public class ScheduleNodataViewHolder extends AbsScheduleViewHolder<ScheduleNodataItem> {

    public ScheduleNodataViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void refreshItem(ScheduleListAdapter adapter,final int position,ScheduleNodataItem scheduleNodataItem) {

    }
}
