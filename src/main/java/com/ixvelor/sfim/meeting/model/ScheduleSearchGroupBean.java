/*
 * Pairs a day's label with its list of MeetingListBean items. Both are set through setters, and
 * this class does no sorting or grouping.
 */
package com.ixvelor.sfim.meeting.model;

import java.util.List;

/**
 * One day of schedule search results: the date and its meetings, tasks and events.
 */
public class ScheduleSearchGroupBean {

    private String groupName;
    private List<MeetingListBean> meetingListBeanList;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMeetingListBeanList(List<MeetingListBean> meetingListBeanList) {
        this.meetingListBeanList = meetingListBeanList;
    }
}
