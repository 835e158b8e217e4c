/*
 * Describes a bookable room for a room picker: location, capacity, occupancy, equipment, an int
 * type and dividerMsg text for a divider line. Equipment is a list of TitleSubtitleBean entries
 * that starts empty rather than null.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可预定会议室实体
 */
public class MeetingRoomBean implements Serializable {
    private String building;
    /**
     * Capacity is text, so any numeric comparison needs a parse by the caller.
     */
    private String capacity;
    private boolean isOccupied;//占用
    /**
     * Set apart from isOccupied; nothing here keeps the two consistent, so a free room may still
     * hold an account set earlier.
     */
    private String occupiedAccount;
    /**
     * 分割线显示文字
     */
    private String dividerMsg;
    private int type;
    private String floor;
    private String roomId;
    private String roomName;

    /**
     * Starts as an empty list, so getEquitList returns null only if setEquitList was given null.
     */
    private List<TitleSubtitleBean> equipList=new ArrayList<>();

    public String getDividerMsg() {
        return dividerMsg;
    }

    public void setDividerMsg(String dividerMsg) {
        this.dividerMsg = dividerMsg;
    }

    public String getOccupiedAccount() {
        return occupiedAccount;
    }

    public void setOccupiedAccount(String occupiedAccount) {
        this.occupiedAccount = occupiedAccount;
    }

    public boolean isOccupied() {
        return isOccupied;
    }

    public void setOccupied(boolean occupied) {
        isOccupied = occupied;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * The accessors are named Equit while the field is equipList; callers must use these names.
     */
    public List<TitleSubtitleBean> getEquitList() {
        return equipList;
    }

    public void setEquitList(List<TitleSubtitleBean> equipList) {
        this.equipList = equipList;
    }
}
