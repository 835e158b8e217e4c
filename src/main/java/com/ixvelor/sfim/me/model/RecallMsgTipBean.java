/*
 * Serializable record of one recalled message: its id, the account that recalled it, the session
 * type, the receiver, the message text, and the send and recall times in milliseconds. It also
 * offers two checks that compare the recaller with the logged-in account.
 */
package com.ixvelor.sfim.me.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.main.helper.NameResolver;

import java.io.Serializable;

public class RecallMsgTipBean implements Serializable {
    //消息ID
    private String msgId;

    //执行者accid
    private String executor;

    //会话类型
    private int sessionType;

    //接收者
    private String receiverId;

    //被撤回的消息
    private String messageContent;

    //被撤回的消息的发送时间 毫秒时间戳
    private long msgTime;

    //被撤回的消息的撤回时间 毫秒时间戳
    private long recallTime;

    public String getMsgId() {
        return msgId;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setRecallTime(long recallTime) {
        this.recallTime = recallTime;
    }

    /**
     * 在一定时间内（5分钟），重新编辑
     */
    public boolean canReEdit() {
        // Returns true only when the current account did the recall, the text is non-empty and
        // fewer than 300000 ms have passed since recallTime. For example, a recall 240000 ms ago
        // gives true, while one exactly 300000 ms ago gives false.
        if (TextUtils.equals(executor, AccountManager.getCurrentUser().accid) && !TextUtils.isEmpty(messageContent) && System.currentTimeMillis() - recallTime < 300000L) {
            return true;
        } else {
            return false;
        }
    }


    public String getRecallTip() {
        // The wording depends on who recalled the message. An own recall uses one string resource.
        // Any other recaller's id is resolved as a P2P contact name, wrapped in double quotes and
        // followed by a second resource string.
        if (TextUtils.equals(executor, AccountManager.getCurrentUser().accid)) {
            return NimApplication.getInstance().getString(R.string.recall_by_myself);
        } else {
            return "\"" + NameResolver.resolveName(SessionTypeEnum.P2P, executor, "") + "\" " + NimApplication.getInstance().getString(R.string.recall_by_other);
        }
    }
}
