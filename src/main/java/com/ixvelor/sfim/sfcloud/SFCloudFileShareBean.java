/*
 * Serializable bean describing a shared cloud file: title, text content, logo URL, an external
 * path, a desktop URL and an expiry time. It only stores and returns these strings; nothing here
 * parses or checks them.
 */
package com.ixvelor.sfim.sfcloud;

import java.io.Serializable;

public class SFCloudFileShareBean implements Serializable {

    private String title;
    private String content;
    private String logoUrl;
    private String externalPath;
    private String pcUrl;
    /**
     * Kept as a raw string, so any date format or conversion is left to whoever reads it.
     */
    private String invalidTime;

    public String getContent() {
        return content;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPcUrl() {
        return pcUrl;
    }


    public String getTitle() {
        return title;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }


    public void setTitle(String title) {
        this.title = title;
    }

}
