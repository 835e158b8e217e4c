/*
 * Gson-mapped pair of a company id and the list of members to invite.
 */
package com.ixvelor.sfim.company.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class InvitingMembersParams implements GsonObject {
    public long companyId; //公司id
    public List<CompanyMemberInfo> list; //邀请名单
}
