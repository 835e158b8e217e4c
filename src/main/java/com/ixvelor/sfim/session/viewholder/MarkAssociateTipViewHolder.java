/*
 * Renders a tip saying that a message or a file was associated, with a clickable link at the end
 * of the text leading to the group's info screen. It extends ItemHolder directly rather than
 * MsgViewHolder, so init finds only the time and notification views, and bind does all the work.
 * bind shows or hides the timestamp, builds the tip text from the MarkAssociateMsgTipAttachment,
 * and attaches a ClickableSpan to the text's last six characters. Tapping the link opens team info
 * only when the session's team is cached and isMyTeam() is true; otherwise a toast reports the
 * group as invalid.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.session.model.MarkAssociateMsgTipBean;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.MarkAssociateMsgTipAttachment;
import com.ixvelor.sfim.team.activity.AdvancedTeamInfoActivity;

/**
 * 自定义提示消息UI展示ViewHolder
 */
public class MarkAssociateTipViewHolder extends ItemHolder {

    protected TextView timeView;
    private TextView notificationView;

    /**
     * The time row is shown only when needShowTime is set, and its text is formatted from the
     * message time by TimeUtils.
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
    public void bind(Object data) {
        MsgListItem item = (MsgListItem) data;
        bindTime(item);

        final IMMessage message = item.getMessage();
        MsgAttachment attachment = message.getAttachment();
        // For a missing or different attachment, bind returns after the time row and leaves
        // notificationView untouched.
        if (attachment == null || !(attachment instanceof MarkAssociateMsgTipAttachment)) {
            return;
        }
        final MarkAssociateMsgTipBean tipBean = ((MarkAssociateMsgTipAttachment) attachment).getValue();

        // The text starts with the associated name, falling back to the account when the name is
        // null or empty.
        StringBuilder builder = new StringBuilder(
                TextUtils.isEmpty(tipBean.getAssociatedName()) ? tipBean.getAssociatedAccount() : tipBean.getAssociatedName()
        );

        String associateTips;
        // Only two types are known; associateFile fills the file label into the format string, and
        // any other value gets the generic unknown-type text.
        switch (tipBean.getAssociateType()) {
            case "associateMessage":
                associateTips = context.getString(R.string.associate_normal_msg_tips);
                break;
            case "associateFile":
                associateTips = String.format(context.getString(R.string.associate_msg_tips), context.getString(R.string.attach_file));
                break;
            default:
                associateTips = context.getString(R.string.associate_unknown_msg_tips);
                break;
        }
        builder.append(associateTips);
        SpannableString spStr = new SpannableString(builder);
        ClickableSpan titleClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String sessionId = message.getSessionId();
                Team team = TeamManager.getInstance().getTeam(sessionId);
                // The team is looked up by the message's session id, but the screen that opens
                // uses the tip's group id.
                if (null != team && team.isMyTeam()) {
                    AdvancedTeamInfoActivity.start(context, tipBean.getGroupId());
                } else {
                    ToastUtil.show(context, context.getString(R.string.team_invalid_tip));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn blue and without an underline.
                ds.setColor(context.getResources().getColor(R.color.blue_38a1ea));
                ds.setUnderlineText(false);
            }
        };
        // The span covers exactly the final six characters of the combined text, so a 20-character
        // text gets setSpan(14, 20); the tip strings must end with the link text for the link to
        // land on it.
        spStr.setSpan(titleClick, spStr.length() - 6, spStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The transparent highlight hides the tap highlight, and LinkMovementMethod is needed for
        // the ClickableSpan to receive clicks at all.
        notificationView.setHighlightColor(context.getResources().getColor(com.zenrinex.avchat.R.color.transparent));
        notificationView.setMovementMethod(LinkMovementMethod.getInstance());
        notificationView.setText(spStr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_notification_view_item;
    }

    @Override
    public void init() {
        // init does not call super.init(); it only looks up the two views that bind uses.
        timeView = (TextView) rootView.findViewById(R.id.textViewTime);
        notificationView = (TextView) rootView.findViewById(R.id.textViewNotification);
    }
}
