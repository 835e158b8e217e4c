/*
 * Groups the articles of one published message with the source that sent it. It holds the source's
 * id, name and avatar, the publication and pin-end times as text, and the list of article entries.
 */
package com.ixvelor.sfim.information.model;

import java.io.Serializable;
import java.util.List;

/**
 * One published message of a source: a group of articles sent together, keyed by artistid.
 */
public class InformationItemBean implements Serializable {
    private String artistid;
    /**
     * Held as text; this class does no parsing or format check.
     */
    private String pubTime;
    private String inforId;
    private String infoName;
    private String headUrl;
    /**
     * Typed with InformationBean's source enum, but set only through setType.
     */
    private InformationBean.InformationType type;
    /**
     * Stored and returned as the same list object, so changes a caller makes to it show up here.
     */
    private List<InformationItemContentBean> list;
    private String topEndTime;//置顶截止时间

    /**
     * Leaves every field null.
     */
    public InformationItemBean() {
    }

    /**
     * headUrl and type are not parameters here, so they stay null until their setters are called.
     */
    public InformationItemBean(String artistid, String pubTime, String inforId, String infoName,
                               List<InformationItemContentBean> list, String topEndTime) {
        this.artistid = artistid;
        this.pubTime = pubTime;
        this.inforId = inforId;
        this.infoName = infoName;
        this.list = list;
        this.topEndTime = topEndTime;
    }

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getInforId() {
        return inforId;
    }

    public void setInforId(String inforId) {
        this.inforId = inforId;
    }

    public String getInfoName() {
        return infoName;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public InformationBean.InformationType getType() {
        return type;
    }

    public void setType(InformationBean.InformationType type) {
        this.type = type;
    }

    public List<InformationItemContentBean> getList() {
        return list;
    }

    public void setList(List<InformationItemContentBean> list) {
        this.list = list;
    }

    public String getTopEndTime() {
        return topEndTime;
    }

    public void setTopEndTime(String topEndTime) {
        this.topEndTime = topEndTime;
    }
}
