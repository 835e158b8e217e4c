/*
 * Groups the rooms for one meeting time into a bookable list and an occupied list, plus a full
 * flag; both lists start empty and full starts false, so a fresh instance reads as not full, with
 * no rooms.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可预定会议室数据实体
 */
public class MeetingRoomDataBean implements Serializable {
    private String timeStamp;//meeting时间戳
    /**
     * Set by the caller; not computed from whether canBooklist is empty.
     */
    private boolean full=false;
    private List<MeetingRoomBean> canBooklist=new ArrayList<>();
    private List<MeetingRoomBean> occupiedlist=new ArrayList<>();

    public List<MeetingRoomBean> getCanBooklist() {
        return canBooklist;
    }

    public void setCanBooklist(List<MeetingRoomBean> canBooklist) {
        this.canBooklist = canBooklist;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public List<MeetingRoomBean> getOccupiedlist() {
        return occupiedlist;
    }

    public void setOccupiedlist(List<MeetingRoomBean> occupiedlist) {
        this.occupiedlist = occupiedlist;
    }
}
