/*
 * Holds a favorited chat log: inherited favorite metadata plus the message, from-account and
 * receive ids, session type, collection way, merged message content, and team name and avatar.
 */
package com.ixvelor.sfim.favor.bean;

import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;

public class FavorChatLogBean extends FavorBaseBean implements FavorStrategy{

    private String messageId;
    private String messageFromAccount;
    private String messageReceiveId;
    /**
     * This is a primitive int, so it reads 0 until setMessageSessionType is called; this class
     * does not interpret its values.
     */
    private int messageSessionType;
    private String chatLogCollectWay;
    /**
     * Holds the merged messages by reference, as passed to setChatLogData. Since this bean is
     * Serializable through FavorBaseBean, Java serialization of it also writes this object, and
     * that needs MergedMsgBean to be serializable.
     */
    private MergedMsgBean chatLogData;
    private String teamAvatarUrl;
    private String teamName;
    /**
     * Exposed as the bean property showTeamAvatar: the getter is isShowTeamAvatar() and the setter
     * is setShowTeamAvatar(). It defaults to false.
     */
    private boolean isShowTeamAvatar;

    public String getChatLogCollectWay() {
        return chatLogCollectWay;
    }

    public MergedMsgBean getChatLogData() {
        return chatLogData;
    }

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageReceiveId() {
        return messageReceiveId;
    }

    public int getMessageSessionType() {
        return messageSessionType;
    }

    public String getTeamAvatarUrl() {
        return teamAvatarUrl;
    }

    public String getTeamName() {
        return teamName;
    }

    public boolean isShowTeamAvatar() {
        return isShowTeamAvatar;
    }

    public void setChatLogCollectWay(String chatLogCollectWay) {
        this.chatLogCollectWay = chatLogCollectWay;
    }

    public void setChatLogData(MergedMsgBean chatLogData) {
        this.chatLogData = chatLogData;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageReceiveId(String messageReceiveId) {
        this.messageReceiveId = messageReceiveId;
    }

    public void setMessageSessionType(int messageSessionType) {
        this.messageSessionType = messageSessionType;
    }

    public void setShowTeamAvatar(boolean showTeamAvatar) {
        isShowTeamAvatar = showTeamAvatar;
    }

    public void setTeamAvatarUrl(String teamAvatarUrl) {
        this.teamAvatarUrl = teamAvatarUrl;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
