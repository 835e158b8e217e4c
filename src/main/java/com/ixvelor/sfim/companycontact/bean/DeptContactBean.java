/*
 * Response body with a department's child departments and members, which the fragment merges into
 * one list.
 */
package com.ixvelor.sfim.companycontact.bean;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class DeptContactBean implements GsonObject {
	public List<DepartmentBean> addrBookDeptList;
	public List<ContactBean> deptMembersVoList;
}
