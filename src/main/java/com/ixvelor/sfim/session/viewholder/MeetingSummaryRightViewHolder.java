/*
 * Shows a sent meeting-summary card. bind reads the MeetingSummaryAttachment, puts the meeting
 * name in the title view and the meeting time in the content view, and sets the tap handlers. The
 * row only toggles the selection checkbox in selection mode. A card tap outside selection mode
 * chooses a destination by summary type: MeetingResolutionActivity for type "1" and
 * MeetingSummarySharedActivity for every other type.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummarySharedActivity;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;

public class MeetingSummaryRightViewHolder extends MsgViewHolder {

    private TextView titleView;
    private TextView contentText;
    private RelativeLayout wholeItemLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        IMMessage message = item.getMessage();
        MeetingSummaryAttachment attachment = (MeetingSummaryAttachment) message.getAttachment();
        // Final so that both click listeners capture the same bean from this binding.
        final MeetingSummaryBean summary = attachment.getValue();
        titleView.setText(summary.getMeetingName());
        contentText.setText(summary.getMeetingTime());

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
                    return;
                }

                // TextUtils.equals handles null, so a missing summary type does not match "1"; for
                // example, type "2" and null both take the else branch to the shared-summary page.
                if (TextUtils.equals("1", summary.getSummaryType())) {
                    Intent intent = new Intent();
                    intent.putExtra("meetingid", summary.getMeetingId());
                    MeetingResolutionActivity.start(context, intent);
                } else {
                    // This branch passes the id, name and time as separate arguments rather than
                    // through an Intent extra.
                    MeetingSummarySharedActivity.start(context, summary.getMeetingId(), summary.getMeetingName(), summary.getMeetingTime());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.summary_message_view_right;
    }

    @Override
    protected void init() {
        super.init();
        titleView = (TextView) rootView.findViewById(R.id.summary_title);
        contentText = (TextView) rootView.findViewById(R.id.summary_content);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // The card view becomes contentView, so the base class and bind share one reference for
        // the tap target.
        this.contentView = rootView.findViewById(R.id.summary_view);
    }

    @Override
    protected int getSide() {
        return 1;
    }
}
