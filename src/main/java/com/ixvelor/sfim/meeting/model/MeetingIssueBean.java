/*
 * Pairs one meeting topic with the resolutions reached under it; each MeetingResolutionBean in
 * turn lists executors and a review date, so an issue heads a topic, resolution and executor tree.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;
import java.util.List;

/**
 * 会议议题实体
 */
public class MeetingIssueBean implements Serializable {
    private String issueTopic;
    private List<MeetingResolutionBean> resolutionBeanList;

    public String getIssueTopic() {
        return issueTopic;
    }

    public void setIssueTopic(String issueTopic) {
        this.issueTopic = issueTopic;
    }

    public List<MeetingResolutionBean> getResolutionBeanList() {
        return resolutionBeanList;
    }

    public void setResolutionBeanList(List<MeetingResolutionBean> resolutionBeanList) {
        this.resolutionBeanList = resolutionBeanList;
    }
}
