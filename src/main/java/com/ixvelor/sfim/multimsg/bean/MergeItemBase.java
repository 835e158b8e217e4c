/*
 * Stores a message in memory and implements the IM SDK's IMMessage interface, so a copied message
 * can sit inside a merged bundle and be shown by code that takes IMMessage. The copy constructor
 * takes eleven fields from a live message, and the matching getters return them. The other getters
 * (nick, client type, push, extensions, anti-spam, acks, config) return null, 0 or false, and
 * their setters do nothing. MergedMsgBuilder creates these objects, and the display activity later
 * rewrites direction, session type, audio status and attachment path.
 */
package com.ixvelor.sfim.multimsg.bean;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;

import java.util.Map;

public class MergeItemBase implements IMMessage {

    /**
     * The display activity compares this with the current user's accid to pick the direction.
     */
    private String fromAccount;
    /**
     * Identity used by isTheSame and by MergedMsgBuilder's duplicate check.
     */
    private String uuid;

    /**
     * For long-press text copies, the builder replaces this with the original message's time.
     */
    private long time;
    /**
     * Set to read for audio items when a bundle is displayed; the builder gives its text copies
     * success.
     */
    private MsgStatusEnum msgStatus;
    /**
     * Decides whether the display activity resolves a local file for the attachment: it does so
     * only for image and audio.
     */
    private MsgTypeEnum msgType;
    private MsgDirectionEnum msgDirection;
    private AttachStatusEnum attachStatus;

    /**
     * 会话相关
     */
    private SessionTypeEnum sessionType;
    /**
     * Stored exactly as given to setAttachment; the display activity sets the local path on this
     * object in place.
     */
    private MsgAttachment attachment;
    /**
     * For long-press text copies, this holds the custom attachment's content.
     */
    private String content;
    private String sessionId;

    /**
     * Leaves every field null or zero.
     */
    public MergeItemBase() {}

    public MergeItemBase(IMMessage message) {
        setMsgType(message.getMsgType());
        setUuid(message.getUuid());
        setContent(message.getContent());
        setFromAccount(message.getFromAccount());
        setStatus(message.getStatus());
        setDirect(message.getDirect());
        setSessionId(message.getSessionId());
        setSessionType(message.getSessionType());
        setTime(message.getTime());
        setAttachment(message.getAttachment());
        setAttachStatus(message.getAttachStatus());
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return null;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return msgDirection;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public int getFromClientType() {
        return 0;
    }

    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return null;
    }

    @Override
    public MemberPushOption getMemberPushOption() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public NIMAntiSpamOption getNIMAntiSpamOption() {
        return null;
    }

    @Override
    public String getPushContent() {
        return null;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return null;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return null;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return msgStatus;
    }

    @Override
    public int getTeamMsgAckCount() {
        return 0;
    }

    @Override
    public int getTeamMsgUnAckCount() {
        return 0;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean hasSendAck() {
        return false;
    }

    @Override
    public boolean isRemoteRead() {
        return false;
    }

    @Override
    public boolean isTheSame(IMMessage imMessage) {
        return TextUtils.equals(imMessage.getUuid(), getUuid());
    }

    @Override
    public boolean needMsgAck() {
        return false;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public void setAttachment(MsgAttachment msgAttachment) {
        this.attachment = msgAttachment;
    }

    /**
     * Values passed to this and the other empty setters are dropped, and the matching getters keep
     * returning null or false.
     */
    @Override
    public void setClientAntiSpam(boolean b) {

    }

    @Override
    public void setConfig(CustomMessageConfig customMessageConfig) {

    }

    @Override
    public void setContent(String s) {
        this.content = s;
    }

    @Override
    public void setDirect(MsgDirectionEnum msgDirectionEnum) {
        this.msgDirection = msgDirectionEnum;
    }

    @Override
    public void setForceUploadFile(boolean b) {

    }

    @Override
    public void setFromAccount(String s) {
        this.fromAccount = s;
    }

    @Override
    public void setLocalExtension(Map<String, Object> map) {

    }

    @Override
    public void setMemberPushOption(MemberPushOption memberPushOption) {

    }

    @Override
    public void setMsgAck() {

    }

    /**
     * This setter, like those for session id, session type, time and uuid, is not an interface
     * override; the copy constructor relies on them.
     */
    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    @Override
    public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

    }

    @Override
    public void setPushContent(String s) {

    }

    @Override
    public void setPushPayload(Map<String, Object> map) {

    }

    @Override
    public void setRemoteExtension(Map<String, Object> map) {

    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.msgStatus = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
