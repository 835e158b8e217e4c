/*
 * A mutable holder with no logic of its own: a form fills it through setters and a request reads
 * it back through getters. Times are Strings, and participants and feedbacks are raw fastjson
 * arrays, so nothing in this class checks their format or content. Every field starts null until
 * it is set.
 */
package com.ixvelor.sfim.meeting.model;

import com.alibaba.fastjson.JSONArray;
import java.util.ArrayList;

/**
 * Form values of a task to create or update; TaskCreateActivity documents which field carries which value.
 */
public class ScheduleInfoBean {

    private String id;
    private String title;
    /**
     * startTime and endTime are kept in the form the caller gave; nothing parses them or checks
     * their order.
     */
    private String startTime;
    private String endTime;
    private String location;
    private String creatorName;
    private String remark;
    private String roomName;
    /**
     * The setter stores the given array and the getter returns that same array, so edits made
     * through either one show in this object.
     */
    private JSONArray participants;
    private String description;
    private String organizer;
    private String summary;
    /**
     * Same rule as participants: stored and returned by reference.
     */
    private JSONArray feedbacks;
    /**
     * A String rather than a number, so callers compare it as text.
     */
    private String type;
    private String priority;
    private String status;
    /**
     * Stored by reference, so later changes to the caller's list show here.
     */
    private ArrayList<PairBean> itemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public JSONArray getParticipants() {
        return participants;
    }

    public void setParticipants(JSONArray participants) {
        this.participants = participants;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public JSONArray getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(JSONArray feedbacks) {
        this.feedbacks = feedbacks;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setItemList(ArrayList<PairBean> itemList) {
        this.itemList = itemList;
    }
}
