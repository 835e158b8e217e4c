/*
 * Mutable record of one push message, made of private fields with a plain getter and setter each
 * and no other logic. Most fields are strings, including the yes/no style `canJump` and
 * `delAfterClick`, so callers compare text rather than test a boolean. Only `receiveTime`,
 * `remind` and `unread` are primitives, so they default to 0 or false instead of null when unset.
 * Every getter returns its field unchanged. Unlike `FavoriteBean.getExtend`, `getExtend` here can
 * return null.
 */
package com.ixvelor.sfim.main.model;

import java.io.Serializable;

public class PushMessageBean implements Serializable {

    /**
     * Held as text, so its meaning depends on the exact string a caller compares against.
     */
    private String canJump;
    private String content;
    private String delAfterClick;
    private String extend;
    /**
     * Raw text; nothing in this class parses `jumpParams` or `params`, so any structure inside
     * them is left to the caller.
     */
    private String jumpParams;
    private String jumpType;
    private String module;
    private String msgContent;
    private String msgid;
    private String notifyId;
    private String params;
    /**
     * Primitive `long` that stays 0 until `setReceiveTime` is called, so 0 cannot be told apart
     * from a time never set.
     */
    private long receiveTime;
    /**
     * Both `remind` and `unread` start false on a new instance; a message reads as read and silent
     * unless the setters say otherwise.
     */
    private boolean remind;
    private String syskey;
    private String sysname;
    private String ticker;
    private String title;
    private String type;
    private String typeName;
    private boolean unread;

    public String getCanJump() {
        return canJump;
    }

    public String getContent() {
        return content;
    }

    public String getDelAfterClick() {
        return delAfterClick;
    }

    /**
     * Passes null straight through, so callers must check before using the value.
     */
    public String getExtend() {
        return extend;
    }

    public String getJumpParams() {
        return jumpParams;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getModule() {
        return module;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public String getParams() {
        return params;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public String getSyskey() {
        return syskey;
    }

    public String getSysname() {
        return sysname;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isRemind() {
        return remind;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setCanJump(String canJump) {
        this.canJump = canJump;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelAfterClick(String delAfterClick) {
        this.delAfterClick = delAfterClick;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setJumpParams(String jumpParams) {
        this.jumpParams = jumpParams;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public void setSyskey(String syskey) {
        this.syskey = syskey;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
