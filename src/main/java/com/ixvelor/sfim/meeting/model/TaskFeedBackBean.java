/*
 * One reply on a task: its text, the author's name and account, its time, and any attached files.
 * Being Serializable lets it travel inside a serialized TaskDetailBean, provided TaskFileBean is
 * Serializable too.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;
import java.util.List;

/**
 * One feedback (回复) on a task.
 */
public class TaskFeedBackBean implements Serializable {

    /**
     * Nothing here checks it against the id of the TaskDetailBean that holds the reply.
     */
    private String taskID;
    private String feedBack;
    private String feedBackName;
    private String feedBackPeopleAccount;
    /**
     * A String kept exactly as given; it is neither parsed nor ordered here.
     */
    private String feedBackTime;
    /**
     * Stored and returned by reference, and null until set, so a reply without attachments can
     * leave it null.
     */
    private List<TaskFileBean> feedBackFiles;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public String getFeedBackName() {
        return feedBackName;
    }

    public void setFeedBackName(String feedBackName) {
        this.feedBackName = feedBackName;
    }

    public String getFeedBackPeopleAccount() {
        return feedBackPeopleAccount;
    }

    public void setFeedBackPeopleAccount(String feedBackPeopleAccount) {
        this.feedBackPeopleAccount = feedBackPeopleAccount;
    }

    public String getFeedBackTime() {
        return feedBackTime;
    }

    public void setFeedBackTime(String feedBackTime) {
        this.feedBackTime = feedBackTime;
    }

    public List<TaskFileBean> getFeedBackFiles() {
        return feedBackFiles;
    }

    public void setFeedBackFiles(List<TaskFileBean> feedBackFiles) {
        this.feedBackFiles = feedBackFiles;
    }
}
