/*
 * Serializable bundle passed through the intent extra "mergedMsg". It holds the copied items, a
 * title and two flags from the builder that say whether every selected item could be transferred
 * or kept.
 */
package com.ixvelor.sfim.multimsg.bean;

import java.io.Serializable;
import java.util.List;

public class MergedMsgBean implements Serializable {

    private List<MergeItemBase> content;
    private boolean canBeKeep;
    private boolean canBeTrans;
    private String title;
    /**
     * Neither constructor assigns this, so getUsage returns 0 for beans they build.
     */
    private int usage;

    public MergedMsgBean() {

    }

    public MergedMsgBean(String title, List<MergeItemBase> content, boolean canBeTrans, boolean canBeKeep) {
        this.title = title;
        this.content = content;
        this.canBeKeep = canBeKeep;
        this.canBeTrans = canBeTrans;
    }

    public List<MergeItemBase> getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getUsage() {
        return usage;
    }

    public boolean isCanBeKeep() {
        return canBeKeep;
    }

    public boolean isCanBeTrans() {
        return canBeTrans;
    }
}
