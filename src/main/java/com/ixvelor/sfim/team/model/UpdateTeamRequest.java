/*
 * Request body for updating a group's info by tid; unlike CreateTeamRequest, every mode field,
 * including magree and joinmode, is a String set by the caller.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

//群信息更新
public class UpdateTeamRequest implements GsonObject {	
	public String tid;// 群id(必填)
	public String tname; // 群名称(必填)
	public String magree;//是否需用户审核
	public String joinmode;//加群验证方式：0不需要群主验证,1需要群主验证,2不需要验证也不允许任何人加群
	public String owner;// 群拥有者accid(必填)
	public String beinvitemode;
	public String invitemode;
	public String uptinfomode;
	public String upcustommode;
	public String announcement;// 群公告
	public String intro;// 群描述
	public String msg;// 邀请发送的文字
	public String custom;//群自定义字段
	public String icon;//群头像url
}
