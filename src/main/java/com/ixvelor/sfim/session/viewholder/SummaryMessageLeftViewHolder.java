/*
 * Displays a meeting summary message as a card showing the meeting name and meeting time, and
 * routes taps on it. init finds the views, and bind fills them and sets two click listeners for
 * each message. The outer row only toggles the selection checkbox in select mode. The inner card
 * does the same in select mode. Otherwise it opens one of two meeting screens chosen by the
 * summary type.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummarySharedActivity;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;

public class SummaryMessageLeftViewHolder extends MsgViewHolder {
    private TextView titleText;
    private TextView contentText;
    private LinearLayout wholeLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // The cast assumes a MeetingSummaryAttachment; any other attachment type throws
        // ClassCastException.
        MeetingSummaryAttachment attachment = (MeetingSummaryAttachment) item.getMessage().getAttachment();
        final MeetingSummaryBean summary = attachment.getValue();
        titleText.setText(summary.getMeetingName());
        contentText.setText(summary.getMeetingTime());
        // Outside select mode taps on the outer row have no effect; only the inner card navigates.
        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isSelected = selectBox.isChecked();
                    selectBox.setChecked(!isSelected);
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isSelected = selectBox.isChecked();
                    selectBox.setChecked(!isSelected);
                } else if (TextUtils.equals("1", summary.getSummaryType())) {
                    Intent intent = new Intent();
                    intent.putExtra("meetingid", summary.getMeetingId());
                    MeetingResolutionActivity.start(context, intent);
                } else {
                    MeetingSummarySharedActivity.start(context, summary.getMeetingId(), summary.getMeetingName(), summary.getMeetingTime());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.summary_message_view_left;
    }

    @Override
    protected void init() {
        super.init();
        titleText = (TextView) rootView.findViewById(R.id.summary_title);
        contentText = (TextView) rootView.findViewById(R.id.summary_content);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is the inherited field bind uses for the navigating listener, so this lookup
        // must precede bind.
        contentView = rootView.findViewById(R.id.summary_view);
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
