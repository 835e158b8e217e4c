/*
 * Turns IM messages, recent contacts and team notifications into short display strings, and
 * inserts local recall tips. The summary methods read a message's content; when it carries an
 * attachment they prefer a localized label from getAttachmentDesc and fall back to the content
 * when no label applies. Team notifications go through getTeamNotificationText, which stores the
 * team id in a thread-local so that every name lookup made by the per-type text builders resolves
 * display names within that team. Integer codes map to the SDK's message and session enums through
 * toMsgType and toSessionType.
 */
package com.ixvelor.sfim.session.helper;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.me.model.RecallMsgTipBean;
import com.ixvelor.sfim.session.model.extension.CustomExpressionAttachment;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryReviewAttachment;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;
import com.ixvelor.sfim.session.model.extension.MicroServiceShareAttchment;
import com.ixvelor.sfim.session.model.extension.NCDCMsgFailedAttachment;
import com.ixvelor.sfim.session.model.extension.OnlineFormAttachment;
import com.ixvelor.sfim.session.model.extension.RecallMsgTipAttachment;
import com.ixvelor.sfim.session.model.extension.ReceiptMessageAttachment;
import com.ixvelor.sfim.session.model.extension.RedPacketAttachment;
import com.ixvelor.sfim.session.model.extension.RobotGreetingAttachment;
import com.ixvelor.sfim.session.model.extension.RobotPictureUrlAttachment;
import com.ixvelor.sfim.session.model.extension.SFCloudFileShareAttachment;
import com.ixvelor.sfim.session.model.extension.SFxrzAttachment;
import com.ixvelor.sfim.session.model.extension.SummaryRemindAttachment;
import com.ixvelor.sfim.session.model.extension.TaskAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息辅助类
 */
public class MessageHelper {

    /**
     * Team id for the notification text being built on this thread. getTeamNotificationText sets
     * and clears it, and getAccountName reads it, so it is null outside that call.
     */
    private static ThreadLocal<String> currentSessionId = new ThreadLocal<>();

    /**
     * 获取消息类型
     */
    public static MsgTypeEnum toMsgType(int type) {
        // Any code without its own case, including -1, maps to undef; 100 maps to the custom type.
        switch (type) {
            case 0:
                return MsgTypeEnum.text;
            case 1:
                return MsgTypeEnum.image;
            case 2:
                return MsgTypeEnum.audio;
            case 3:
                return MsgTypeEnum.video;
            case 4:
                return MsgTypeEnum.location;
            case 5:
                return MsgTypeEnum.notification;
            case 6:
                return MsgTypeEnum.file;
            case 7:
                return MsgTypeEnum.avchat;
            case 100:
                return MsgTypeEnum.custom;
            case -1:
                return MsgTypeEnum.undef;
            default:
                return MsgTypeEnum.undef;
        }
    }

    /**
     * 获取会话类型
     */
    public static SessionTypeEnum toSessionType(int sessionType) {
        // 10001 maps to the system session, and every unlisted value, like -1, becomes None.
        switch (sessionType) {
            case 0:
                return SessionTypeEnum.P2P;
            case 1:
                return SessionTypeEnum.Team;
            case 10001:
                return SessionTypeEnum.System;
            case -1:
                return SessionTypeEnum.None;
            default:
                return SessionTypeEnum.None;
        }
    }

    /**
     * Reads ext.inviteConfig.toggle: "1" gives the on tip and any other non-empty value gives the
     * off tip. A missing object or an empty toggle gives the generic revised text.
     */
    private static String getInviteToggleTip(JSONObject ext) {
        JSONObject inviteConfig = ext.getJSONObject("inviteConfig");

        if (inviteConfig != null) {
            String toggle = inviteConfig.getString("toggle");

            if (!TextUtils.isEmpty(toggle)) {
                return toggle.equals("1") ? NimApplication.getInstance().getString(R.string.invitation_on_tip)
                        : NimApplication.getInstance().getString(R.string.invitation_off_tip);
            }
        }

        return NimApplication.getInstance().getString(R.string.team_info_revised);
    }

