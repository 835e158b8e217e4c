/*
 * Serializable holder for the result of an app update check. It keeps an update flag, a version
 * string, a description, three download addresses and an md5, all as strings. The constructor sets
 * every field at once, and the setters change them one at a time.
 */
package com.ixvelor.sfim.me.model;

import java.io.Serializable;

/**
 * 检测app是否有新版本上线需要升级的版本信息
 */

public class AppUpdateBean implements Serializable {
    private String isUpdate;//是否更新
    private String curVersion;//服务器最新版本
    private String explain;//更新说明
    private String url;//新版本下载路径
    private String url1;
    private String url2;
    private String md5;

    /**
     * The parameter order differs from the field order: curVersion, explain, isUpdate, md5, url,
     * url1, url2. Every parameter is a String, so arguments passed in the wrong order still
     * compile and silently land in the wrong fields.
     */
    public AppUpdateBean(String curVersion, String explain, String isUpdate, String md5, String url, String url1, String url2) {
        this.curVersion = curVersion;
        this.explain = explain;
        this.isUpdate = isUpdate;
        this.md5 = md5;
        this.url = url;
        this.url1 = url1;
        this.url2 = url2;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public String getExplain() {
        return explain;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
