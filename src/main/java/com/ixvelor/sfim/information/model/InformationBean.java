/*
 * Describes one information source and also serves as its row in the information list through
 * InformationItem. The InformationItem methods are views over the plain fields: the unread flag,
 * the pin state (stick and stickTime), and the last message and its time. A click opens the
 * article list with the server code of the type. Nullable server values, such as the last message
 * time and the order number, are turned into 0.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;

import com.ixvelor.sfim.information.activity.SubscriptionInfoListActivity;
import com.ixvelor.sfim.information.dialog.InformationConverter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An information source (news center, group account, subscription or channel) as the server and
 * the information table describe it; item type 1 in the information list.
 */
public class InformationBean implements InformationItem, Serializable {

    /** Source kinds; InformationConverter maps them to the server codes "1".."5". */
    public enum InformationType { NEWSCENTER, GROUPACCOUNT, SUBSCRIPTION, CHANNEL, BOSSONLINE, SERVICE }

    /** Channel state: COMMON "1", BAN "2", NEW "4" (see InformationConverter). */
    public enum MarkType { COMMON, BAN, NEW }

    /** Where a channel sits: pushed by the company, added by the user, or in the "more" area. */
    public enum BelongType { MAINPUSH, MYADD, MORE }

    private String infoId;
    private String infoAccount;
    private String name;
    private String intro;
    private String headImgUrl;
    /**
     * There are two separate type notions: this enum drives getTypeValue and the click, while
     * informationType is a plain int set independently, and nothing here keeps them in step.
     */
    private InformationType type;
    /**
     * Null when unset; isOutOfUse then returns false, since only BAN counts.
     */
    private MarkType mType;
    private BelongType bType;
    private boolean followed;
    private String lastMessage;
    /**
     * Primitive, so a missing time is 0, which getPublishTime then reports as the publish time.
     */
    private long lastMessageTime;
    /**
     * Backs both isUnread and isUnreadStatus, so either setter changes both readings.
     */
    private boolean unread;
    private int sort;
    /**
     * stick and stickTime are written together by setTop and read by isTop and getTopTime;
     * setStick and setStickTime can set them apart.
     */
    private boolean stick;
    private long stickTime;
    private ArrayList<InformationMenu> menu;
    /**
     * Held as text, not as a number.
     */
    private String followCount;
    /**
     * Boxed so a missing value stays null; only getOrderNo maps it to 0.
     */
    private Integer orderNo;
    private int informationType;//1：公众号，2：订阅号
    /**
     * Reached only through isAllPush; there is no getter.
     */
    private String isall;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getInfoAccount() {
        return infoAccount;
    }

    public void setInfoAccount(String infoAccount) {
        this.infoAccount = infoAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public InformationType getType() {
        return type;
    }

    public void setType(InformationType type) {
        this.type = type;
    }

    /**
     * The server code of the type, e.g. "3" for a subscription.
     */
    public String getTypeValue() {
        return InformationConverter.informationTypeToCode(type);
    }

    public MarkType getmType() {
        return mType;
    }

    public void setmType(MarkType mType) {
        this.mType = mType;
    }

    public BelongType getbType() {
        return bType;
    }

    public void setbType(BelongType bType) {
        this.bType = bType;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * A missing time (null from the JSON) is stored as 0.
     */
    public void setLastMessageTime(Long lastMessageTime) {
        this.lastMessageTime = lastMessageTime == null ? 0 : lastMessageTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public long getStickTime() {
        return stickTime;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    public ArrayList<InformationMenu> getMenu() {
        return menu;
    }

    public void setMenu(ArrayList<InformationMenu> menu) {
        this.menu = menu;
    }

    public String getFollowCount() {
        return followCount;
    }

    public void setFollowCount(String followCount) {
        this.followCount = followCount;
    }

    /**
     * Rank in the recommendation list; 0 when the server sent none.
     */
    public int getOrderNo() {
        return orderNo == null ? 0 : orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public int getInformationType() {
        return informationType;
    }

    public void setInformationType(int informationType) {
        this.informationType = informationType;
    }

    public void setIsall(String isall) {
        this.isall = isall;
    }

    /**
     * "1" means the subscription is pushed to everyone, so it cannot be unfollowed.
     */
    public boolean isAllPush() {
        // The constant comes first, so a null isall gives false rather than a
        // NullPointerException; only the exact string 1 counts.
        return "1".equals(isall);
    }

    @Override
    public String getAvatarUrl() {
        return headImgUrl;
    }

    @Override
    public String getInformationName() {
        return name;
    }

    @Override
    public int getItemType() {
        // 1 marks a source row; GroupInformationBean reports 3.
        return 1;
    }

    @Override
    public String getMessageTitle() {
        return lastMessage;
    }

    @Override
    public boolean isUnreadStatus() {
        return unread;
    }

    @Override
    public void setUnreadStatus(boolean unread) {
        this.unread = unread;
    }

    /**
     * A banned source is out of use.
     */
    @Override
    public boolean isOutOfUse() {
        // Compared by identity on the enum, so a null mType is simply not BAN.
        return mType == MarkType.BAN;
    }

    @Override
    public boolean isHighPriority() {
        return false;
    }

    @Override
    public long getPublishTime() {
        return lastMessageTime;
    }

    @Override
    public long getTopTime() {
        return stickTime;
    }

    @Override
    public boolean isTop() {
        return stick;
    }

    @Override
    public void setTop(boolean top, long topTime) {
        // Sets both fields in one call so the pin flag and its time stay consistent.
        this.stick = top;
        this.stickTime = topTime;
    }

    /**
     * Opens the source's article list.
     */
    @Override
    public void informationItemClick(Context context) {
        // Passes this whole bean on, with the server code of its type as getTypeValue computes it
        // at click time.
        SubscriptionInfoListActivity.start(context, this, getTypeValue());
    }
}
