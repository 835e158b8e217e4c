/*
 * Parameter object carrying the member list used when creating a group.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

/**
 * 
 * Function:创建群group群组类型参数
 * 
 */
public class CreateGroupParams implements GsonObject {

	public List<GroupMemberInfo> groupMember;
}
