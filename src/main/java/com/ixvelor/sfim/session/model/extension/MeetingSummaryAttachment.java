/*
 * Meeting-minutes attachment, code 104, that carries a meeting name, time, id and summary type in
 * a MeetingSummaryBean. Recall, forward and collect are enabled, while marking stays false from
 * the base class.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;

public class MeetingSummaryAttachment extends CustomAttachment {

    private final String MEETING_NAME = "meetingName";
    private final String MEETING_TIME = "meetingTime";
    private final String MEETING_ID = "meetingId";
    private final String SUMMARY_TYPE = "summaryType";

    /**
     * Null after the no-argument constructor until parseData fills it, and packData reads it
     * without a check.
     */
    private MeetingSummaryBean bean;

    public MeetingSummaryAttachment() {
        super(104);
    }

    public MeetingSummaryAttachment(MeetingSummaryBean bean) {
        super(104);
        this.bean = bean;
    }

    public MeetingSummaryBean getValue() {
        return bean;
    }

    @Override
    public boolean canRecall() {
        return true;
    }

    @Override
    public boolean canForward() {
        return true;
    }

    @Override
    public boolean canCollect() {
        return true;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(MEETING_NAME, bean.getMeetingName());
        data.put(MEETING_TIME, bean.getMeetingTime());
        data.put(MEETING_ID, bean.getMeetingId());
        data.put(SUMMARY_TYPE, bean.getSummaryType());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new MeetingSummaryBean();
        bean.setMeetingName(data.getString(MEETING_NAME));
        bean.setMeetingTime(data.getString(MEETING_TIME));
        bean.setMeetingId(data.getString(MEETING_ID));
        // An absent "summaryType" key becomes "0", so the bean gets a value even from payloads
        // that omit it. A key that is present with a null value still gives null.
        if (data.containsKey(SUMMARY_TYPE)) {
            bean.setSummaryType(data.getString(SUMMARY_TYPE));
        } else {
            bean.setSummaryType("0");
        }
    }
}
