/*
 * Renders a centred system-notification row in a conversation: an optional time header and a text
 * built from the message's notification attachment. Team leave and kick notifications and team
 * announcement updates are hidden entirely. Other notification types get their text from
 * MessageHelper and show it with emoji rendering and clickable links. init must look up both views
 * before bind.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.MsgListItem;

public class NotificationViewHolder extends ItemHolder {
    protected TextView timeView;
    private TextView notificationView;

    @Override
    public void init() {
        timeView = (TextView) rootView.findViewById(R.id.textViewTime);
        notificationView = (TextView) rootView.findViewById(R.id.textViewNotification);
    }

    private void setEmojiText(String text) {
        // Null or empty text hides the view instead of leaving a blank line.
        if (TextUtils.isEmpty(text)) {
            notificationView.setVisibility(View.GONE);
        } else {
            EmojiHelper.showEmoji(context, notificationView, text, 0);
            // Lets links inside the rendered text respond to taps.
            notificationView.setMovementMethod(LinkMovementMethod.getInstance());
            notificationView.setVisibility(View.VISIBLE);
        }
    }

    protected void bindTime(MsgListItem item) {
        // The time header is shown only when the item asks for it, and is otherwise removed from
        // layout.
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            String smallerTime = TimeUtils.getTimeShowString(item.getMessage().getTime(), false);
            timeView.setText(smallerTime);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(Object data) {
        MsgListItem item = (MsgListItem) data;
        bindTime(item);

        NotificationAttachment attachment = (NotificationAttachment) item.getMessage().getAttachment();
        boolean notNeedShowNotificationTip = attachment.getType() == NotificationType.LeaveTeam || attachment.getType() == NotificationType.KickMember;
        // The cast to UpdateTeamAttachment runs only once the type is known to be UpdateTeam,
        // since && skips its right operand when the left one is false.
        boolean needHideLeaveTeamUpdateTeamAnnouncementNotify = attachment.getType() == NotificationType.UpdateTeam && ((UpdateTeamAttachment) attachment).getField() == TeamFieldEnum.Announcement;         //更新群公告时不显示通知
        // Hidden types return without setting text, so any earlier text stays in the view but is
        // not shown.
        if (notNeedShowNotificationTip || needHideLeaveTeamUpdateTeamAnnouncementNotify) {
            notificationView.setVisibility(View.GONE);
            return;
        } else {
            notificationView.setVisibility(View.VISIBLE);
        }

        // setEmojiText sets the visibility itself, hiding the tip when its text is empty.
        setEmojiText(MessageHelper.getNotificationText(item.getMessage(), item.getMessage().getSessionId()));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_notification_view_item;
    }
}
