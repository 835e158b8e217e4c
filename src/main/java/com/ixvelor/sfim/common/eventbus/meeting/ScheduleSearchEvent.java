/*
 * Carries search results as a list of ScheduleSearchGroupBean groups plus a success flag.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ScheduleSearchGroupBean;

import java.util.List;

public class ScheduleSearchEvent {

    public boolean success;
    public List<ScheduleSearchGroupBean> groups;
}
