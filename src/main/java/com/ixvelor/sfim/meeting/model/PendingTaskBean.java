/*
 * A mutable to-do record that ties a meeting to a Teambition task. getTaskType is its only logic:
 * it works out from which ids are present whether the task is a main task, a subtask, or not in
 * Teambition at all.
 */
package com.ixvelor.sfim.meeting.model;

import android.text.TextUtils;

/**
 * A to-do created from a meeting summary and kept in Teambition.
 */
public class PendingTaskBean {

    private String meetingId;
    private String projectId;
    private String taskId;
    private String taskName;
    /**
     * The presence of this id decides whether getTaskType returns anything at all.
     */
    private String teambitionTaskId;
    private String subTaskId;
    private String managerName;
    private String managerWorkNumber;
    /**
     * taskStatus and status are separate strings; nothing here keeps them in step.
     */
    private String taskStatus;
    private String status;
    private String taskEndDate;
    private String creatorBy;

    public enum TaskType {
        MAINTASK, SUBTASK
    }

    /** null without a Teambition task, SUBTASK when a subtask id is known, else MAINTASK. */
    public TaskType getTaskType() {
        // TextUtils.isEmpty treats null and an empty string alike. With teambitionTaskId "t1" and
        // no subtask id the result is MAINTASK; with subTaskId "s1" it is SUBTASK.
        if (TextUtils.isEmpty(teambitionTaskId)) {
            return null;
        }
        return TextUtils.isEmpty(subTaskId) ? TaskType.MAINTASK : TaskType.SUBTASK;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTeambitionTaskId() {
        return teambitionTaskId;
    }

    public void setTeambitionTaskId(String teambitionTaskId) {
        this.teambitionTaskId = teambitionTaskId;
    }

    public String getSubTaskId() {
        return subTaskId;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public void setManagerWorkNumber(String managerWorkNumber) {
        this.managerWorkNumber = managerWorkNumber;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTaskEndDate() {
        return taskEndDate;
    }

    public void setTaskEndDate(String taskEndDate) {
        this.taskEndDate = taskEndDate;
    }

    public void setCreatorBy(String creatorBy) {
        this.creatorBy = creatorBy;
    }
}
