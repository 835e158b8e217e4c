/*
 * Groups one department's members and its child departments as two public lists.
 */
package com.ixvelor.sfim.commoncontact.model;

import com.ixvelor.sfim.common.model.GsonObject;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.List;

public class DeptContactInfo implements GsonObject {
    public List<Buddy> deptMembersVoList;//该部门成员
    public List<DeptBean> addrBookDeptList;//子部门
}
