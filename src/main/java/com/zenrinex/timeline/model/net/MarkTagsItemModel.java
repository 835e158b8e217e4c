/*
 * Selectable label with a name and an id; isCheck decides the highlighted text colour in
 * TagAdapter.
 */
package com.zenrinex.timeline.model.net;

public class MarkTagsItemModel {
    public String labelname;
    public String labelid;
    public boolean isCheck;

    public MarkTagsItemModel() {
    }
    

    public MarkTagsItemModel(String labelname, String labelid) {
        this.labelname = labelname;
        this.labelid = labelid;
    }
}
