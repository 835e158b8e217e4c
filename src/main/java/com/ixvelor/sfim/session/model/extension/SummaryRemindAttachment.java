/*
 * Wraps a SummaryRemindBean as a custom attachment of type 114 holding a meeting id and meeting
 * name. packData writes both under meetingId and meetingName, and parseData reads them back into a
 * new bean, leaving a field null when its key is absent.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.meeting.model.SummaryRemindBean;

/**
 * 会议纪要提醒消息
 */

public class SummaryRemindAttachment extends CustomAttachment {

    private static final String MEETINGID = "meetingId";
    private static final String MEETINGNAME = "meetingName";

    private SummaryRemindBean bean;

    public SummaryRemindAttachment() {
        super(114);
    }

    public SummaryRemindAttachment(SummaryRemindBean bean) {
        super(114);
        this.bean = bean;
    }

    public SummaryRemindBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(MEETINGID, bean.getMeetingId());
        data.put(MEETINGNAME, bean.getMeetingName());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new SummaryRemindBean();
        bean.setMeetingId(data.getString(MEETINGID));
        bean.setMeetingName(data.getString(MEETINGNAME));
    }
}
