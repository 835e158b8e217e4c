/*
 * Contract for a calendar view exposing its display state, detail-animation flag, overall and cell
 * dimensions, and the selected date's coordinates.
 */
package com.ixvelor.sfim.schedule.view;

public interface ICalendarView {

    void setShowDetailAnim(boolean isShow);

    boolean isShowDetailAnim();

    int getCalendarState();

    int getCalendarHeight();

    int getCalendarItemHeigth();

    int getCalendarItemWidth();

    /**
     * 返回被选中的日期的坐标
     * @return
     */
    int[] getCurSelectPositon();
}
