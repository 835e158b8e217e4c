package com.ixvelor.sfim.schedule.item;

/**
 * An entry of the schedule tabs' pull-down filter menu: its label and the filter type it selects.
 */
public class SchedulePullDownItem {

    private final String text;
    private final int type;

    public SchedulePullDownItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
