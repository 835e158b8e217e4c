package com.ixvelor.sfim.common.eventbus.meeting;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.sfim.meeting.model.MaterialBean;
import com.ixvelor.sfim.meeting.model.MeetingIssueBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.List;

/**
 * 日程详情
 */
public class MeetingDetailEvent {

    public boolean success;
    public String message;

    public MeetingListBean meeting;
    public List<MeetingIssueBean> issues;
    public List<MaterialBean> materials;
    /**
     * Attachments stay raw fastjson, unlike the typed materials list above.
     */
    public JSONArray attachments;
    /** Whether the meeting may be shared. */
    public boolean shared;
    /** Accounts of the joiners and of the issue executors. */
    public JSONArray accounts;


    /**
     * Controls whether the detail screen allows editing.
     */
    public boolean editable;  // 是否可编辑
}
