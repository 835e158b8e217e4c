/*
 * Shows a sent meeting-summary-review card. It mirrors the left-hand holder except for the layout,
 * the RelativeLayout row and the side value of 1. init looks up the name and time views, the row
 * and the card. After the base class binding, bind fills the name and time from the
 * MeetingSummaryReviewAttachment and sets the tap handlers. Outside selection mode a card tap
 * opens MeetingResolutionActivity with the meeting id and logs an analytics event.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.model.MeetingSummaryReviewBean;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryReviewAttachment;

public class MeetingSummaryReviewRightViewHolder extends MsgViewHolder {

    private TextView meetingNameView;
    private TextView meetingTimeView;
    private RelativeLayout wholeItemLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        IMMessage message = item.getMessage();
        MeetingSummaryReviewAttachment attachment = (MeetingSummaryReviewAttachment) message.getAttachment();
        // Declared final so the anonymous click listener below can capture it.
        final MeetingSummaryReviewBean bean = attachment.getValue();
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

        // Unlike the row handler, the card handler acts in both modes: in selection mode it
        // toggles the checkbox and returns, and otherwise it navigates.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("meetingid", bean.getMeetingId());
                MeetingResolutionActivity.start(context, intent);
                Analytics.onEvent("jysh_tap");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.summary_review_message_view_right;
    }

    @Override
    protected void init() {
        super.init();
        meetingNameView = (TextView) rootView.findViewById(R.id.tv_summary_review_meeting_name);
        meetingTimeView = (TextView) rootView.findViewById(R.id.tv_summary_review_meeting_time);
        // The cast must match the row type in the right-hand layout; the left-hand layout uses a
        // LinearLayout under the same id.
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        this.contentView = rootView.findViewById(R.id.summary_review_view);
    }

    @Override
    protected int getSide() {
        return 1;
    }
}
