/*
 * Renders a summary-reminder message as a one-line notice with an optional time header. It extends
 * ItemHolder rather than MsgViewHolder, so it has no selection checkbox and no click handling.
 * bind first calls bindTime, then fills the notice from the SummaryRemindAttachment. Incoming
 * messages name the sender and use one string template, outgoing ones name the session's account
 * and use another, and in both the meeting name is underlined.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.model.SummaryRemindBean;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.SummaryRemindAttachment;

public class SummaryRemindViewHolder extends ItemHolder {
    protected TextView timeView;
    private TextView notificationView;

    @Override
    protected int getLayoutId() {
        return R.layout.message_notification_view_item;
    }

    @Override
    protected void init() {
        timeView = (TextView) rootView.findViewById(R.id.textViewTime);
        notificationView = (TextView) rootView.findViewById(R.id.textViewNotification);
    }

    /**
     * Shows the formatted message time only when the list item asks for it; otherwise GONE removes
     * the time view from the layout.
     */
    protected void bindTime(MsgListItem item) {
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            String time = TimeUtils.getTimeShowString(item.getMessage().getTime(), false);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bind(Object data) {
        MsgListItem item = (MsgListItem) data;
        bindTime(item);
        IMMessage message = item.getMessage();
        SummaryRemindAttachment attachment = (SummaryRemindAttachment) message.getAttachment();
        SummaryRemindBean bean = attachment.getValue();
        String fromId = message.getFromAccount();
        // Outgoing notices take their display name from the session id instead of from the sender.
        String toId = message.getSessionId();
        String name = bean.getMeetingName();
        if (message.getDirect() == MsgDirectionEnum.In) {
            String label = BuddyManager.getInstance().getDisplayName(fromId);
            String content = context.getString(R.string.summary_remind_message_in);
            // Both templates receive the display name first and the meeting name second.
            content = String.format(content, label, name);
            // The underline starts one character after the first space and covers name.length()
            // characters, so the meeting name is expected to follow that space. For example, with
            // the first space at index 4 and a 6-character name, indices 5 to 11 are underlined.
            // With no space, indexOf gives -1 and the span starts at 0.
            int pos = content.indexOf(" ") + 1;
            SpannableString clickLink = new SpannableString(content);
            clickLink.setSpan(new UnderlineSpan(), pos, pos + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            notificationView.setText(clickLink);
        } else {
            String label = BuddyManager.getInstance().getDisplayName(toId);
            String content = context.getString(R.string.summary_remind_message_out);
            content = String.format(content, label, name);
            int pos = content.indexOf(" ") + 1;

            SpannableString clickLink = new SpannableString(content);
            clickLink.setSpan(new UnderlineSpan(), pos, pos + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            notificationView.setText(clickLink);
        }
    }
}
