/*
 * Shows a received meeting-summary-review card with the meeting name and time taken from the
 * message's MeetingSummaryReviewAttachment. init must run before bind so that the views, including
 * contentView, are looked up; bind then fills the text and wires the taps. In selection mode both
 * the row and the card toggle the checkbox. Otherwise a card tap opens MeetingResolutionActivity
 * for that meeting and records an analytics event.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.model.MeetingSummaryReviewBean;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryReviewAttachment;

public class MeetingSummaryReviewLeftViewHolder extends MsgViewHolder {

    private TextView meetingNameView;
    private TextView meetingTimeView;
    private LinearLayout wholeItemLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        IMMessage message = item.getMessage();
        // The cast assumes the message carries this attachment type; any other attachment throws
        // ClassCastException here.
        MeetingSummaryReviewAttachment attachment = (MeetingSummaryReviewAttachment) message.getAttachment();
        MeetingSummaryReviewBean bean = attachment.getValue();
        meetingNameView.setText(bean.getMeetingName());
        meetingTimeView.setText(bean.getMeetingTime());

        //点击整个item
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                    // Returning here keeps a tap in selection mode from also opening the meeting
                    // page and logging the event.
                    return;
                }
                Intent intent = new Intent();
                // The id travels under the "meetingid" extra key, the same key the other meeting
                // holders in this package use.
                intent.putExtra("meetingid", bean.getMeetingId());
                MeetingResolutionActivity.start(context, intent);
                Analytics.onEvent("jysh_tap");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.summary_review_message_view_left;
    }

    @Override
    protected void init() {
        super.init();
        meetingNameView = (TextView) rootView.findViewById(R.id.tv_summary_review_meeting_name);
        meetingTimeView = (TextView) rootView.findViewById(R.id.tv_summary_review_meeting_time);
        wholeItemLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        this.contentView = rootView.findViewById(R.id.summary_review_view);
    }

    @Override
    protected int getSide() {
        // Returns 0, like the other Left holders here; the Right holders return 1.
        return 0;
    }
}
