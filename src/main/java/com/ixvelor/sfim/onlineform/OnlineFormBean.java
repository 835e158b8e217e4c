/*
 * Plain holder of a form's id, title and address; being Serializable, it can be passed whole in an
 * Intent extra or Bundle.
 */
package com.ixvelor.sfim.onlineform;

import java.io.Serializable;

/**
 * An online form shared in a chat: its id, its title and the address it is filled in at.
 */
public class OnlineFormBean implements Serializable {

    /**
     * All three fields stay null until set.
     */
    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
