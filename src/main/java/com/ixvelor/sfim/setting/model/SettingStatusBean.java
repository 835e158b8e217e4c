/*
 * Mutable status record made of five integers and two strings, all with non-null defaults. It also
 * has one static helper that reads an integer as an on/off flag.
 */
package com.ixvelor.sfim.setting.model;

public class SettingStatusBean {

    /**
     * Numbers start at 0 and texts at "", so a freshly built bean never returns null from getTitle
     * or getSubtitle unless a setter passes null.
     */
    private int level = 0;
    private int count = 0;
    private int rank = 0;
    private int depth = 0;
    private int extra = 0;
    private String title = "";
    private String subtitle = "";

    /**
     * Treats only the value 1 as enabled. For example 1 gives true, while 0, 2 and -1 all give
     * false.
     */
    public static boolean isEnabledFlag(int flag) {
        return flag == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getLevel() {
        return level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCount() {
        return count;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getRank() {
        return rank;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getDepth() {
        return depth;
    }

    public int getExtra() {
        return extra;
    }
}
