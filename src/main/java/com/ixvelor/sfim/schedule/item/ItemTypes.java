/*
 * Integer type codes for schedule list rows. The plain constants mark non-data rows, and the
 * nested set starts at 1 << 16 (65536), so meeting, memo and task codes never collide with them.
 */
package com.ixvelor.sfim.schedule.item;

public interface ItemTypes {

    int INVALID = -1;
    int SCHEDULE_DATA = 1;
    int SCHEDULE_INDICATOR = 2;
    int SCHEDULE_NODATA = 3;
    int SCHEDULE_EXPIRED_TASK = 4;

    /**
     * 日程列表item类型
     */
    interface ScheduleTypes{
        /**
         * 基准
         */
        int BASE = 1 << 16;

        /**
         * 会议日程
         */
        int MEETING = BASE+1;
        /**
         * 个人备忘录
         */
        int PERSONAL_MEMO = BASE+2;

        /**
         * 任务
         */
        int TASK = BASE+3;
    }

}
