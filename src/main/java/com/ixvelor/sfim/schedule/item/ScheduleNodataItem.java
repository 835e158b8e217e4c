/*
 * Content-free placeholder row reporting only the SCHEDULE_NODATA type code.
 */
package com.ixvelor.sfim.schedule.item;

public class ScheduleNodataItem extends AbsScheduleItem{

    @Override
    public int getItemType() {
        return ItemTypes.SCHEDULE_NODATA;
    }

}
