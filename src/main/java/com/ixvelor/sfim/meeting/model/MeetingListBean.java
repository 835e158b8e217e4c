/*
 * Carries one meeting's data for both list and create/edit use: identity and status, schedule
 * times, room, reminders, participants, materials and recurring-meeting settings. It holds values
 * only, with no logic. Each getter returns the stored reference, so a list or JSON object handed
 * out can be changed by the caller, and the change shows here. Two fields, joiners and
 * attendeeUser, are public and can be written without setters, and attendeeUser has no accessor at
 * all.
 */
package com.ixvelor.sfim.meeting.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 会议列表实体
 */
public class MeetingListBean implements Serializable{
    private String meetingMethodSource;
    private String creatorWorkNumber;
    private String recorderWorkNumber;
    /**
     * Stored as a String, unlike the boolean push flags below.
     */
    private String joinSign;
    /**
     * 会前材料发放推送
     */
    private boolean fileSign;
    /**
     * 参会签到推送
     */
    private boolean recordSign;
    /**
     * 开会提醒
     */
    private boolean isRemindRecorder;
    /**
     * Kept as text; no format or unit is enforced here.
     */
    private String remindTime;
    private String meetingRoom;
    private String meetingRoomId;

    /**
     * Public as well as reachable through getJoiners/setJoiners, so both paths touch the same
     * list.
     */
    public List<ParticipantsBean> joiners;//创建页面展示list
    /**
     * Plain strings rather than ParticipantsBean entries; nothing here keeps this list in step
     * with joiners.
     */
    private List<String> cycleManager;//周期参会人员
    /**
     * Raw fastjson object whose keys this class does not check.
     */
    private JSONObject cycleInfo;

    private String memo;
    /**
     * Also a raw fastjson object, returned by reference from getMeetingOnline.
     */
    private JSONObject meetingOnline;
    private String meetingType;
    /**
     * Starts null, so callers must handle a meeting with no material list.
     */
    private List<MaterialBean> fileList;
    /**
     * 周期会议相关字段
     */
    private boolean isCycle ;
    private String cycleId;//周期Id
    private String cycleValue;//周期公式
    private String cycleDuration;//在服务器搜索的范围
    /**
     * Meeting-level flag, separate from the per-person isRequired on ParticipantsBean.
     */
    private boolean isRequired;
    private boolean isMeetingConflict;
    /**
     * A draft is held in the same bean shape as a published meeting; only this flag tells them
     * apart.
     */
    private boolean isDraft;

    private String meetingId;
    /**
     * Free text; no set of allowed values is checked here.
     */
    private String status;
    /**
     * type and scheduleType are plain ints whose codes this class does not define or validate.
     */
    private int type;
    private String meetingName;
    /**
     * 预期开始日期时间
     */
    private long expectedStartTime;
    /**
     * Pairs with expectedStartTime; nothing checks that end comes after start, and both stay 0
     * until set.
     */
    private long expectedEndTime;
    /**
     * Separate display text, not derived from the two long timestamps.
     */
    private String time;
    /**
     * 时间类型标识
     */
    private int scheduleType;
    /**
     * Public fastjson array with no getter or setter; callers read and write it directly.
     */
    public JSONArray attendeeUser;

    public String getJoinSign() {
        return joinSign;
    }

    public void setJoinSign(String joinSign) {
        this.joinSign = joinSign;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * Like the other is-prefixed booleans here, the accessors drop the prefix, so under Java bean
     * naming the property is remindRecorder, not isRemindRecorder.
     */
    public boolean isRemindRecorder() {
        return isRemindRecorder;
    }

    public void setRemindRecorder(boolean remindRecorder) {
        isRemindRecorder = remindRecorder;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public List<String> getCycleManager() {
        return cycleManager;
    }

    public void setCycleManager(List<String> cycleManager) {
        this.cycleManager = cycleManager;
    }

    public String getCreatorWorkNumber() {
        return creatorWorkNumber;
    }

    public void setCreatorWorkNumber(String creatorWorkNumber) {
        this.creatorWorkNumber = creatorWorkNumber;
    }

    public boolean isFileSign() {
        return fileSign;
    }

    public void setFileSign(boolean fileSign) {
        this.fileSign = fileSign;
    }

    public boolean isRecordSign() {
        return recordSign;
    }

    public void setRecordSign(boolean recordSign) {
        this.recordSign = recordSign;
    }

    public String getRecorderWorkNumber() {
        return recorderWorkNumber;
    }

    public void setRecorderWorkNumber(String recorderWorkNumber) {
        this.recorderWorkNumber = recorderWorkNumber;
    }

    public String getMeetingMethodSource() {
        return meetingMethodSource;
    }

    public void setMeetingMethodSource(String meetingMethodSource) {
        this.meetingMethodSource = meetingMethodSource;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }


    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public boolean isMeetingConflict() {
        return isMeetingConflict;
    }

    public void setMeetingConflict(boolean meetingConflict) {
        isMeetingConflict = meetingConflict;
    }

    public String getCycleId() {
        return cycleId;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }

    public String getCycleValue() {
        return cycleValue;
    }

    public void setCycleValue(String cycleValue) {
        this.cycleValue = cycleValue;
    }

    public String getCycleDuration() {
        return cycleDuration;
    }

    public void setCycleDuration(String cycleDuration) {
        this.cycleDuration = cycleDuration;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public List<MaterialBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<MaterialBean> fileList) {
        this.fileList = fileList;
    }

    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public JSONObject getCycleInfo() {
        return cycleInfo;
    }

    public void setCycleInfo(JSONObject cycleInfo) {
        this.cycleInfo = cycleInfo;
    }

    public JSONObject getMeetingOnline() {
        return meetingOnline;
    }

    public void setMeetingOnline(JSONObject meetingOnline) {
        this.meetingOnline = meetingOnline;
    }

    public List<ParticipantsBean> getJoiners() {
        return joiners;
    }

    public void setJoiners(List<ParticipantsBean> joiners) {
        this.joiners = joiners;
    }

    public String getMeetingRoom() {
        return meetingRoom;
    }

    public void setMeetingRoom(String meetingRoom) {
        this.meetingRoom = meetingRoom;
    }
    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getExpectedStartTime() {
        return expectedStartTime;
    }

    public void setExpectedStartTime(long expectedStartTime) {
        this.expectedStartTime = expectedStartTime;
    }

    public long getExpectedEndTime() {
        return expectedEndTime;
    }

    public void setExpectedEndTime(long expectedEndTime) {
        this.expectedEndTime = expectedEndTime;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * meetingAction is declared at the bottom of the class but is an ordinary field like the
     * others.
     */
    public String getMeetingAction() {
        return meetingAction;
    }

    public void setMeetingAction(String meetingAction) {
        this.meetingAction = meetingAction;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String meetingAction;

}
