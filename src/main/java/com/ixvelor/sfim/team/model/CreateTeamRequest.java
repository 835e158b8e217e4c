/*
 * Request body for creating a group: the initial member ids plus a nested TeamGroup holding the
 * group's settings.
 */
package com.ixvelor.sfim.team.model;

import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class CreateTeamRequest implements GsonObject {
	public List<String> members;// 群成员
	public TeamGroup group;// 群详细信息

	public static class TeamGroup implements GsonObject {
		public String tname; // 群名称(必填)
		public String owner;// 群拥有者accid(必填)
		public int joinmode;// 群加入模式 0不需要被邀请人同意加入群 ，1需要被邀请人同意加入群，2 不允许任何人加入
		/**
		 * Invitee consent and invite modes are fixed from the SDK enum values NoAuth and All
		 * rather than set by callers; magree and upcustommode are likewise constant.
		 */
		public final int beinvitemode = TeamBeInviteModeEnum.NoAuth.getValue();// 被邀请人同意方式
		public final int invitemode = TeamInviteModeEnum.All.getValue();// 邀请他人模式
		public String announcement;// 群公告
		public String intro;// 群描述
		public final String magree = "0";// 管理后台建群时，0不需要被邀请人同意加入群，1需要被邀请人同意加入群
		public String msg;// 邀请发送的文字
		public final int upcustommode=0;//自定义属性是否可以更新 0 管理员可以，1所有人可以
		public String custom;//自定义属性
		public String icon;//群icon
	}
}
