/*
 * Mutable carousel entry with five string fields: action, image URL, syskey, sysname and type.
 * These are the same five names as `ServicesBean.ImageData.ImgDataItem`, but no code here converts
 * between the two. The no-argument constructor leaves every field null, and each getter returns
 * its field unchanged, null included.
 */
package com.ixvelor.sfim.main.model;

import java.io.Serializable;

public class ServiceCarouselBean implements Serializable {

    private String action;
    private String imgUrl;
    private String syskey;
    private String sysname;
    private String type;

    public ServiceCarouselBean() {
    }

    public String getAction() {
        return action;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSyskey() {
        return syskey;
    }

    public String getSysname() {
        return sysname;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSyskey(String syskey) {
        this.syskey = syskey;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public void setType(String type) {
        this.type = type;
    }
}
