/*
 * One list row that carries a whole group of overdue task beans and reports SCHEDULE_EXPIRED_TASK.
 * The list is held by reference and stays null until the setter is called.
 */
package com.ixvelor.sfim.schedule.item;

import com.ixvelor.sfim.schedule.bean.ScheduleTaskBean;

import java.util.List;

/**
 * 过期任务
 */
public class ScheduleExpiredTaskItem extends AbsScheduleItem {

    private List<ScheduleTaskBean> scheduleTaskBeanList;

    @Override
    public int getItemType() {
        return ItemTypes.SCHEDULE_EXPIRED_TASK;
    }

    public List<ScheduleTaskBean> getScheduleTaskBeanList() {
        return scheduleTaskBeanList;
    }

    public void setScheduleTaskBeanList(List<ScheduleTaskBean> scheduleTaskBeanList) {
        this.scheduleTaskBeanList = scheduleTaskBeanList;
    }
}