    /**
     * 非普通消息描述
     */
    private static String getAttachmentDesc(MsgAttachment msgAttachment, MsgTypeEnum msgType) {
        // Every FileAttachment starts with the generic file label and is then relabelled by
        // msgType, so an image-type message shows the image label.
        if (msgAttachment instanceof FileAttachment) {
            String fileType = NimApplication.getInstance().getResources().getString(R.string.file);
            if (msgType == MsgTypeEnum.image) {
                fileType = NimApplication.getInstance().getResources().getString(R.string.msg_type_image);
            } else if (msgType == MsgTypeEnum.audio) {
                fileType = NimApplication.getInstance().getResources().getString(R.string.audio_msg);
            } else if (msgType == MsgTypeEnum.video) {
                fileType = NimApplication.getInstance().getResources().getString(R.string.msg_type_video);
            } else if (msgType == MsgTypeEnum.location) {
                fileType = NimApplication.getInstance().getResources().getString(R.string.msg_type_location);
            }
            return fileType;
        } else if (msgAttachment instanceof NotificationAttachment) {
            return NimApplication.getInstance().getString(R.string.team_msg_update);
        } else if (msgAttachment instanceof GuessAttachment) {
            return NimApplication.getInstance().getResources().getString(R.string.msg_type_card);
        } else if (msgAttachment instanceof InformationAttachment) {
            // Only "essay", "interlinking" and "subscribe" get a label here. Any other type drops
            // to the final null, and callers then show the plain content; type must be non-null
            // for the equals calls.
            String type = ((InformationAttachment) msgAttachment).getValue().getType();
            if (type.equals("essay") || type.equals("interlinking")) {
                return NimApplication.getInstance().getResources().getString(R.string.essay_sharing);
            } else if (type.equals("subscribe")) {
                return NimApplication.getInstance().getResources().getString(R.string.subscription_sharing);
            }
        } else if (msgAttachment instanceof RedPacketAttachment) {
            return NimApplication.getInstance().getString(R.string.sfim_red_packet);
        } else if (msgAttachment instanceof CustomExpressionAttachment ||
                msgAttachment instanceof SFxrzAttachment) {
            return NimApplication.getInstance().getString(R.string.custom_expression);
        } else if (msgAttachment instanceof MergedMsgAttarchment) {
            return NimApplication.getInstance().getString(R.string.merged_msg);
        } else if (msgAttachment instanceof OnlineFormAttachment) {
            return NimApplication.getInstance().getString(R.string.onlineform);
        } else if (msgAttachment instanceof MeetingSummaryReviewAttachment) {
            return NimApplication.getInstance().getString(R.string.meeting_summary_review_brackets);
        } else if (msgAttachment instanceof TaskAttachment) {
            return NimApplication.getInstance().getString(R.string.msg_task_tip);

        } else if (msgAttachment instanceof MicroServiceShareAttchment) {
            return NimApplication.getInstance().getString(R.string.micro_service_shared);
        } else if (msgAttachment instanceof MeetingSummaryAttachment) {
            return NimApplication.getInstance().getString(R.string.meeting_summary_share_sign);
        } else if (msgAttachment instanceof SummaryRemindAttachment) {
            return NimApplication.getInstance().getString(R.string.summary_remind_sign);
        }else if (msgAttachment instanceof RecallMsgTipAttachment) {
            // Recall tips show their own stored recall text rather than a fixed label.
            return ((RecallMsgTipAttachment) msgAttachment).getValue().getRecallTip();
        }else if (msgAttachment instanceof ReceiptMessageAttachment) {
            return NimApplication.getInstance().getString(R.string.recent_receipt_message);
        }else if (msgAttachment instanceof SFCloudFileShareAttachment) {
            return NimApplication.getInstance().getString(R.string.sfcloud_file);
        }else if (msgAttachment instanceof NCDCMsgFailedAttachment) {
            return NimApplication.getInstance().getString(R.string.pack_msg_desc_ncdc_failed);
        }else if(msgAttachment instanceof RobotGreetingAttachment
                || msgAttachment instanceof RobotPictureUrlAttachment
                ){
            return NimApplication.getInstance().getString(R.string.robot_message);
        }
        // null means no label applies, and getRecentContactSummary and getMessageText then fall
        // back to the content string.
        return null;
    }

