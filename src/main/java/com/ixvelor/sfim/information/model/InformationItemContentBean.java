/*
 * Holds one article of a published message as a serializable bean. The constructor fills the
 * display fields, and title, summary, up to three picture URLs, the detail link, ids, flags and
 * label data are read and written through plain accessors. The picture layout is kept as raw
 * textType and read through three getters that differ only on an empty value. The server-side
 * publish status is derived from the recall flag rather than stored.
 */
package com.ixvelor.sfim.information.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One article inside a published message. textType: "1" one big picture, "2" picture on the
 * left, "3" three pictures.
 */
public class InformationItemContentBean implements Serializable {
    private String title;
    private String intro;
    private String picurl;
    private String picurl2;
    private String picurl3;
    private String detailurl;
    private String articleid;
    /**
     * pubtime, labelId, labelName and orderNo are not constructor parameters, so they stay null
     * until their setters run.
     */
    private String pubtime;
    /**
     * Kept as given, possibly null or empty; callers pick which default applies by choosing
     * getTextType, getTextTypeDefaultBigPic or getTextTypeWithoutDefault.
     */
    private String textType;
    /**
     * canShared is a String, not a boolean; the bean stores whatever value is set without
     * interpreting it.
     */
    private String canShared;
    private String labelId;
    private String labelName;
    private String orderNo;
    /**
     * recall, read and preview are false after the no-argument constructor.
     */
    private boolean recall;
    private boolean read;
    private boolean preview;

    public InformationItemContentBean() {
    }

    public InformationItemContentBean(String title, String intro, String picurl, String detailurl, boolean recall,
                                      String articleid, String textType, String picurl2, String picurl3,
                                      String canShared, boolean read, boolean preview) {
        this.title = title;
        this.intro = intro;
        this.picurl = picurl;
        this.detailurl = detailurl;
        this.recall = recall;
        this.articleid = articleid;
        this.textType = textType;
        this.picurl2 = picurl2;
        this.picurl3 = picurl3;
        this.canShared = canShared;
        this.read = read;
        this.preview = preview;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPicurl2() {
        return picurl2;
    }

    public void setPicurl2(String picurl2) {
        this.picurl2 = picurl2;
    }

    public String getPicurl3() {
        return picurl3;
    }

    public void setPicurl3(String picurl3) {
        this.picurl3 = picurl3;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    /**
     * The stored type; an empty one means "2", a picture on the left.
     */
    public String getTextType() {
        // TextUtils.isEmpty is true for both null and "", so either gives "2"; a value such as "3"
        // is returned unchanged.
        return TextUtils.isEmpty(textType) ? "2" : textType;
    }

    /**
     * The stored type; an empty one means "1", one big picture.
     */
    public String getTextTypeDefaultBigPic() {
        return TextUtils.isEmpty(textType) ? "1" : textType;
    }

    public String getTextTypeWithoutDefault() {
        // Returns the raw value, which may be null or empty, for callers that must tell a missing
        // type from an explicit one.
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getCanShared() {
        return canShared;
    }

    public void setCanShared(String canShared) {
        this.canShared = canShared;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public boolean isRecall() {
        return recall;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    /**
     * The server's publish_status: "3" for a recalled article, "1" otherwise.
     */
    public String getPubStatus() {
        // Only the recall flag matters: true gives "3", false gives "1", and no other value is
        // possible.
        return recall ? "3" : "1";
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
