/*
 * Adds a selection flag to DeptBean and passes the three constructor values unchanged to the
 * DeptBean constructor.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.commoncontact.model.DeptBean;

public class DepartmentContactSelectorBean extends DeptBean {

    public boolean isSelected;

    /**
     * This form always starts unselected; the four-argument form sets the flag from its last
     * argument.
     */
    public DepartmentContactSelectorBean(long deptId, long selectorContactType, String selectorContactId) {
        super(deptId, selectorContactType, selectorContactId);
        isSelected = false;
    }

    public DepartmentContactSelectorBean(long deptId, long selectorContactType, String selectorContactId, boolean isSelected) {
        super(deptId, selectorContactType, selectorContactId);
        this.isSelected = isSelected;
    }
}
