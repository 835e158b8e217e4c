/*
 * Flags marking which month a calendar grid day belongs to: previous, current or next.
 */
package com.ixvelor.sfim.schedule.item;

public interface MonthOfDayTypes {
    int LAST_MONTH = -1;
    int CUR_MONTH = 0;
    int NEXT_MONTH = 1;
}
