/*
 * Label list response holding a total count and the label items.
 */
package com.zenrinex.timeline.model.net;

import java.util.List;

public class LablesResultModel {

    public Long count;
    public List<MarkTagsItemModel> data;

}
