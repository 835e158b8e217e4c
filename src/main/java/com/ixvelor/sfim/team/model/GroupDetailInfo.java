package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.Date;
import java.util.List;

/**
 * Boxed fields let absent JSON values stay null instead of becoming zero.
 */
public class GroupDetailInfo implements GsonObject {
	public Long companyId;// 公司Id
	public Long groupId;// 群主键
	public Integer type;// 0:群/讨论组 1:一对一的讨论组
	public Integer joinmode;// 0:不需要被邀请人同意加入群 1:需要被邀请人同意 2:不允许任何人加入
	public String groupName;// 群名称
	public String tid;
	public Date createTime;// 创建时间
	public Integer magree;// 管理后台建群时，0不需要被邀请人同意入群，1需要被邀请人同意入群
	public Integer status;// 状态（0表示正常，-1表示删除）
	public String notice;// 公告
	public String description;// 描述
	public Integer membersCount;// 群成员数量
	/**
	 * Detailed member list; separate from membersCount, which is a plain number.
	 */
	public List<GroupMemberInfo> groupMember;
}
