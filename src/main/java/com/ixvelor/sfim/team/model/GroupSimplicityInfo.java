package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class GroupSimplicityInfo implements GsonObject {
	public Long companyId;// 企业id
	/**
	 * Spelled groudId; the JSON key must match this spelling.
	 */
	public Long groudId;// 群id
	public String groupName;// 群名称
	public Integer type;// 0群/讨论组 1一对一讨论组
	public String tid;// 创建的群/群id
	public Integer identity;// 1：群主，0：群成员
	/**
	 * This status uses 1/0 for invitation state, unlike the 0/-1 in GroupDetailInfo.
	 */
	public Integer status;// 1：接受邀请，0：申请中
}
