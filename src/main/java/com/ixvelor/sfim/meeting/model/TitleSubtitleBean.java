/*
 * Pairs a title and a subtitle string. The title can be set and read, while the subtitle is only
 * set here, and both stay null until assigned.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * A title with a subtitle, e.g. a meeting room device and its detail.
 */
public class TitleSubtitleBean implements Serializable {

    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
