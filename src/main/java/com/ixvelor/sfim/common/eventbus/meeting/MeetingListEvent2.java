package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.List;

/**
 * 获取日程简要信息列表事件
 */

public class MeetingListEvent2 {
    /**
     * Brief meeting entries; may be null on failure.
     */
    public List<MeetingListBean> meetings;
    public boolean success;
    /** The list type the request was made for, e.g. "2". */
    public String tag;
    public String message;
}
