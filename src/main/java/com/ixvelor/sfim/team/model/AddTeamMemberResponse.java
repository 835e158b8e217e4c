/*
 * Response to adding members; failureMembers lists those who could not be added.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

//群或讨论组添加成员
public class AddTeamMemberResponse implements GsonObject {
	public List<String> failureMembers;//未能添加成功的用户集合
}
