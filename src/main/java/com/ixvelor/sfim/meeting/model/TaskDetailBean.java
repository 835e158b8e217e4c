/*
 * A mutable, Serializable record of one task, filled through setters and read through getters with
 * no logic in between. Scalar fields are Strings or primitives. Participants, replies and records
 * are typed lists of other beans, and each reply is a TaskFeedBackBean that can carry its own
 * files. Being Serializable lets a whole task, lists included, go into a Bundle or Intent extra,
 * provided every element type is Serializable too.
 */
package com.ixvelor.sfim.meeting.model;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;
import java.util.List;

/**
 * One task (待办) as the task list and task detail requests read it.
 */
public class TaskDetailBean implements Serializable {

    private String taskID;
    private String taskTitle;
    /**
     * finished defaults to false, and the two int fields default to 0. A task whose setters were
     * never called therefore reads as unfinished, with level 0 and remind type 0.
     */
    private boolean finished;
    /**
     * Begin, end and remind times are Strings kept as given; no parsing or ordering check happens
     * here.
     */
    private String taskBeginTime;
    private String taskEndTime;
    /**
     * taskExecutorAccount and executorName describe a single executor, while executors holds a raw
     * fastjson array; nothing here keeps them in step.
     */
    private String taskExecutorAccount;
    private String executorName;
    private JSONArray executors;
    private String taskCreator;
    private String creatorName;
    private int taskExigenceLevel;
    private String taskRemark;
    private int taskRemindType;
    private String taskRemindTime;
    /**
     * The three lists are stored and returned by reference, so editing a list obtained from a
     * getter changes this task. A list that was never set stays null.
     */
    private List<ParticipantsBean> taskParticipants;
    /**
     * Each reply carries its own taskID.
     */
    private List<TaskFeedBackBean> taskReplyList;
    private List<TaskRecorderBean> taskRecorderList;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getTaskBeginTime() {
        return taskBeginTime;
    }

    public void setTaskBeginTime(String taskBeginTime) {
        this.taskBeginTime = taskBeginTime;
    }

    public String getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public String getTaskExecutorAccount() {
        return taskExecutorAccount;
    }

    public void setTaskExecutorAccount(String taskExecutorAccount) {
        this.taskExecutorAccount = taskExecutorAccount;
    }

    public String getExecutorName() {
        return executorName;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName;
    }

    public void setExecutors(JSONArray executors) {
        this.executors = executors;
    }

    public String getTaskCreator() {
        return taskCreator;
    }

    public void setTaskCreator(String taskCreator) {
        this.taskCreator = taskCreator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public int getTaskExigenceLevel() {
        return taskExigenceLevel;
    }

    public void setTaskExigenceLevel(int taskExigenceLevel) {
        this.taskExigenceLevel = taskExigenceLevel;
    }

    public String getTaskRemark() {
        return taskRemark;
    }

    public void setTaskRemark(String taskRemark) {
        this.taskRemark = taskRemark;
    }

    public int getTaskRemindType() {
        return taskRemindType;
    }

    public void setTaskRemindType(int taskRemindType) {
        this.taskRemindType = taskRemindType;
    }

    public String getTaskRemindTime() {
        return taskRemindTime;
    }

    public void setTaskRemindTime(String taskRemindTime) {
        this.taskRemindTime = taskRemindTime;
    }

    public List<ParticipantsBean> getTaskParticipants() {
        return taskParticipants;
    }

    public void setTaskParticipants(List<ParticipantsBean> taskParticipants) {
        this.taskParticipants = taskParticipants;
    }

    public List<TaskFeedBackBean> getTaskReplyList() {
        return taskReplyList;
    }

    public void setTaskReplyList(List<TaskFeedBackBean> taskReplyList) {
        this.taskReplyList = taskReplyList;
    }

    public List<TaskRecorderBean> getTaskRecorderList() {
        return taskRecorderList;
    }

    public void setTaskRecorderList(List<TaskRecorderBean> taskRecorderList) {
        this.taskRecorderList = taskRecorderList;
    }
}
