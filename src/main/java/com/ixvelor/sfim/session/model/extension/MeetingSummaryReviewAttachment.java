/*
 * Meeting-review tip attachment, code 110, that round-trips the meeting name, time and id of a
 * MeetingSummaryReviewBean. Unlike the code 104 summary, it has no summary type. It overrides no
 * capability, so forward, recall, mark and collect all stay false.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.meeting.model.MeetingSummaryReviewBean;

/**
 * 会议评价消息提示
 */
public class MeetingSummaryReviewAttachment extends CustomAttachment {

    private static final String MEETING_NAME = "meetingName";
    private static final String MEETING_TIME = "meetingTime";
    private static final String MEETING_ID = "meetingId";
    /**
     * Null after the no-argument constructor until parseData fills it, and packData dereferences
     * it without a check.
     */
    private MeetingSummaryReviewBean mMeetingSummaryReviewBean;

    public MeetingSummaryReviewAttachment() {
        super(110);
    }

    public MeetingSummaryReviewAttachment(MeetingSummaryReviewBean reviewBean) {
        super(110);
        this.mMeetingSummaryReviewBean = reviewBean;
    }

    public MeetingSummaryReviewBean getValue() {
        return mMeetingSummaryReviewBean;
    }


    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(MEETING_NAME, mMeetingSummaryReviewBean.getMeetingName());
        data.put(MEETING_TIME, mMeetingSummaryReviewBean.getMeetingTime());
        data.put(MEETING_ID, mMeetingSummaryReviewBean.getMeetingId());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A fresh bean replaces any earlier one, so each parse reflects only the payload given.
        mMeetingSummaryReviewBean = new MeetingSummaryReviewBean();
        mMeetingSummaryReviewBean.setMeetingName(data.getString(MEETING_NAME));
        mMeetingSummaryReviewBean.setMeetingTime(data.getString(MEETING_TIME));
        mMeetingSummaryReviewBean.setMeetingId(data.getString(MEETING_ID));
    }
}
