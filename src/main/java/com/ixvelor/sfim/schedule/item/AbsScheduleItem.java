package com.ixvelor.sfim.schedule.item;

/**
 * 日程列表item
 */
public abstract class AbsScheduleItem {

    /**
     * 获取item类型
     * @return item类型
     */
    public abstract int getItemType();
}
