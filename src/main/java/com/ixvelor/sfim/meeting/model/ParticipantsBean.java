/*
 * Represents one person in a meeting's participant lists, combining identity (account, accid,
 * name, email, avatar sign) with per-meeting state. That state covers confirmation, attendance
 * status, mode, absence and the creator, recorder, required and cycle roles. persontype is fixed
 * at construction and changed afterwards only through setTag. Several string getters map null to
 * an empty string so display code can use them directly, while getAccount, getAccid and getReason
 * can still return null. clone gives an independent copy for editing because every field is a
 * primitive or an immutable String.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * 参会人实体
 */
public class ParticipantsBean implements Serializable, Cloneable  {
    private int persontype;
    /**
     * 是否被确认为参会人 default false
     */
    private boolean isConfirmed = false;
    private String account;
    private String name;
    private String accid;
    private String email;
    /**
     * 参会状态值
     */
    private String attendStatus;
    /**
     * 参会方式
     */
    private int modeType;
    /**
     * 缺席原因
     */
    private String reason;
    /**
     * 缺席
     */
    private boolean isAbsent;
    /**
     * 是否是周期会议选取的周期参会人员
     */
    private boolean isCycle;
    /**
     * 是否是会议创建者
     */
    private boolean isCreator;
    /**
     * 是否必须报名参加
     */
    private boolean isRequired;
    /**
     * 是否是会议记录者
     */
    private boolean isRecorder;
    private String userSign;//头像

    /**
     * Leaves account null and isConfirmed false; all other flags start false and all strings null.
     */
    public ParticipantsBean(int persontype) {
        this.persontype = persontype;
    }

    public ParticipantsBean(int persontype, String account, boolean isConfirmed) {
        this.persontype = persontype;
        this.account = account;
        this.isConfirmed = isConfirmed;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public void setCreator(boolean creator) {
        isCreator = creator;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public String getUserSign() {
        // Null becomes "", e.g. a participant with no avatar set yields an empty sign rather than
        // null.
        if (userSign==null){
            return "";
        }
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isRecorder() {
        return isRecorder;
    }

    public void setRecorder(boolean recorder) {
        isRecorder = recorder;
    }

    public boolean isAbsent() {
        return isAbsent;
    }

    public void setAbsent(boolean absent) {
        isAbsent = absent;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Copies field by field through Object.clone; since every field is a primitive or a String,
     * the copy shares no mutable state, so edits to the clone leave the source unchanged.
     * CloneNotSupportedException is wrapped so callers need no throws clause, and because the
     * class implements Cloneable, Object.clone does not throw it here.
     */
    @Override
    public ParticipantsBean clone() { // 重写了clone之后，可以直接.clone，可以不用Object类型
        try {
            return (ParticipantsBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getPersontype() {
        return persontype;
    }

    /**
     * Writes persontype, the value getPersontype returns; it is the only way to change it after
     * construction.
     */
    public void setTag(int persontype) {
        this.persontype = persontype;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getName() {
        if (name==null){
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        if (email==null){
            return "";
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getAttendStatus() {
        if (attendStatus==null){
            return "";
        }
        return attendStatus;
    }

    public void setAttendStatus(String attendStatus) {
        this.attendStatus = attendStatus;
    }
}