    /**
     * Builds a one-line preview. Types with a non-empty send tip show that tip in brackets unless
     * a robot greeting supplies its own text; otherwise team messages with an attachment use
     * notification text and the rest use their raw content.
     */
    public static String getMessageSummary(IMMessage msg) {
        String summary = "";
        MsgTypeEnum msgType = msg.getMsgType();
        String msgTypeSendTip = msgType.getSendMessageTip();
        // An empty send tip marks a type with no fixed tip, and those take the else branch.
        if (msgTypeSendTip.length() > 0) {
            if (msg.getAttachment() instanceof RobotGreetingAttachment){
                RobotGreetingAttachment greetingAttachment = (RobotGreetingAttachment)msg.getAttachment();
                if (greetingAttachment.getValue() != null){
                    summary += greetingAttachment.getValue().getMessage();
                }
            }

            // Still empty when the attachment is not a greeting or its value is null; the tip is
            // then wrapped in brackets, so a tip X gives "[X]".
            if (StringUtil.isEmpty(summary)){
                summary += "["+ msgTypeSendTip + "]";
            }
        } else {
            // Any attachment on a team message reaching this branch must be a
            // NotificationAttachment, since getNotificationText casts it.
            summary += msg.getSessionType() == SessionTypeEnum.Team && msg.getAttachment() != null ? getNotificationText(msg, msg.getSessionId()) : msg.getContent();
        }
        return summary;
    }

    /**
     * 获取通知的文案
     */
    public static String getNotificationText(IMMessage message, String sessionId) {
        // The sessionId argument is not read; the team id is taken from the message itself.
        return getTeamNotificationText(message.getSessionId(), message.getFromAccount(), (NotificationAttachment) message.getAttachment());
    }

    /**
     * Returns "" for a null contact, and a null content becomes "". An attachment is replaced by
     * its label whenever getAttachmentDesc has one.
     */
    public static String getRecentContactSummary(RecentContact contact) {
        if (contact == null) {
            return "";
        }

        String content = contact.getContent();
        if (content == null) {
            content = "";
        }

        MsgAttachment msgAttachment = contact.getAttachment();
        if (msgAttachment == null) {
            // A tip record with no attachment has its text read from the stored message found by
            // its uuid, using a blocking query on the calling thread. If no message is found, the
            // contact's content is used.
            if (contact.getMsgType() == MsgTypeEnum.tip) {
               List<String> uuids = new ArrayList<String>();
                uuids.add(contact.getRecentMessageId());
                List<IMMessage> imMessages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (imMessages != null && imMessages.size() > 0) {
                    return imMessages.get(0).getContent();
                }
            }
            return content;
        }

        String attachDesc = getAttachmentDesc(msgAttachment, contact.getMsgType());

        if (attachDesc == null) {
            return content;
        }

        return attachDesc;
    }

    private static String getKickMemberText(MemberChangeAttachment msgAttachment) {
        // Targets are joined with only the agent account left out, giving for example "A,B 已被移出群".
        String targets = joinAccountNames(msgAttachment.getTargets(), null);
        return targets + " 已被移出群";
    }

