package com.ixvelor.sfim.search.model;

import com.ixvelor.sfim.contact.model.Buddy;

/**
 * A row of a contact search result: a buddy, or a section title.
 */
public class SearchItem {

    public enum Type { BUDDY, TITLE }

    private Type type;
    private Buddy buddy;
    private String title;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Buddy getBuddy() {
        return buddy;
    }

    public void setBuddy(Buddy buddy) {
        this.buddy = buddy;
    }

    public String getTitle() {
        return title;
    }
}
