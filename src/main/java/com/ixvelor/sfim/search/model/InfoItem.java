package com.ixvelor.sfim.search.model;

import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

/**
 * An article found by the remote search, with the article and its source for opening it.
 */
public class InfoItem {
    private final String id;
    private final String time;
    private final String title;
    private final String abstractContent;
    private final String author;
    private final InformationItemContentBean contentBean;
    private final InformationBean informationBean;

    public InfoItem(String id, String time, String title, String abstractContent, String author,
                    InformationItemContentBean contentBean, InformationBean informationBean) {
        this.id = id;
        this.time = time;
        this.title = title;
        this.abstractContent = abstractContent;
        this.author = author;
        this.contentBean = contentBean;
        this.informationBean = informationBean;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getAbstractContent() {
        return abstractContent;
    }

    public InformationItemContentBean getContentBean() {
        return contentBean;
    }

    public InformationBean getInformationBean() {
        return informationBean;
    }
}
