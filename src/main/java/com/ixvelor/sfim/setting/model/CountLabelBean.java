/*
 * Mutable holder for a count, a numeric type code, a label and a remark, set and read through
 * plain accessors with no checks on the values.
 */
package com.ixvelor.sfim.setting.model;

public class CountLabelBean {


    private int count;
    private int type;
    private String label;
    private String remark;

    public int getCount() {
        return count;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
