/*
 * Holds one department row: its id, its name, a count that the list adapter shows beside the name,
 * and a select count. getKey gives the id as a string, for example 42 becomes "42", and getType
 * returns "dept", as ContactBean returns "contact".
 */
package com.ixvelor.sfim.companycontact.bean;

import com.ixvelor.sfim.common.model.GsonObject;

public class DepartmentBean implements GsonObject, ListItem {
    private int count;
    private long deptId;
    private String name;
    private int selectCount;
    public boolean mSelected = false;

    public int getCount() {
        return count;
    }

    public long getDeptId() {
        return deptId;
    }

    public String getKey() {
        return String.valueOf(deptId);
    }

    public String getName() {
        return name;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public String getType() {
        return "dept";
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }
}
