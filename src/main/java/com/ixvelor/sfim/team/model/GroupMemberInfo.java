/*
 * One group member as returned by the server, with name, ids, avatar and whether they own the
 * group.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class GroupMemberInfo implements GsonObject {
	public String userName;// 成员名称
	public long userId;// 成员id
	public long companyId;// 企业id
	public String accid;// 网易云通信ID
	public String userIcon;// 头像
	public Integer identity;// 1：群主，0：群成员
}
