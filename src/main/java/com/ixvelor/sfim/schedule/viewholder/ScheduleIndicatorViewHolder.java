/*
 * Holder for indicator rows; it looks up no child views and binds nothing, so the row shows its
 * layout as inflated and gets no tap handling here.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.view.View;

import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.item.ScheduleIndicatorItem;

public class ScheduleIndicatorViewHolder extends AbsScheduleViewHolder<ScheduleIndicatorItem> {

    public ScheduleIndicatorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void refreshItem(ScheduleListAdapter adapter,final int position,ScheduleIndicatorItem scheduleIndicatorItem) {

    }
}