    /**
     * Builds the join notice: the current user, when among the targets, sees a greeting, and
     * everyone else sees the welcome text with up to three names.
     */
    private static String getInviteMemberText(MemberChangeAttachment msgAttachment, String account) {
        StringBuilder sb = new StringBuilder();
        int currentUserExist = 0;

        // The loop breaks on the first match, so currentUserExist only reaches 1 and acts as a
        // flag.
        for (String target : msgAttachment.getTargets()) {
            if (target.equals(AccountManager.getAccount())) {
                currentUserExist++;
                break;
            }
        }

        if (currentUserExist == 0) {
            int targetCount = msgAttachment.getTargets().size();

            // A member change with no targets yields an empty string.
            if (targetCount == 0)
                return "";

            // The agent account is not counted, so a notice listing only the agent yields "" and
            // shows nothing.
            for (String target : msgAttachment.getTargets()) {
                if (!TextUtils.isEmpty(target) && target.equals(AccountManager.getCurrentUser().agentAccount)) {
                    targetCount--;
                    break;
                }
            }

            if (targetCount == 0)
                return "";

            sb.append(NimApplication.getInstance().getString(R.string.team_message_welcome));

            // Example: five targets, none of them the agent, give the welcome text, the first
            // three names, "等5人" and the join text. The names also skip the inviting account, so
            // fewer than three may appear.
            if (targetCount > 3) {
                String targetNames = joinAccountNames(msgAttachment.getTargets().subList(0, 3), account);
                sb.append(targetNames);
                sb.append("等");
                sb.append(targetCount + "人");
            } else {
                String targetNames = joinAccountNames(msgAttachment.getTargets(), account);
                sb.append(targetNames);
            }
            sb.append(NimApplication.getInstance().getString(R.string.team_message_jointeam));

        } else {
            sb.append(NimApplication.getInstance().getString(R.string.team_message_member_greet));
        }

        return sb.toString();
    }

    /**
     * Maps the changed team field to text; only a Name change includes the new value, wrapped in
     * quotes.
     */
    private static String getUpdateTeamText(UpdateTeamAttachment attachment) {
        if (attachment.getField() == TeamFieldEnum.Name) {
            return NimApplication.getInstance().getString(R.string.team_name_update) + "\"" + attachment.getValue() + "\"";
        } else if (attachment.getField() == TeamFieldEnum.Introduce) {
            return NimApplication.getInstance().getString(R.string.team_introduce_update);
        } else if (attachment.getField() == TeamFieldEnum.Announcement) {
            return NimApplication.getInstance().getString(R.string.team_announcement_update);
        } else if (attachment.getField() == TeamFieldEnum.VerifyType) {
            return NimApplication.getInstance().getString(R.string.team_info_revised);
        } else if (attachment.getField() == TeamFieldEnum.Extension) {
            // Extension changes carry a JSON string whose changedType selects the invite-toggle or
            // watermark tip. Anything unparsable or unknown falls through to the generic revised
            // text.
            if (!TextUtils.isEmpty((String) attachment.getValue())) {

                JSONObject ext = null;
                try {
                    ext = JSONObject.parseObject((String) attachment.getValue());
                } catch (Exception e) {
                    // A parse error is logged and leaves ext null, so the generic text is returned
                    // instead of an exception.
                    LogUtil.error("MessageHelper", Log.getStackTraceString(e));
                }

                if (ext != null) {
                    String type = ext.getString("changedType");

                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("inviteConfig")) {
                            return getInviteToggleTip(ext);
                        } else if (type.equals("waterMarkConfig")) {
                            return getWaterMarkText(ext);
                        }
                    }
                }
            }

