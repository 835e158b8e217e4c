/*
 * Plain Serializable holder for the data of a shared item: string fields for syskey, picture URL,
 * title, content, a URL, a PC URL and share wording, plus a list of selected sessions. All fields
 * start null and are read and written only through the getters and setters.
 */
package com.ixvelor.sfim.servicenum.model;

import com.ixvelor.sfim.contact.model.SelectorBean;

import java.io.Serializable;
import java.util.List;

public class MicroServiceShareBean implements Serializable {

    private String syskey;
    private String picUrl;
    private String title;
    private String content;
    private String url;
    private String pcUrl;
    private String shareWord;

    public String getSyskey() {
        return syskey;
    }

    public void setSyskey(String syskey) {
        this.syskey = syskey;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public String getShareWord() {
        return shareWord;
    }

    public void setShareWord(String shareWord) {
        this.shareWord = shareWord;
    }

    /**
     * Java serialization of this bean also writes sessionList, so the list and every SelectorBean
     * in it must be Serializable at the moment the bean is serialized.
     */
    private List<SelectorBean> sessionList;

    public List<SelectorBean> getSessionList() {
        return sessionList;
    }

    public void setSessionList(List<SelectorBean> sessionList) {
        this.sessionList = sessionList;
    }
}
