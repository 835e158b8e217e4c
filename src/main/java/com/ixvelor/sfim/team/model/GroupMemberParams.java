/*
 * Member list for a group addressed by both its numeric groupId and its tId.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class GroupMemberParams implements GsonObject {
	public long groupId;
	public String tId;

	public List<GroupMemberInfo> groupMember;
}