            return NimApplication.getInstance().getString(R.string.team_info_revised);
        } else if (attachment.getField() == TeamFieldEnum.Ext_Server) {
            return NimApplication.getInstance().getString(R.string.team_info_revised);
        } else {
            return NimApplication.getInstance().getString(R.string.team_info_revised);
        }

    }

    private static String getAccountName(String account) {
        // Resolves the display name within the team stored in currentSessionId; outside
        // getTeamNotificationText that id is null.
        return TeamManager.getInstance().getTeamMemberDisplayName(currentSessionId.get(), account);
    }

    private static String getNotificationContent(String account, NotificationAttachment attachment) {
        // Each case casts the attachment to the subtype its type implies. Unlisted types produce
        // the sender's name followed by ": unknown message".
        switch (attachment.getType()) {
            case InviteMember:
                return getInviteMemberText((MemberChangeAttachment) attachment, account);
            case KickMember:
                return getKickMemberText((MemberChangeAttachment) attachment);
            case LeaveTeam:
                return getLeaveTeamText(account);
            case DismissTeam:
                return getDismissTeamText(account);
            case UpdateTeam:
                return getUpdateTeamText((UpdateTeamAttachment) attachment);
            case PassTeamApply:
                return getPassApplyText((MemberChangeAttachment) attachment);
            case TransferOwner:
                return getTransferOwnerText(account, (MemberChangeAttachment) attachment);
            case AddTeamManager:
                return getAddManagerText((MemberChangeAttachment) attachment);
            case RemoveTeamManager:
                return getRemoveManagerText((MemberChangeAttachment) attachment);
            case AcceptInvite:
                return getAcceptInviteText(account, (MemberChangeAttachment) attachment);
            default:
                return getAccountName(account) + ": unknown message";
        }
    }

    /**
     * Used for TransferOwner. If the current user is among the targets, the manager greeting is
     * shown; otherwise the target names are followed by "成为管理员".
     */
    private static String getTransferOwnerText(String account, MemberChangeAttachment attachment) {
        StringBuilder sb = new StringBuilder();
        int currentUserExist = 0;

        for (String target : attachment.getTargets()) {
            if (target.equals(AccountManager.getAccount())) {
                currentUserExist++;
                break;
            }
        }

        if (currentUserExist != 0) {
            sb.append(NimApplication.getInstance().getString(R.string.team_message_manager_greet));
        } else {
            String ownerName = joinAccountNames(attachment.getTargets(), null);
            sb.append(ownerName);
            sb.append("成为管理员");
        }

        return sb.toString();
    }

    /**
     * 获取系统消息通知文案
     *
     * @param teamId      会话 ID
     * @param fromAccount 通知发起者
     * @param attachment  通知
     * @return 通知的内容文字
     */
    public static String getTeamNotificationText(String teamId, String fromAccount, NotificationAttachment attachment) {
        // The id must be set before the builders run, since every name lookup reads it. It is
        // reset to null afterwards so later lookups on this thread do not reuse it.
        currentSessionId.set(teamId);
        String text = getNotificationContent(fromAccount, attachment);
        currentSessionId.set(null);
        return text;
    }

    /**
     * Joins display names with commas, skipping excludeAccount and the current user's agent
     * account, then removes the trailing comma. For example [a, b] gives "A,B", and an empty list
     * gives "".
     */
    private static String joinAccountNames(List<String> nameList, String excludeAccount) {
        StringBuilder sb = new StringBuilder();

        for (String account : nameList) {
            // A null or empty excludeAccount turns the exclusion off.
            if (!TextUtils.isEmpty(excludeAccount) && (excludeAccount.equals(account))) {
                continue;
            }

            if (!TextUtils.isEmpty(account) && account.equals(AccountManager.getCurrentUser().agentAccount)) {
                continue;
            }

            sb.append(getAccountName(account));
            sb.append(",");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private static String getWaterMarkText(JSONObject ext) {
        if (ext != null) {
            // A waterMarkConfig of "1" gives the safe-mode on tip and any other non-empty value
            // gives the off tip. A missing value gives the generic revised text.
            String state = ext.getString("waterMarkConfig");

            if (!TextUtils.isEmpty(state)) {
                return state.equals("1") ? NimApplication.getInstance().getString(R.string.safemode_on_tip) : NimApplication.getInstance().getString(R.string.safemode_off_tip);
            }
        }

        return NimApplication.getInstance().getString(R.string.team_info_revised);
    }

    private static String getPassApplyText(MemberChangeAttachment attachment) {
        StringBuilder sb = new StringBuilder();
        int currentUserExist = 0;

        for (String target : attachment.getTargets()) {
            if (target.equals(AccountManager.getAccount())) {
                currentUserExist++;
                break;
            }
        }

        if (currentUserExist != 0) {
            sb.append(NimApplication.getInstance().getString(R.string.team_message_member_greet));
        } else {
            sb.append(NimApplication.getInstance().getString(R.string.team_message_welcome));

            // Here the count is the full target size with no agent subtraction, while
            // joinAccountNames still omits the agent's name.
            if (attachment.getTargets().size() > 3) {
                String targetNames = joinAccountNames(attachment.getTargets().subList(0, 3), null);
                sb.append(targetNames);
                sb.append("等");
                sb.append(attachment.getTargets().size() + "人");
            } else {
                String targetNames = joinAccountNames(attachment.getTargets(), null);
                sb.append(targetNames);
            }
            sb.append(NimApplication.getInstance().getString(R.string.team_message_jointeam));
        }

        return sb.toString();
    }

    private static String getLeaveTeamText(String account) {
        return getAccountName(account) + " 离开了群";
    }

    private static String getAcceptInviteText(String account, MemberChangeAttachment attachment) {
        String acceptorText = getAccountName(account);
        String targetText = joinAccountNames(attachment.getTargets(), null);
        // Gives the notification sender's name, then the joined target names, for example "X 接受了
        // A,B 的入群邀请".
        return acceptorText + " 接受了 " + targetText + " 的入群邀请";
    }

    public static boolean isMediaMessage(IMMessage message){
        // True only for image, audio, video or file messages that also carry an attachment.
        return null != message.getAttachment()
                && (message.getMsgType() == MsgTypeEnum.image || message.getMsgType() == MsgTypeEnum.audio || message.getMsgType() == MsgTypeEnum.video || message.getMsgType() == MsgTypeEnum.file);
    }

    /**
     * Works like getRecentContactSummary for one message but without the tip lookup: "" for null,
     * the attachment label when there is one, otherwise the content.
     */
    public static String getMessageText(IMMessage imMessage) {
        if (imMessage == null) {
            return "";
        }

        String content = imMessage.getContent();
        if (content == null) {
            content = "";
        }

        MsgAttachment msgAttachment = imMessage.getAttachment();
        if (msgAttachment == null) {
            return content;
        }

        String attachDesc = getAttachmentDesc(msgAttachment, imMessage.getMsgType());

        if (attachDesc == null) {
            return content;
        }

        return attachDesc;
    }

    private static String getAddManagerText(MemberChangeAttachment attachment) {
        String targets = joinAccountNames(attachment.getTargets(), null);
        return targets + " 被任命为管理员";
    }

    private static String getDismissTeamText(String account) {
        return getAccountName(account) + " 解散了群";
    }

    private static String getRemoveManagerText(MemberChangeAttachment attachment) {
        String targets = joinAccountNames(attachment.getTargets(), null);
        return targets + " 被撤销管理员身份";
    }

    /**
     * 撤回消息
     * @param imMessage 被撤回的消息
     */
    public static void recallMessage(IMMessage imMessage){
        //撤回本地显示
        RecallMsgTipBean recallMsgTipBean = new RecallMsgTipBean();
        // The tip keeps the recalled message's uuid, times, session and sender so it can be shown
        // in that message's place.
        recallMsgTipBean.setMsgId(imMessage.getUuid());
        recallMsgTipBean.setMsgTime(imMessage.getTime());
        recallMsgTipBean.setRecallTime(System.currentTimeMillis());
        recallMsgTipBean.setReceiverId(imMessage.getSessionId());
        recallMsgTipBean.setSessionType(imMessage.getSessionType().getValue());
        recallMsgTipBean.setExecutor(imMessage.getFromAccount());
        // Only text messages keep their content in the tip.
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            recallMsgTipBean.setMessageContent(imMessage.getContent());
        }
        RecallMsgTipAttachment recallMsgTipAttachment = new RecallMsgTipAttachment(recallMsgTipBean);
        IMMessage recallMsg = MessageBuilder.createCustomMessage(imMessage.getSessionId(),imMessage.getSessionType(),recallMsgTipAttachment);
        // Marked success so it displays as delivered, and unread counting is disabled so inserting
        // it does not raise the session's unread count.
        recallMsg.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        recallMsg.setConfig(config);
        // Saved locally with the recalled message's time, so it sorts where the original stood;
        // nothing is sent.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(recallMsg,true,imMessage.getTime());
    }
}
