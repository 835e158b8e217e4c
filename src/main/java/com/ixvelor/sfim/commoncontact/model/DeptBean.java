/*
 * Holds one department from the department info response: its id, parent id, name and a status
 * flag. The id, parent id and name fields carry runtime marker annotations, and the bean reports a
 * key and type label through KeyedItem. Equality and hashing use only id, parent id and name, so
 * two beans that differ only in deletion status are equal.
 */
package com.ixvelor.sfim.commoncontact.model;

import com.google.common.primitives.Longs;
import com.ixvelor.sfim.common.model.GsonObject;
import com.ixvelor.sfim.commoncontact.annotation.IdField;
import com.ixvelor.sfim.commoncontact.annotation.NameField;
import com.ixvelor.sfim.commoncontact.annotation.ParentIdField;

/**
 * 部门获取部门基本信息的接口返回对象
 */
public class DeptBean implements GsonObject, KeyedItem {

    /**
     * id
     */
    @IdField
    private long deptId;

    /**
     * 父级ID
     */
    @ParentIdField
    private long parentDeptId;

    /**
     * 部门名称
     */
    @NameField
    private String name;

    /**
     * 状态标识，'1'为正常，“0”为删除
     */
    private Integer status;

    /**
     * Leaves every field at its default: both ids 0, name and status null, so the bean reads as
     * not deleted.
     */
    public DeptBean() {}

    /**
     * Builds a department with no status set, which isDeleted reports as live.
     */
    public DeptBean(long deptId, long parentDeptId, String name) {
        this.deptId = deptId;
        this.parentDeptId = parentDeptId;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeptBean)) return false;

        DeptBean other = (DeptBean) o;

        if (deptId != other.deptId) return false;
        if (parentDeptId != other.parentDeptId) return false;
        if (name != null) {
            if (!name.equals(other.name)) return false;
        } else if (other.name != null) {
            return false;
        }

        return true;
    }

    public long getId() {
        return deptId;
    }

    @Override
    public String getKey() {
        // The key is the decimal form of the id, so id 42 gives the key 42.
        return String.valueOf(deptId);
    }

    public String getName() {
        return name;
    }

    public long getPid() {
        return parentDeptId;
    }

    @Override
    public String getType() {
        return "Dept";
    }

    public String getUserSource() {
        return "";
    }

    @Override
    public int hashCode() {
        // Folds id, parent id and the name hash into a long with multiplier 31, then Guava's
        // Longs.hashCode mixes the long's high and low halves into an int; for id 1, parent 2 and
        // a null name: 31*1+2 = 33, 31*33+0 = 1023, hash 1023.
        long result = deptId;
        result = 31 * result + parentDeptId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return Longs.hashCode(result);
    }

    public boolean isDeleted() {
        // A null status counts as live; only a status of 0 means deleted, so 1 or any other value
        // is live.
        return status != null && status == 0;
    }

    public void setId(long id) {
        deptId = id;
    }

    public void setIsDeleted(boolean isDeleted) {
        status = isDeleted ? 0 : 1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(long pid) {
        parentDeptId = pid;
    }

    @Override
    public String toString() {
        return "DeptBean: name=" + name + " ," + "id=" + deptId + " ," + "pid" +
                parentDeptId;
    }
}
