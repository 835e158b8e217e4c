/*
 * Content-free list row whose only property is the SCHEDULE_INDICATOR type code.
 */
package com.ixvelor.sfim.schedule.item;

public class ScheduleIndicatorItem extends AbsScheduleItem {

    @Override
    public int getItemType() {
        return ItemTypes.SCHEDULE_INDICATOR;
    }
}
