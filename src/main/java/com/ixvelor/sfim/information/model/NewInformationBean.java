/*
 * Serializable article record filled by Gson or by setters. Boxed fields let absent JSON values
 * stay null; getFileNum and isWaterMark turn null into 0 and false.
 */
package com.ixvelor.sfim.information.model;

import android.text.TextUtils;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class NewInformationBean implements GsonObject, Serializable {
    private String id;
    private String title;
    private String picUrl;
    private String detailUrl;
    private String author;
    private Long pubTime;
    private String intro;
    private Integer fileNum;//文档数目
    //1：可设水印,0：不可设
    private Integer isWaterMark;

    public String getAuthor() {
        return author;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Unboxes without risk: a missing count reads as 0 instead of throwing NullPointerException.
     */
    public int getFileNum() {
        if (fileNum == null) {
            return 0;
        }
        return fileNum;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Returns the boxed value, which is null when the JSON omits it, so a caller that unboxes it
     * must check first.
     */
    public Long getPubTime() {
        return pubTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isWaterMark() {
        // Only the value 1 means true; null, 0 or any other number gives false.
        return isWaterMark != null && isWaterMark == 1;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * The int is boxed into the Integer field, so getFileNum returns this value afterwards.
     */
    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsWaterMark(Integer waterMark) {
        isWaterMark = waterMark;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPubTime(Long pubTime) {
        this.pubTime = pubTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWaterMark(String watermark) {
        isWaterMark = TextUtils.equals(watermark, "Y") ? 0 : 1;
    }
}
