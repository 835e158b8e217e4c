/*
 * Describes one resolution under a meeting issue: its topic, the participants assigned to carry it
 * out, and a review date held as a long whose unit this class does not fix; the date stays 0 and
 * executorList stays null until set.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;
import java.util.List;

/**
 * 会议决议实体
 */
public class MeetingResolutionBean implements Serializable {
    private String resolutionTopic;
    private List<ParticipantsBean> executorList;
    private long reviewDate;

    public String getResolutionTopic() {
        return resolutionTopic;
    }

    public void setResolutionTopic(String resolutionTopic) {
        this.resolutionTopic = resolutionTopic;
    }

    public List<ParticipantsBean> getExecutorList() {
        return executorList;
    }

    public void setExecutorList(List<ParticipantsBean> executorList) {
        this.executorList = executorList;
    }

    public long getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(long reviewDate) {
        this.reviewDate = reviewDate;
    }
}
